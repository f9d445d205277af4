/*
 * Adapts the list of found Bluetooth devices to rows that show each device's name and address, and
 * tints the row at selectedPosition.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

/**
 * Rows of SearchSettingsActivity: one found device each, its name over its address. The row the
 * user picked is highlighted.
 */
public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice> {
    /**
     * -1 matches no row, because positions start at 0, so nothing is highlighted until a row is
     * picked.
     */
    public int selectedPosition = -1;

    public BluetoothDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        super(context, R.layout.bluetooth_device_item, devices);
    }

    /**
     * Only stores the index; the rows show it the next time getView draws them.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows are reused and new ones are inflated only when none is offered.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.bluetooth_device_item, parent, false);
        }
        BluetoothDevice device = getItem(position);
        TextView nameText = row.findViewById(R.id.device_name);
        TextView addressText = row.findViewById(R.id.device_address);
        String name = device.getName();
        // Devices that report no name show the unknown-device text instead.
        nameText.setText(name == null ? getContext().getString(R.string.unknown_device) : name);
        addressText.setText(device.getAddress());
        // The background is set on every row, including the transparent case, so a recycled row
        // drops the highlight of the row it showed before.
        row.setBackgroundColor(position == selectedPosition ? MainActivity.colorLine : Color.TRANSPARENT);
        return row;
    }
}
