/*
 * Shows the band's firmware, resource and font update state, and starts updates either through
 * FirmwareUpdater or from a file the user picks or shares with the app. onCreate stores the
 * layout's views in static fields. Static methods such as refreshUpdateStatus and updateProgress
 * can then be called from other threads; they post to the main looper and change whatever screen
 * is live. refreshUpdateStatus compares the band's reported versions with the latest ones
 * FirmwareUpdater holds, and for each block calls either enableFwUpdate/enableResUpdate or
 * showFwLatest/showResLatest. Every update start, whether from a button or a file, runs on a new
 * thread, checks the connection, then claims the shared bandManager.updateInProgress flag under a
 * lock on this class before handing off.
 */
package evmero.mibandmaster.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.SettingsDatabase;
import unnamed.FirmwareVersion;
import unnamed.FirmwareInfo;
import unnamed.ResourceType;
import unnamed.OtherVersion;
import unnamed.BandController;
import unnamed.FirmwareUpdater;
import unnamed.AppUtils;

/**
 * Most members are static so background code can reach the live screen without holding the
 * activity; the static view fields stay null until onCreate fills them, and every method here
 * checks a view for null before touching it.
 */
public class UpdateFwActivity extends AppCompatActivity
{
    /**
     * Request code given to startActivityForResult for the file chooser and matched in
     * onActivityResult; results for any other request code are ignored there.
     */
    private final static int ACTIVITY_CHOOSE_FILE = 0x78;

    /**
     * Filled by onCreate from the layout and read by the static methods, which may run when no
     * screen is shown, so each use is guarded by a null check.
     */
    public static TextView currentFwVersionView;
    public static TextView lastFwVersionView;
    public static Button fwUpdateButton;

    public static TextView currentResVersionView;
    public static TextView lastResVersionView;
    public static Button resUpdateButton;

    public static Button fontUpdateButton;

    public static RelativeLayout fwBlock;
    public static RelativeLayout resBlock;
    public static RelativeLayout fontBlock;

    /**
     * Status line and progress bar, written by updateProgress and refreshUpdateStatus.
     */
    public static TextView progressText;
    public static ProgressBar progressBar;

    /**
     * Application context saved in onCreate and set back to null in onDestroy; refreshUpdateStatus
     * treats null here as no screen shown and returns without doing anything.
     */
    public static Context appContext;


    /**
     * Makes the firmware button active and shows version, the band's current firmware string,
     * after the your-version label. Each call sets a fresh click listener, replacing any earlier
     * one, so repeated refreshes do not stack handlers.
     */
    public static void enableFwUpdate(final String version)
    {
        if (fwUpdateButton != null)
        {
            fwUpdateButton.setEnabled(true);
            fwUpdateButton.setTextColor(MainActivity.activeTextColor);
            fwUpdateButton.setBackgroundColor(appContext.getResources().getColor(R.color.proColor));

            fwUpdateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The connection check and the download run on a new thread, so the click
                    // handler returns at once and the main thread is not blocked.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Without a connection the press ends quietly before the flag is
                            // touched, so a later press can still try again.
                            if (!MainService.bandManager.checkConnection()) return;
                            // updateInProgress marks an update already in progress. A second press
                            // while it is set only shows a wait notice. The flag is set before the
                            // download starts, so later presses see it.
                            synchronized (UpdateFwActivity.class)
                            {
                                if (MainService.bandManager.updateInProgress)
                                {
                                    AppUtils.showToast(appContext, appContext.getString(R.string.wait_firmware), Toast.LENGTH_SHORT);
                                    return;
                                }

                                MainService.bandManager.updateInProgress = true;
                            }
                            // Called after the lock is released, so the lock only covers the check
                            // and set of the flag; nothing in this class clears the flag again.
                            FirmwareUpdater.downloadAndUpdateFirmware();
                        }
                    }).start();
                }
            });
        }
        // Checked apart from the button, so the version line is still shown when the button view
        // is missing.
        if (currentFwVersionView != null)
        {
            currentFwVersionView.setVisibility(View.VISIBLE);
            currentFwVersionView.setText(appContext.getString(R.string.your_version) + ": " + version);
        }
    }

    /**
     * Resource counterpart of enableFwUpdate: same connection check and flag claim, but a press
     * calls downloadAndUpdateResource.
     */
    public static void enableResUpdate(final String version)
    {
        if (resUpdateButton != null)
        {
            resUpdateButton.setEnabled(true);
            resUpdateButton.setTextColor(MainActivity.activeTextColor);
            resUpdateButton.setBackgroundColor(appContext.getResources().getColor(R.color.proColor));

            resUpdateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!MainService.bandManager.checkConnection()) return;
                            // Same class lock as the firmware button, the font button and file
                            // flashing, so among all four paths only one can set the flag at a
                            // time; the others get the wait notice.
                            synchronized (UpdateFwActivity.class)
                            {
                                if (MainService.bandManager.updateInProgress)
                                {
                                    AppUtils.showToast(appContext, appContext.getString(R.string.wait_firmware), Toast.LENGTH_SHORT);
                                    return;
                                }

                                MainService.bandManager.updateInProgress = true;
                            }
                            FirmwareUpdater.downloadAndUpdateResource();
                        }
                    }).start();
                }
            });
        }
        if (currentResVersionView != null)
        {
            currentResVersionView.setVisibility(View.VISIBLE);
            currentResVersionView.setText(appContext.getString(R.string.your_version) + ": " + version);
        }
    }

    /**
     * Greys out the firmware button and labels version as the latest one. The version line is only
     * changed when the button exists, unlike in enableFwUpdate, where the two checks are separate.
     */
    public static void showFwLatest(final String version)
    {
        if (fwUpdateButton != null)
        {
            fwUpdateButton.setEnabled(false);
            fwUpdateButton.setTextColor(MainActivity.inactiveTextColor);
            fwUpdateButton.setBackgroundColor(MainActivity.inactiveBackgroundColor);

            if (currentFwVersionView != null)
            {
                currentFwVersionView.setVisibility(View.VISIBLE);
                currentFwVersionView.setText(appContext.getString(R.string.your_version_latest) + ": " + version);
            }
        }
    }

    /**
     * Resource counterpart of showFwLatest, with the version line likewise only changed when the
     * resource button exists.
     */
    public static void showResLatest(final String version)
    {
        if (resUpdateButton != null)
        {
            resUpdateButton.setEnabled(false);
            resUpdateButton.setTextColor(MainActivity.inactiveTextColor);
            resUpdateButton.setBackgroundColor(MainActivity.inactiveBackgroundColor);

            if (currentResVersionView != null)
            {
                currentResVersionView.setVisibility(View.VISIBLE);
                currentResVersionView.setText(appContext.getString(R.string.your_version_latest) + ": " + version);
            }
        }
    }


    /**
     * Asks the user to confirm flashing the chosen file, showing its path and the disclaimer. A
     * null path shows the open-file error instead of a dialog. Only the positive button leads on
     * to flashFirmwareFromFile; the negative button and dismissing the dialog do nothing more.
     */
    public void showFileConfirmDialog(final String path)
    {
        if (path == null)
        {
            AppUtils.showToast(appContext, getString(R.string.open_file_error), Toast.LENGTH_LONG);
            return;
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        flashFirmwareFromFile(path);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.firmware_from_file_confirm) + "\n" + path + "\n\n" + getString(R.string.fw_disclaimer))
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.close), dialogClickListener).show();
    }

    public void flashFirmwareFromFile(final String path)
    {
        if (path == null) return;

        // If opening or reading fails, the exception is printed, an error notice is shown and
        // nothing is flashed.
        byte[] data = null;
        RandomAccessFile f = null;
        try
        {
            f = new RandomAccessFile(path, "r");
            // The array is sized from the file length and readFully fills it exactly; if the file
            // turns out shorter it throws, which lands in the IOException branch below.
            data = new byte[(int) f.length()];
            f.readFully(data);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            AppUtils.showToast(appContext, getString(R.string.open_file_error), Toast.LENGTH_LONG);
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            AppUtils.showToast(appContext, getString(R.string.open_file_error), Toast.LENGTH_LONG);
            return;
        }
        finally
        {
            // Runs on every path, the early returns in the catch blocks included; a failure to
            // close is only printed and does not stop the flash.
            if (f != null)
            {
                try
                {
                    f.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Stays INVALID for bands that fail isMiBand2Plus, so for those bands the file bytes are
        // never inspected and the type passed on is INVALID.
        ResourceType fwType = ResourceType.INVALID;
        if (MainService.bandManager.isMiBand2Plus())
        {
            fwType = FirmwareVersion.detectType(data);
            // An unrecognised file stops here, on the calling thread, before any worker thread
            // starts or the update flag is touched.
            if (fwType == ResourceType.INVALID)
            {
                AppUtils.showToast(appContext, getString(R.string.fw_type_invalid), Toast.LENGTH_LONG);
                return;
            }
            // Turns the detected type into a notice for the user; both resource types share one
            // message.
            String message = "";
            switch (fwType)
            {
                case FIRMWARE:
                    message = getString(R.string.fw_type_firmware);
                    break;
                case FIRMWARE_DIAL:
                    message = getString(R.string.fw_type_watchface);
                    break;
                case FONT:
                    message = getString(R.string.fw_type_font);
                    break;
                case RESOURCE:
                case RESOURCE_COMPRESS:
                    message = getString(R.string.fw_type_resource);
                    break;
            }
            AppUtils.showToast(appContext, message, Toast.LENGTH_LONG);
        }

        // Built on this thread before the worker starts, so the worker only reads the final info
        // and path.
        final FirmwareInfo info = new FirmwareInfo(path, fwType);

        AppUtils.logInfo("UpdateFwActivity.onActivityResult fwFromFile path=" + path);
        // Same connection check and flag claim under the class lock as the update buttons, then
        // hands off by band generation.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!MainService.bandManager.checkConnection()) return;
                synchronized (UpdateFwActivity.class)
                {
                    if (MainService.bandManager.updateInProgress)
                    {
                        AppUtils.showToast(appContext, getString(R.string.wait_firmware), Toast.LENGTH_SHORT);
                        return;
                    }
                    MainService.bandManager.updateInProgress = true;
                }

                // Newest band check comes first, because a band that passes isMiBand4OrLater also
                // passes isMiBand2Plus. Mi Band 1 gets only the path, not the typed FirmwareInfo.
                if (MainService.bandManager.isMiBand4OrLater())
                    MainService.bandManager.runUpdateMiBand4or5Firmware(info);
                else if (MainService.bandManager.isMiBand2Plus())
                    MainService.bandManager.runUpdateMiBand2Firmware(info);
                else
                    MainService.bandManager.runUpdateMiBand1Firmware(path);
            }
        }).start();
    }


    /**
     * Only a successful chooser result is handled: the returned content Uri is turned into a file
     * path by getFilePath and passed to the confirmation dialog, which itself deals with a null
     * path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode)
        {
            case ACTIVITY_CHOOSE_FILE:
                String path = AppUtils.getFilePath(this, data.getData());

                showFileConfirmDialog(path);
                break;
        }
    }

    /**
     * Builds the screen, then acts on what started it: a file in the intent leads to the
     * confirmation dialog, otherwise an online update check runs unless the starter set
     * isRunFromAutoUpdateFirmware to true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppUtils.logInfo("UpdateFwActivity.onCreate");

        // The theme is set before super.onCreate and setContentView so it applies to the layout
        // inflated next.
        if (MainActivity.lightTheme) setTheme(R.style.AppThemeLight_Transparent);
        else setTheme(R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_fw_activity);

        // Set before the service check because the restart path below needs it for
        // startForegroundService and startActivity.
        appContext = this.getApplicationContext();

        // Если сервис умрет в ручную, то
        // необходимо перезапустить его и запустить
        // UpdateFw по новой.
        if (MainService.appContext == null)
        {
            AppUtils.logInfo("UpdateFwActivity.onCreate start MainService");
            ContextCompat.startForegroundService(appContext, new Intent(appContext, MainService.class));

            // The new instance is given the same file Uri, taken from data or EXTRA_STREAM, so a
            // file shared with the app survives the restart. FLAG_ACTIVITY_NEW_TASK is needed
            // because the start goes through the application context rather than an activity.
            finish();
            Intent activityRunIntent = new Intent(appContext, UpdateFwActivity.class);
            activityRunIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri file = this.getIntent().getData();
            if (file == null)
                file = this.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            if (file != null)
                activityRunIntent.setData(file);

            appContext.startActivity(activityRunIntent);
            return;
        }

        // The toolbar is optional in the layout; when present it gets an up arrow that behaves
        // like the back button.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.miband_firmware));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // These static fields are overwritten on each full creation, so they point at the views of
        // the newest instance.
        progressText = (TextView) findViewById(R.id.progress);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        fwBlock = (RelativeLayout) findViewById(R.id.update_fw_block);
        currentFwVersionView = (TextView) findViewById(R.id.current_version_fw);
        lastFwVersionView = (TextView) findViewById(R.id.last_version_fw);
        fwUpdateButton = (Button) findViewById(R.id.update_button_fw);

        resBlock = (RelativeLayout) findViewById(R.id.update_res_block);
        currentResVersionView = (TextView) findViewById(R.id.current_version_res);
        lastResVersionView = (TextView) findViewById(R.id.last_version_res);
        resUpdateButton = (Button) findViewById(R.id.update_button_res);

        fontBlock = (RelativeLayout) findViewById(R.id.update_font_block);
        fontUpdateButton = (Button) findViewById(R.id.update_font_button);

        // The resource block is shown only for isMiBand3OrLaterFamily bands and the font block
        // only for isMiBand2Family bands.
        if (!MainService.bandManager.isMiBand3OrLaterFamily()) resBlock.setVisibility(View.GONE);
        else resBlock.setVisibility(View.VISIBLE);

        if (!MainService.bandManager.isMiBand2Family()) fontBlock.setVisibility(View.GONE);
        else fontBlock.setVisibility(View.VISIBLE);

        // Called after the views are stored, since the work it posts reads them; it greys both
        // update buttons until versions have been compared.
        refreshUpdateStatus();

        TextView loadFirmwareFromFile = (TextView) findViewById(R.id.load_fw_from_file);
        if (loadFirmwareFromFile != null)
        {
            // Wrapped in u tags so Html.fromHtml renders the label underlined like a link;
            // isMiBand4OrLater bands get a different label text.
            String htmlString = "<u>" + getString(MainService.bandManager.isMiBand4OrLater()
                    ? R.string.update_firmware_or_watchface_from_file : R.string.update_firmware_from_file) + "</u>";
            loadFirmwareFromFile.setText(Html.fromHtml(htmlString));
            loadFirmwareFromFile.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // When activateService returns false, applyRefreshState is called with the
                    // func_limit string and the chooser is not opened.
                    if (!BandController.activateService())
                        BandController.applyRefreshState(appContext, R.string.func_limit);
                    else
                    {
                        // Any MIME type is allowed here; on isMiBand2Plus bands the file is
                        // checked later by detectType, which rejects unknown content.
                        Intent fileChooserIntent = new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(fileChooserIntent, "Select a file"), ACTIVITY_CHOOSE_FILE);
                    }
                }
            });
        }

        CheckBox checkbox = (CheckBox) findViewById(R.id.check_update);
        if (checkbox != null)
        {
            // checkUpdate is kept as an int: 1 shows checked and any other value unchecked. Each
            // toggle writes 1 or 0 and saves the settings right away.
            checkbox.setChecked(MainService.userSettings.checkUpdate == 1);
            checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    MainService.userSettings.checkUpdate = isChecked ? 1 : 0;
                    SettingsDatabase.updateSettings();
                }
            });
        }

        // Unlike the firmware and resource buttons, the font listener is set once here; enabling
        // the button is left to refreshUpdateStatus, which turns it on while the band is connected
        // and authenticated.
        if (fontUpdateButton != null)
        {
            fontUpdateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!MainService.bandManager.checkConnection()) return;
                            synchronized (UpdateFwActivity.class)
                            {
                                if (MainService.bandManager.updateInProgress)
                                {
                                    AppUtils.showToast(appContext, getString(R.string.wait_firmware), Toast.LENGTH_SHORT);
                                    return;
                                }

                                MainService.bandManager.updateInProgress = true;
                            }
                            FirmwareUpdater.downloadAndUpdateFont();
                        }
                    }).start();
                }
            });
        }

        Intent openIntent = this.getIntent();
        if (openIntent == null)
        {
            return;
        }
        // A file can come as the intent data or as EXTRA_STREAM; data wins when both are set.
        Uri file = openIntent.getData();
        // Try load file!
        if (file == null)
            file = openIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (file != null)
        {
            // Flash firmware from file.
            if (!BandController.activateService())
                BandController.applyRefreshState(appContext, R.string.func_limit);
            else
                showFileConfirmDialog(AppUtils.getFilePath(this, file));
        }
        else
        {
            // The extra defaults to false, so a plain start runs the check. The resource check is
            // started only for the band family whose resource block is shown.
            if (!openIntent.getBooleanExtra("isRunFromAutoUpdateFirmware", false))
            {
                // Check firmware update!
                FirmwareUpdater.checkFirmwareUpdate();
                // Check resource.
                if (MainService.bandManager.isMiBand3OrLaterFamily()) FirmwareUpdater.startResourceCheck();
            }
        }
    }

    /**
     * Clearing appContext makes refreshUpdateStatus posts that run later return early, until a new
     * instance sets it again.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        appContext = null;
    }

    /**
     * Recomputes the whole screen from band state. The work is posted to the main looper so
     * callers on any thread can use it, and the appContext and bandManager checks happen when the
     * post runs, not at the call.
     */
    public static void refreshUpdateStatus()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (appContext == null) return;
                if (MainService.bandManager == null) return;

                // Both buttons start disabled; only the enableFwUpdate or enableResUpdate calls
                // below turn one back on, so any path that skips the comparison leaves them off.
                if (resUpdateButton != null)
                {
                    resUpdateButton.setEnabled(false);
                    resUpdateButton.setTextColor(MainActivity.inactiveTextColor);
                    resUpdateButton.setBackgroundColor(MainActivity.inactiveBackgroundColor);
                }
                if (fwUpdateButton != null)
                {
                    fwUpdateButton.setEnabled(false);
                    fwUpdateButton.setTextColor(MainActivity.inactiveTextColor);
                    fwUpdateButton.setBackgroundColor(MainActivity.inactiveBackgroundColor);
                }
                if (MainService.bandManager.isConnected() &&
                        MainService.bandManager.isAuthenticated())
                {
                    if (fontUpdateButton != null)
                    {
                        fontUpdateButton.setEnabled(true);
                        fontUpdateButton.setTextColor(MainActivity.activeTextColor);
                        fontUpdateButton.setBackgroundColor(appContext.getResources().getColor(R.color.proColor));
                    }
                    // FirmwareUpdater's latest versions are used only when its deviceType matches
                    // the stored band model; otherwise they stay empty strings, so a stale result
                    // for another model is never offered.
                    String latestFirmwareVersion = "";
                    if (FirmwareUpdater.firmwareVersion != null && FirmwareUpdater.deviceType == MainService.userSettings.mibandVersion)
                        latestFirmwareVersion = FirmwareUpdater.firmwareVersion;

                    String latestResourceVersion = "";
                    if (MainService.bandManager.isMiBand3OrLaterFamily() && FirmwareUpdater.resourceVersion != null
                            && FirmwareUpdater.deviceType == MainService.userSettings.mibandVersion)
                        latestResourceVersion = FirmwareUpdater.resourceVersion;

                    boolean fwUpdateOffered = false;
                    boolean resUpdateOffered = false;

                    FirmwareVersion fwVersion = MainService.bandManager.firmwareVersion;
                    // With no valid band version the buttons stay greyed, and the status text and
                    // version lines keep whatever they showed before.
                    if (fwVersion != null && fwVersion.isValid)
                    {
                        String fw = fwVersion.getVersionString();

                        // parseVersion turns each string into an int so the two can be compared
                        // with <; an update is offered only when the band's number is strictly
                        // lower.
                        int yourFwVer = AppUtils.parseVersion(fw);
                        int lastFwVer = AppUtils.parseVersion(latestFirmwareVersion);

                        if (MainService.bandManager.isMiBand3OrLaterFamily())
                        {
                            OtherVersion resVersion = MainService.bandManager.firmwareVersion.otherVersion;
                            if (resVersion != null)
                            {
                                String yourResVersionString = String.valueOf(resVersion.getVersion());
                                // -1 marks a value that did not parse. For example, a band
                                // resource version of 12 and a latest of "15" give 12 < 15, so the
                                // update is offered; an empty latest fails to parse, stays -1, and
                                // 12 < -1 is false, so the block shows as latest.
                                int lastResVer = -1;
                                int yourResVer;
                                try
                                {
                                    yourResVer = Integer.valueOf(yourResVersionString);
                                }
                                catch (NumberFormatException e)
                                {
                                    Log.e("MBM", "UpdateFwActivity.UpdateLastVersionText " + e.getMessage());
                                    yourResVer = -1;
                                }
                                try
                                {
                                    lastResVer = Integer.valueOf(latestResourceVersion);
                                }
                                catch (NumberFormatException e)
                                {
                                    Log.e("MBM", "UpdateFwActivity.UpdateLastVersionText " + e.getMessage());
                                }

                                if (yourResVersionString.isEmpty())
                                    showResLatest(yourResVersionString);
                                else if (yourResVer < lastResVer)
                                {
                                    enableResUpdate(yourResVersionString);
                                    resUpdateOffered = true;
                                }
                                else
                                    showResLatest(yourResVersionString);
                            }
                        }

                        // An empty band version is shown as latest without any comparison.
                        if (fw.isEmpty())
                            showFwLatest(fw);
                        else if (yourFwVer < lastFwVer)
                        {
                            enableFwUpdate(fw);
                            fwUpdateOffered = true;
                        }
                        else
                            showFwLatest(fw);

                        // The latest-version line is shown only for the part that is offered and
                        // hidden for the other, and the status text says whether any update is
                        // needed.
                        if (fwUpdateOffered || resUpdateOffered)
                        {
                            if (progressText != null)
                                progressText.setText(appContext.getString(R.string.need_update));

                            if (fwUpdateOffered)
                            {
                                if (lastFwVersionView != null)
                                {
                                    lastFwVersionView.setVisibility(View.VISIBLE);
                                    lastFwVersionView.setText(appContext.getString(R.string.last_version) + ": " + latestFirmwareVersion);
                                }
                            }
                            else if (lastFwVersionView != null)
                                lastFwVersionView.setVisibility(View.GONE);

                            if (resUpdateOffered)
                            {
                                if (lastResVersionView != null)
                                {
                                    lastResVersionView.setVisibility(View.VISIBLE);
                                    lastResVersionView.setText(appContext.getString(R.string.last_version) + ": " + latestResourceVersion);
                                }
                            }
                            else if (lastResVersionView != null)
                                lastResVersionView.setVisibility(View.GONE);
                        }
                        else
                        {
                            if (progressText != null)
                                progressText.setText(appContext.getString(R.string.no_need_update));

                            if (lastFwVersionView != null)
                                lastFwVersionView.setVisibility(View.GONE);


                            if (lastResVersionView != null)
                                lastResVersionView.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    // Not connected or not authenticated: the status tells which is missing, every
                    // version line is hidden and the font button is greyed; the other two buttons
                    // were already greyed above.
                    if (progressText != null)
                    {
                        if (MainService.bandManager.isConnected())
                            progressText.setText(appContext.getString(R.string.no_auth));
                        else
                            progressText.setText(appContext.getString(R.string.no_connect));
                    }

                    if (lastResVersionView != null)
                        lastResVersionView.setVisibility(View.GONE);

                    if (currentResVersionView != null)
                        currentResVersionView.setVisibility(View.GONE);

                    if (lastFwVersionView != null)
                        lastFwVersionView.setVisibility(View.GONE);

                    if (currentFwVersionView != null)
                        currentFwVersionView.setVisibility(View.GONE);

                    if (fontUpdateButton != null)
                    {
                        fontUpdateButton.setEnabled(false);
                        fontUpdateButton.setTextColor(MainActivity.inactiveTextColor);
                        fontUpdateButton.setBackgroundColor(MainActivity.inactiveBackgroundColor);
                    }
                }
            }
        });
    }


    /**
     * Posts a progress change to the main thread so worker threads can call it. A null text leaves
     * the status line unchanged. A progress of -1 hides the bar; any other value shows it at that
     * value, so updateProgress(40, null) shows the bar at 40 and keeps the text.
     */
    public static void updateProgress(final int progress, final String text)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressText != null && text != null)
                    progressText.setText(text);

                if (progressBar != null)
                {
                    if (progress != -1)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    }
                    else
                        progressBar.setVisibility(View.GONE);
                }
            }
        });
    }


}
