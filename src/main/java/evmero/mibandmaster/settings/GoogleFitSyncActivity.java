/*
 * Shows a settings screen for syncing band data to Google Fit and drives that sync. onCreate
 * stores the activity, the application context and each view in static fields, so the static
 * updateUi and showProgress can run without an instance. Those methods skip their work while the
 * fields are still null. updateUi reads the stored gfSync flag and
 * FitSyncHelper.hasFitPermissions, then shows either the connect button alone or the disconnect
 * button and four sync buttons, attaching their click listeners on each run. The enable checkbox
 * writes gfSync, saves settings and requests Fit permissions once sync is on.
 */
package evmero.mibandmaster.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import unnamed.FitSyncHelper;
import unnamed.AppUtils;
import unnamed.SettingsDatabase;

public class GoogleFitSyncActivity extends AppCompatActivity {

    /**
     * Static so the static methods can reach them without an instance; they stay null until
     * onCreate has run, and each use in updateUi and showProgress checks for that.
     */
    public static TextView statusText;
    public static TextView percentText;
    public static CheckBox enabledCheckBox;

    public static Button connectButton;
    public static Button disconnectButton;
    public static Button syncStepsButton;
    public static Button syncHeartRateButton;
    public static Button syncWeightButton;
    public static Button syncSleepButton;

    /**
     * Set in onCreate; updateUi returns early while either is null, and the click handlers and
     * requestFitIfEnabled use them for strings, toasts and permission calls.
     */
    public static Context appContext;
    public static Activity activity;

    /**
     * Rebuilds the screen from current state and must run on the main thread because it touches
     * views. Listeners are set again on every call, replacing the earlier ones, so calling it
     * after a permission change is enough to rewire the buttons. onCreate attaches the checkbox
     * listener before calling this, so if setChecked below changes the box, that listener fires.
     * It then writes gfSync back with the same value, saves settings and may request permissions.
     */
    public static void updateUi() {
        if (activity == null || appContext == null || MainService.userSettings == null) return;
        // The status starts as the "no" string and becomes "yes" only in the branch where Fit
        // permissions are held.
        String statusVal = appContext.getString(R.string.no);

        if (enabledCheckBox != null) {
            enabledCheckBox.setChecked(MainService.userSettings.gfSync == 1);
        }

        if (FitSyncHelper.hasFitPermissions(appContext)) {
            statusVal = appContext.getString(R.string.yes);
            if (connectButton != null) connectButton.setVisibility(View.GONE);
            if (disconnectButton != null) {
                disconnectButton.setVisibility(View.VISIBLE);
                disconnectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FitSyncHelper.signOutOfFit(activity, appContext);
                    }
                });
            }

            if (syncStepsButton != null) {
                syncStepsButton.setVisibility(View.VISIBLE);
                syncStepsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click while FitSyncHelper.isSyncing is true only shows the in-process
                        // toast; the same guard sits in front of all four sync buttons.
                        if (FitSyncHelper.isSyncing) {
                            AppUtils.showToast(appContext, appContext.getString(R.string.in_process));
                            return;
                        }
                        // The sync runs on a new thread so the click returns at once; the start
                        // toast is shown from that thread, and every sync call on this screen
                        // passes true as its second argument.
                        Thread t = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                AppUtils.showToast(appContext, appContext.getString(R.string.sync));
                                FitSyncHelper.syncAllStepsData(appContext, true);
                            }
                        });
                        t.start();
                    }
                });
            }

            if (syncHeartRateButton != null) {
                syncHeartRateButton.setVisibility(View.VISIBLE);
                syncHeartRateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FitSyncHelper.isSyncing) {
                            AppUtils.showToast(appContext, appContext.getString(R.string.in_process));
                            return;
                        }
                        Thread t = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                AppUtils.showToast(appContext, appContext.getString(R.string.sync));
                                FitSyncHelper.syncAllHeartrateData(appContext, true);
                            }
                        });
                        t.start();
                    }
                });
            }

            if (syncWeightButton != null) {
                syncWeightButton.setVisibility(View.VISIBLE);
                syncWeightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FitSyncHelper.isSyncing) {
                            AppUtils.showToast(appContext, appContext.getString(R.string.in_process));
                            return;
                        }
                        Thread t = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                AppUtils.showToast(appContext, appContext.getString(R.string.sync));
                                FitSyncHelper.syncAllWeightData(appContext, true);
                            }
                        });
                        t.start();
                    }
                });
            }

            if (syncSleepButton != null) {
                syncSleepButton.setVisibility(View.VISIBLE);
                syncSleepButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FitSyncHelper.isSyncing) {
                            AppUtils.showToast(appContext, appContext.getString(R.string.in_process));
                            return;
                        }
                        Thread t = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                AppUtils.showToast(appContext, appContext.getString(R.string.sync));
                                FitSyncHelper.syncAllSleepData(appContext, true);
                            }
                        });
                        t.start();
                    }
                });
            }
        }
        else {
            // Without permissions only the connect button is shown; it starts the permission
            // request, and onActivityResult refreshes the screen once the result comes back.
            if (connectButton != null) {
                connectButton.setVisibility(View.VISIBLE);
                connectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FitSyncHelper.requestFitPermissions(activity, appContext);
                    }
                });
            }
            if (disconnectButton != null) disconnectButton.setVisibility(View.GONE);
            if (syncStepsButton != null) syncStepsButton.setVisibility(View.GONE);
            if (syncHeartRateButton != null) syncHeartRateButton.setVisibility(View.GONE);
            if (syncWeightButton != null) syncWeightButton.setVisibility(View.GONE);
            if (syncSleepButton != null) syncSleepButton.setVisibility(View.GONE);
        }

        if (statusText != null) {
            statusText.setText(statusVal);
        }
    }

    /**
     * Callable from any thread because the work is posted to the main looper. A progress above 0
     * is shown as a percentage, e.g. 42 becomes "42%"; 0 or a negative value hides the label.
     * Nothing happens while percentText is null.
     */
    public static void showProgress(final int progress) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (percentText != null) {
                    if (progress > 0) {
                        percentText.setVisibility(View.VISIBLE);
                        percentText.setText(progress + "%");
                    }
                    else {
                        percentText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Requests permissions only when gfSync is 1 and they are not yet held; it requires
     * MainService.userSettings to be non-null and appContext and activity to be set by onCreate.
     */
    public void requestFitIfEnabled() {
        if (MainService.userSettings.gfSync == 1) {
            if (!FitSyncHelper.hasFitPermissions(appContext)) {
                FitSyncHelper.requestFitPermissions(activity, appContext);
            }
        }
    }

    /**
     * Refreshes the screen only for request code 5000 with RESULT_OK; any other result leaves the
     * views as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 5000) {
                updateUi();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the layout is
        // inflated with it.
        if (MainActivity.lightTheme) {
            setTheme(R.style.AppThemeLight_Transparent);
        }
        else {
            setTheme(R.style.AppThemeDark_Transparent);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_fit_activity);
        // These statics are set before the updateUi call at the end of onCreate, since updateUi
        // returns at once while either is null.
        appContext = getApplicationContext();
        activity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(appContext.getString(R.string.google_fit));
            ab.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // drawer_layout must exist in google_fit_activity, as it is used without a null check.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        statusText = (TextView)findViewById(R.id.access_gf_status);
        percentText = (TextView)findViewById(R.id.process_percent);
        connectButton = (Button)findViewById(R.id.connect_gf);
        disconnectButton = (Button)findViewById(R.id.disconnect_gf);
        syncStepsButton = (Button)findViewById(R.id.sync_steps);
        syncHeartRateButton = (Button)findViewById(R.id.sync_heartrate);
        syncWeightButton = (Button)findViewById(R.id.sync_weight);
        syncSleepButton = (Button)findViewById(R.id.sync_sleep);
        enabledCheckBox = (CheckBox)findViewById(R.id.enabled);

        // Each toggle stores gfSync as 1 or 0 and saves it, then requests permissions if it became
        // 1 and they are missing. updateUi is not called here, so the buttons change only after a
        // permission result arrives through onActivityResult.
        enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainService.userSettings.gfSync = isChecked ? 1 : 0;
                SettingsDatabase.updateSettings();
                requestFitIfEnabled();
            }
        });

        updateUi();
    }
}
