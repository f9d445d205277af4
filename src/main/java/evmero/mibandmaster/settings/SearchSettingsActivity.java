/*
 * Lets the user pick a band from a list of nearby and already known Bluetooth devices, stores its
 * address and hands over to AuthSettingsActivity. onCreate wires the buttons and builds an LE scan
 * callback. It starts the scan on a worker thread when Bluetooth is on, or asks the user to turn
 * it on with request 1001, which onActivityResult answers. It also posts a main-thread task that
 * seeds the list with connected and bonded devices. Scan hits and seeded devices both reach the
 * devices list on the main thread and are shown through refreshDeviceList; a tap stores the
 * choice, the next button saves it, and onDestroy stops the scan.
 */
package evmero.mibandmaster.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BluetoothDeviceAdapter;
import unnamed.SettingsDatabase;

public class SearchSettingsActivity extends AppCompatActivity
{
    public static Context appContext;
    public ListView deviceList;
    public BluetoothAdapter.LeScanCallback scanCallback;
    public ArrayList<BluetoothDevice> devices = new ArrayList<>();
    public BluetoothDeviceAdapter adapter;
    public TextView prevButton;
    public TextView nextButton;
    public static BluetoothDevice selectedDevice;
    /**
     * Set together with selectedDevice by a list tap; this address is what the next button writes
     * into the settings.
     */
    public static String selectedAddress;

    public void refreshDeviceList()
    {
        // Returns until onCreate has looked up the list view; the adapter is created lazily by the
        // first call that gets past this check.
        if(deviceList == null) return;
        if(devices == null) devices = new ArrayList<>();
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        else
        {
            // The adapter is bound to the list object devices holds at this moment, so later
            // additions only show if devices is never replaced afterwards; the reset in onCreate
            // happens before any refresh can run.
            adapter = new BluetoothDeviceAdapter(this, devices);
            deviceList.setAdapter(adapter);
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Taps are ignored until the service has loaded user settings.
                    if(MainService.userSettings == null) return;

                    // The new selected position is set and the list refreshed so the rows redraw
                    // with the new selection before the choice is stored.
                    adapter.setSelectedPosition(position);
                    refreshDeviceList();

                    BluetoothDevice device = (BluetoothDevice) parent.getItemAtPosition(position);
                    if(device != null)
                    {
                        // The next button becomes usable once a non-null device has been picked.
                        nextButton.setEnabled(true);
                        selectedDevice = device;
                        selectedAddress = device.getAddress();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used when asking the user to enable Bluetooth, and RESULT_OK
        // means it was turned on, so the scan that could not start before is started now, off the
        // main thread as in onCreate.
        if (requestCode == 1001 && resultCode == RESULT_OK)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(MainService.bandManager != null && MainService.bandManager.bluetoothAdapter != null && scanCallback != null)
                    {
                        MainService.bandManager.bluetoothAdapter.startLeScan(scanCallback);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_settings_activity);

        appContext = getApplicationContext();
        prevButton = findViewById(R.id.prev_button);
        if(prevButton != null) prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        nextButton = findViewById(R.id.next_button);
        if(nextButton != null) nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While Bluetooth is off the button only repeats the enable request and saves
                // nothing.
                if(MainService.bandManager == null || !MainService.bandManager.isBluetoothEnabled())
                {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1001);
                }
                else
                {
                    // The settings are written and saved first, then the scan is stopped, the
                    // screen closed and the current band link dropped before the auth screen
                    // opens.
                    MainService.userSettings.authMethod = 3;
                    MainService.userSettings.macAddress = selectedAddress;
                    SettingsDatabase.updateSettings();

                    if(scanCallback != null && MainService.bandManager != null && MainService.bandManager.bluetoothAdapter != null) MainService.bandManager.bluetoothAdapter.stopLeScan(scanCallback);
                    finish();
                    MainService.bandManager.disconnect();
                    Intent authIntent = new Intent(appContext, AuthSettingsActivity.class);
                    // The start goes through the application context, which is not an activity, so
                    // the new-task flag is required.
                    authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(authIntent);
                }

            }
        });
        // Without the band manager no callback is built and no scan or list filling happens; only
        // the two buttons work.
        if(MainService.bandManager == null)
        {
            AppUtils.logInfo("SearchSettingsActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        scanCallback = new BluetoothAdapter.LeScanCallback()
        {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
            {
                if(device != null)
                {
                    String deviceName = device.getName();
                    // Only named devices that pass the Mi Band name check are taken from the scan.
                    if(deviceName != null && AppUtils.isMiBandName(deviceName))
                    {
                        // A scan reports the same device many times, so it is added only once. The
                        // add and the refresh are posted to the main thread because the callback can
                        // run elsewhere, the list is also filled there, and views may only be
                        // touched there.
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(devices.indexOf(device) == -1) devices.add(device);
                                refreshDeviceList();
                            }
                        });
                    }
                }
            }
        };
        // Registered as the service's current activity; onDestroy clears it again.
        MainService.lastActivity = this;
        deviceList = findViewById(R.id.list);
        if(MainService.bandManager != null && MainService.bandManager.isBluetoothEnabled())
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(MainService.bandManager != null && MainService.bandManager.bluetoothAdapter != null && scanCallback != null)
                    {
                        MainService.bandManager.bluetoothAdapter.startLeScan(scanCallback);
                    }
                }
            }).start();
        }
        else
        {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1001);
        }

        // Fresh list; the posted seed task and the posted scan additions run on the main thread
        // only after onCreate returns, so they all add to this list.
        devices = new ArrayList<>();
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                BluetoothManager manager = MainService.bandManager.bluetoothManager;
                if(manager != null && devices != null)
                {
                    // Connected GATT and GATT server devices are merged with bonded devices; a
                    // device can come from more than one source, and the indexOf check below keeps
                    // a single entry.
                    List<BluetoothDevice> foundDevices = manager.getConnectedDevices(BluetoothProfile.GATT);
                    foundDevices.addAll(MainService.bandManager.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER));
                    foundDevices.addAll(MainService.bandManager.bluetoothAdapter.getBondedDevices());
                    for(int i = 0; i < foundDevices.size(); i ++)
                    {
                        BluetoothDevice device = foundDevices.get(i);
                        if(device != null)
                        {
                            String deviceName = device.getName();
                            // Unlike scan results, devices that report no name are kept here.
                            if(deviceName == null || AppUtils.isMiBandName(deviceName))
                            {
                                if(devices.indexOf(device) == -1) devices.add(device);
                            }
                        }
                    }
                    refreshDeviceList();
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        MainService.lastActivity = null;
        // Stopping uses the same callback object that started the scan, so leaving the screen ends
        // it.
        if(scanCallback != null && MainService.bandManager != null && MainService.bandManager.bluetoothAdapter != null) MainService.bandManager.bluetoothAdapter.stopLeScan(scanCallback);
    }
}
