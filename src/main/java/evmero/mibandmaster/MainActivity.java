/*
 * Hosts the app's single main screen: it applies the saved light or dark theme, copies theme
 * colours into static fields, builds the navigation drawer and swaps fragments into the content
 * area by menu item id. On a fresh launch it routes launcher shortcuts and intent actions to a
 * starting screen, sends the user to a permissions screen if any required permission is missing,
 * and otherwise starts the foreground MainService. Much of its state is public and static, set in
 * onCreate and read by other classes, and it reads MainService's static fields to decide what to
 * show. Theme selection must happen before super.onCreate and setContentView. Pause and resume
 * drop and restore the weight scale link.
 */
package evmero.mibandmaster;

import android.content.pm.PackageManager;
import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import evmero.mibandmaster.view.StepsGraph;
import evmero.mibandmaster.weight.WeightFragment;
import evmero.mibandmaster.weight.WeightParamPopup;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.Calendar;

import unnamed.AppInitializer;
import unnamed.AppNotificationFragment;
import unnamed.AppUtils;
import unnamed.AlarmFragment;
import unnamed.BandController;
import unnamed.BillingHelper;
import unnamed.BtClient;
import unnamed.CallNotificationFragment;
import unnamed.Constants;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBarDrawerToggle;
import unnamed.EventsFragment;
import androidx.fragment.app.FragmentManager;
import unnamed.FuncButtonFragment;
import unnamed.HeartRateFragment;
import unnamed.HeartrateMeasurementController;
import unnamed.HomeFragment;
import unnamed.MiBandApi;
import unnamed.PurchaseHelper;
import unnamed.ReminderFragment;
import unnamed.SettingsFragment;
import unnamed.SettingsInfo;
import unnamed.SleepFragment;
import unnamed.SmsNotificationFragment;
import unnamed.StatsFragment;
import unnamed.StepsFragment;

/**
 * Acts as the drawer's item listener. Each onCreate overwrites the static references below, so
 * they always point at the most recently created instance.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * These four flags are read from the "Settings" preferences in onCreate; lightTheme chooses
     * between the light and dark transparent styles.
     */
    public static boolean lightTheme;
    public static boolean lightNotification;
    public static boolean transparentNotification;
    public static boolean statusbarChangeColor;

    /**
     * Preferences file "Settings" in private mode, assigned in onCreate, so it is null until the
     * activity has been created once.
     */
    public static SharedPreferences settings;

    /**
     * These colours are filled by loadThemeColors from attributes of the active theme and stay 0
     * until it runs; they must be reloaded if the theme changes.
     */
    public static int colorLine;
    public static int colorBackground;
    public static int colorBackgroundAlt;
    public static int awakeColor;
    public static int textColor;
    public static int colorPrimary;
    public static int colorPrimaryDark;
    public static int toolbarColor;
    public static int labelColor;

    /**
     * Light and dark colour pairs for the heart rate, steps, sleep and weight modules, resolved
     * from the theme the same way.
     */
    public static int moduleHeartrate;
    public static int moduleHeartrateDark;
    public static int moduleSteps;
    public static int moduleStepsDark;
    public static int moduleSleep;
    public static int moduleSleepDark;
    public static int moduleWeight;
    public static int moduleWeightDark;
    /**
     * Derived from textColor, labelColor and colorLine at the end of loadThemeColors, not read
     * from the theme directly.
     */
    public static int activeTextColor;
    public static int inactiveTextColor;
    public static int inactiveBackgroundColor;

    /**
     * Starts true, so the activity counts as paused until the first onResume clears it; markPaused
     * sets it again.
     */
    public static boolean paused = true;
    /**
     * Updated only after a fragment transaction is committed, so find-band, rejected items and
     * failed loads leave the previous value; onBackPressed uses it to decide between going home
     * and leaving.
     */
    public static int selectedMenuId;
    /**
     * Read by updateMenuHeader from the main looper; null until onCreate assigns it.
     */
    public static NavigationView navigationView;
    public static boolean refreshDue;
    /**
     * Epoch seconds of the last periodic refresh. Because it starts at 0, the first
     * checkRefreshInterval call always fires.
     */
    public static int lastRefreshTime;
    /**
     * These references are replaced on every onCreate and keep pointing at the last activity
     * created.
     */
    public static FragmentManager fragmentManager;
    public static Toolbar toolbar;
    public static ActionBar actionBar;
    public static DrawerLayout drawerLayout;
    public static Activity activity;
    public static FragmentActivity fragmentActivity;
    public static Context appContext;

    /**
     * The weight scale link is dropped only when weightReconnectAlways is 0; otherwise it stays as it
     * is.
     */
    public static void markPaused(){
        // The MainService fields are checked for null because the service may not have started
        // yet. onPause skips this whole method while WeightParamPopup.isPopupOpen is set, so the
        // popup keeps the link open.
        paused = true;
        if (MainService.userSettings != null && MainService.weightApi != null && MainService.userSettings.weightReconnectAlways == 0) {
            MainService.weightApi.disconnect();
        }
    }

    /**
     * Throttles onPeriodicRefresh to once per 7200 seconds (two hours). Example: with
     * lastRefreshTime 1000, a call at 8199 gives 7199 and does nothing, while a call at 8200 gives
     * 7200, sets refreshDue, stores 8200 and calls onPeriodicRefresh.
     */
    public static void checkRefreshInterval() {
        // Milliseconds are divided by 1000 before the int cast, so the comparison works in whole
        // epoch seconds.
        int currentTimeMillis = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        if (currentTimeMillis - lastRefreshTime >= 7200) {
            refreshDue = true;
            lastRefreshTime = currentTimeMillis;
            onPeriodicRefresh();
        }
    }

    public static void onPeriodicRefresh(){
    }

    public static void initPermissions() {
    }

    /**
     * Posts all its work to the main looper, so the service or any other thread can call it and
     * the views are still touched only on the UI thread. It updates the header artwork and labels
     * and then rebuilds the visibility and order of the drawer items.
     */
    public static void updateMenuHeader(){
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task because the call may come before onCreate has
                // assigned the view.
                if (MainActivity.navigationView != null) {
                    View headerView = MainActivity.navigationView.getHeaderView(0);
                    RelativeLayout main = headerView.findViewById(R.id.main);
                    // serviceStarted selects both the header drawable and the label; when it is
                    // false, a null MainService.appContext shows "ERROR" instead of "FREE".
                    if (MainService.serviceStarted) {
                        main.setBackgroundResource(R.drawable.menu_header_pro);
                    } else {
                        main.setBackgroundResource(R.drawable.menu_header);
                    }
                    TextView proStatusText = headerView.findViewById(R.id.pro_status);
                    TextView versionText = headerView.findViewById(R.id.version);
                    versionText.setText("v3.2.0");
                    if (MainService.serviceStarted) {
                        proStatusText.setText("PRO");
                    } else {
                        if (MainService.appContext == null) {
                            proStatusText.setText("ERROR");
                        } else {
                            proStatusText.setText("FREE");
                        }
                    }

                    SettingsInfo settings = MainService.userSettings;
                    if (settings != null) {
                        // appMenuItems holds single-letter codes, and each letter present shows one
                        // menu entry; their order is the drawer's (below). An empty string hides every module
                        // entry, while buy-pro stays visible and home and settings are left
                        // untouched.
                        String modules = settings.appMenuItems;
                        // These contains checks are case-sensitive, while the ordering pass below
                        // upper-cases the string first. A lowercase letter therefore changes an
                        // entry's position but does not make it visible.
                        boolean enableSleep = modules.contains("S");
                        boolean enableSteps = modules.contains("T");
                        boolean enableHeartrate = modules.contains("H");
                        boolean enableWeight = modules.contains("W");
                        boolean enableAlarm = modules.contains("L");
                        boolean enableAppNotification = modules.contains("A");
                        boolean enableCallNotification = modules.contains("C");
                        boolean enableSmsNotification = modules.contains("M");
                        boolean enableFuncButton = modules.contains("F");
                        boolean enableEvents = modules.contains("E");
                        boolean enableReminders = modules.contains("Q");
                        boolean enableStats = modules.contains("G");
                        boolean enableFindBand = modules.contains("J");
                        boolean enableMore = modules.contains("R");

                        navigationView.getMenu().findItem(R.id.action_buy_pro).setVisible(true);
                        navigationView.getMenu().findItem(R.id.action_sleep).setVisible(enableSleep);
                        navigationView.getMenu().findItem(R.id.action_steps).setVisible(enableSteps);
                        navigationView.getMenu().findItem(R.id.action_weight).setVisible(enableWeight);
                        navigationView.getMenu().findItem(R.id.action_alarm).setVisible(enableAlarm);
                        navigationView.getMenu().findItem(R.id.action_app_notification).setVisible(enableAppNotification);
                        navigationView.getMenu().findItem(R.id.action_call_notification).setVisible(enableCallNotification);
                        navigationView.getMenu().findItem(R.id.action_sms_notification).setVisible(enableSmsNotification);
                        navigationView.getMenu().findItem(R.id.action_events).setVisible(enableEvents);
                        // Reminders need both the letter and band support. Without a band manager
                        // the entry is hidden.
                        navigationView.getMenu().findItem(R.id.action_reminders).setVisible(enableReminders && MainService.bandManager != null && MainService.bandManager.supportsReminders());
                        navigationView.getMenu().findItem(R.id.action_stats).setVisible(enableStats);
                        navigationView.getMenu().findItem(R.id.action_find_miband).setVisible(enableFindBand);
                        // More needs both the letter and AppUtils.isMoreEnabled().
                        navigationView.getMenu().findItem(R.id.action_more).setVisible(enableMore && AppUtils.isMoreEnabled());

                        // Verificar se o gerenciador da pulseira existe
                        if (MainService.bandManager != null) {
                            // Updated only when a band manager exists; otherwise the function
                            // button item keeps whatever visibility it already had.
                            navigationView.getMenu().findItem(R.id.action_func_button).setVisible(enableFuncButton && MainService.bandManager.isMiBand2Plus());
                        }

                        if (MainService.bandManager != null) {
                            // Heart rate is shown only with the letter and a band reporting a
                            // heart rate sensor; with no band manager its visibility is left
                            // unchanged.
                            navigationView.getMenu().findItem(R.id.action_heartrate).setVisible(enableHeartrate && MainService.bandManager.hasHeartRateSensor());
                        }
                        // The drawer follows the modules' order in appMenuItems: home first, settings and buy-pro last.
                        String letters = "STHWLACMFEQGJR";
                        // ids must stay parallel to letters: the character at index i selects
                        // ids[i]. For example, 'G' is index 11 and maps to action_stats.
                        int[] ids = {R.id.action_sleep, R.id.action_steps, R.id.action_heartrate, R.id.action_weight, R.id.action_alarm,
                                R.id.action_app_notification, R.id.action_call_notification, R.id.action_sms_notification,
                                R.id.action_func_button, R.id.action_events, R.id.action_reminders, R.id.action_stats,
                                R.id.action_find_miband, R.id.action_more};
                        // Example: modules "GT" gives home, stats, steps, then every other module
                        // in array order (sleep, heartrate, weight and so on), then settings and
                        // buy-pro.
                        java.util.List<Integer> order = new java.util.ArrayList<>();
                        order.add(R.id.action_home);
                        for (char c : modules.toUpperCase().toCharArray()) {
                            int i = letters.indexOf(c);
                            // Characters not in letters are skipped, and a repeated letter keeps
                            // its first position because of the contains check.
                            if (i >= 0 && !order.contains(ids[i])) order.add(ids[i]);
                        }
                        // Appends modules whose letters were absent so that every item is still
                        // re-added, hidden or not, in array order.
                        for (int id : ids) if (!order.contains(id)) order.add(id);
                        order.add(R.id.action_settings);
                        order.add(R.id.action_buy_pro);
                        android.view.Menu menu = navigationView.getMenu();
                        // Each item is removed and then added back with order i, copying its
                        // group, id, title, icon, visibility and checked state. Removing first
                        // avoids leaving two items with the same id. The list holds 17 ids, so the
                        // orders run from 0 to 16.
                        for (int i = 0; i < order.size(); i++) {
                            MenuItem old = menu.findItem(order.get(i));
                            menu.removeItem(old.getItemId());
                            menu.add(old.getGroupId(), old.getItemId(), i, old.getTitle()).setIcon(old.getIcon())
                                    .setVisible(old.isVisible()).setCheckable(true).setChecked(old.isChecked());
                        }
                        // Exclusive checkable mode for group 0 lets only one drawer item appear
                        // checked at a time.
                        menu.setGroupCheckable(0, true, true);
                    }
                }
            }
        });
    }

    /**
     * Maps a drawer item id to a newly created fragment and replaces the contents of content_main.
     * Find-band acts without a fragment, and unknown ids, band restrictions and feature limits
     * return without any change. setNavigationSelection only controls whether the refresh interval
     * is checked.
     */
    public void showFragment(int menuId, boolean setNavigationSelection){
        // Once BandController.exiting is set, no fragment is swapped in.
        if (BandController.exiting) return;

        // Refreshes the static manager from this activity each time, so it matches the current
        // instance.
        fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        try {
            if (menuId == R.id.action_home) {
                // Class.newInstance needs a public no-argument constructor. Any exception is
                // printed and the method returns, leaving the current fragment and selectedMenuId
                // as they were.
                fragment = HomeFragment.class.newInstance();
            } else if (menuId == R.id.action_sleep) {
                fragment = SleepFragment.class.newInstance();
            } else if (menuId == R.id.action_steps) {
                fragment = StepsFragment.class.newInstance();
            } else if (menuId == R.id.action_heartrate) {
                fragment = HeartRateFragment.class.newInstance();
            } else if (menuId == R.id.action_weight) {
                fragment = WeightFragment.class.newInstance();
            } else if (menuId == R.id.action_alarm) {
                fragment = AlarmFragment.class.newInstance();
            } else if (menuId == R.id.action_app_notification) {
                fragment = AppNotificationFragment.class.newInstance();
            } else if (menuId == R.id.action_call_notification) {
                fragment = CallNotificationFragment.class.newInstance();
            } else if (menuId == R.id.action_sms_notification) {
                fragment = SmsNotificationFragment.class.newInstance();
            } else if (menuId == R.id.action_func_button) {
                // The function button screen is refused for the Band 3 family and for Band 5 or
                // later; a toast explains why and nothing changes.
                if (MainService.bandManager.isMiBand3Family()) {
                    AppUtils.showToast(appContext, R.string.miband3_no_button_support, Toast.LENGTH_LONG);
                    return;
                }

                if (MainService.bandManager.isMiBand5OrLater()) {
                    AppUtils.showToast(appContext, R.string.miband4_no_button_support, Toast.LENGTH_LONG);
                    return;
                }

                fragment = FuncButtonFragment.class.newInstance();
            } else if (menuId == R.id.action_events) {
                fragment = EventsFragment.class.newInstance();
            } else if (menuId == R.id.action_reminders) {
                fragment = ReminderFragment.class.newInstance();
            } else if (menuId == R.id.action_stats) {
                // Stats and find-band both require BandController.activateService() to succeed;
                // otherwise applyRefreshState is called with func_limit and the method returns.
                if (!BandController.activateService()) {
                    BandController.applyRefreshState(appContext, R.string.func_limit);
                    return;
                }
                fragment = StatsFragment.class.newInstance();
            } else if (menuId == R.id.action_find_miband) {
                if (!BandController.activateService()) {
                    BandController.applyRefreshState(appContext, R.string.func_limit);
                    return;
                }
                // Vibrates the band and returns without a transaction, so the visible screen and
                // selectedMenuId stay as they were.
                MainService.bandManager.vibrateDevice();
                return;
            } else if (menuId == R.id.action_settings) {
                fragment = SettingsFragment.class.newInstance();
            } else {
                // Ids with no case here, such as buy-pro or more, do nothing.
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // commit() schedules the replacement, and selectedMenuId is updated right after the call.
        fragmentManager.beginTransaction().replace(R.id.content_main, fragment).commit();
        selectedMenuId = menuId;

        // Only navigation the user asked for checks the refresh interval; the plain launches in
        // onCreate pass false and skip it.
        if(setNavigationSelection) MainActivity.checkRefreshInterval();
    }

    /**
     * Must run after setTheme, because each attribute is resolved against the active theme. With
     * resolveRefs true, a reference is followed to its final value, and data holds the colour for
     * colour attributes. The single TypedValue can be reused because each resolveAttribute call
     * overwrites it.
     */
    public void loadThemeColors() {
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();

        theme.resolveAttribute(R.attr.colorLine, typedValue, true);
        colorLine = typedValue.data;

        theme.resolveAttribute(R.attr.colorBackground, typedValue, true);
        colorBackground = typedValue.data;

        theme.resolveAttribute(R.attr.colorBackgroundAlt, typedValue, true);
        colorBackgroundAlt = typedValue.data;

        theme.resolveAttribute(R.attr.awakeColor, typedValue, true);
        awakeColor = typedValue.data;

        theme.resolveAttribute(R.attr.textColor, typedValue, true);
        textColor = typedValue.data;

        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        colorPrimary = typedValue.data;

        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        colorPrimaryDark = typedValue.data;

        theme.resolveAttribute(R.attr.toolbarColor, typedValue, true);
        toolbarColor = typedValue.data;

        theme.resolveAttribute(R.attr.labelColor, typedValue, true);
        labelColor = typedValue.data;

        theme.resolveAttribute(R.attr.moduleHeartrate, typedValue, true);
        moduleHeartrate = typedValue.data;

        theme.resolveAttribute(R.attr.moduleHeartrateDark, typedValue, true);
        moduleHeartrateDark = typedValue.data;

        theme.resolveAttribute(R.attr.moduleSteps, typedValue, true);
        moduleSteps = typedValue.data;

        theme.resolveAttribute(R.attr.moduleStepsDark, typedValue, true);
        moduleStepsDark = typedValue.data;

        theme.resolveAttribute(R.attr.moduleSleep, typedValue, true);
        moduleSleep = typedValue.data;

        theme.resolveAttribute(R.attr.moduleSleepDark, typedValue, true);
        moduleSleepDark = typedValue.data;

        theme.resolveAttribute(R.attr.moduleWeight, typedValue, true);
        moduleWeight = typedValue.data;

        theme.resolveAttribute(R.attr.moduleWeightDark, typedValue, true);
        moduleWeightDark = typedValue.data;

        // Buttons that can be pressed use the text colour; the others the label and line colours.
        activeTextColor = textColor;
        inactiveTextColor = labelColor;
        inactiveBackgroundColor = colorLine;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true while exiting still marks the item as handled but does nothing else, and
        // leaves the drawer open.
        if (BandController.exiting) return true;

        // A missing MainService.appContext ends the whole process rather than handling the item.
        if(MainService.appContext == null) {
            System.exit(0);
        }

        int id = item.getItemId();

        // A pending purchase only shows a toast; otherwise BandController.applyRefreshState is
        // called with -1 instead of a message resource.
        if (id == R.id.action_buy_pro) {
            if (BillingHelper.purchasePending){
                AppUtils.logInfo("Billing.BuyPRO isPending");
                AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.purchase_pending), Toast.LENGTH_LONG);
            } else {
                BandController.applyRefreshState(appContext, -1);
            }
        } else {
            if (id == R.id.action_more) {
                try {
                    // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
                    // A failure to start is printed and ignored.
                    Intent moreIntent = new Intent(appContext, MoreActivity.class);
                    moreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(moreIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                showFragment(id, true);
            }
        }

        // Reached on every path except the exiting early return, so the drawer closes even after
        // the buy-pro and more items.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // For Billing
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is accepted with no action; only request 861 is passed to PurchaseHelper,
        // along with this activity.
        if (requestCode == 1001){
        } else if (requestCode == 861){
            PurchaseHelper.handlePurchaseResult(data, this);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. On home it moves the task to the background instead of
        // finishing the activity; from any other screen it returns to home.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (selectedMenuId == R.id.action_home) {
                moveTaskToBack(true);
            } else {
                this.showFragment(R.id.action_home, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static references are set first because loadThemeColors, updateMenuHeader and the
        // code in showFragment read them.
        appContext = getApplicationContext();
        activity = this;
        fragmentActivity = this;
        // The builder has no detections enabled, so this replaces any VM policy with one that
        // checks nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        // The log file is deleted at every onCreate, before the first log line is written below.
        File logFile = new File(AppUtils.getStorageDir() + "/mibandmaster/log.txt");
        if (logFile.exists()) {
            logFile.delete();
        }

        settings = appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        lightTheme = settings.getBoolean("light_theme", Constants.DEFAULT_LIGHT_THEME);
        lightNotification = settings.getBoolean("light_notification", Constants.DEFAULT_LIGHT_NOTIFICATION);
        transparentNotification = settings.getBoolean("transparent_notification", Constants.DEFAULT_TRANSPARENT_NOTIFICATION);
        statusbarChangeColor = settings.getBoolean("statusbar_change_color", Constants.DEFAULT_STATUSBAR_CHANGE_COLOR);

        // Both the application context and the activity get the theme before super.onCreate and
        // setContentView, so inflated views and later theme lookups use the chosen style.
        if (lightTheme) {
            appContext.setTheme(R.style.AppThemeLight_Transparent);
            setTheme(R.style.AppThemeLight_Transparent);
        } else {
            appContext.setTheme(R.style.AppThemeDark_Transparent);
            setTheme(R.style.AppThemeDark_Transparent);
        }

        // Placed after setTheme so the colour attributes resolve against the selected light or
        // dark style.
        loadThemeColors();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppUtils.logInfo("MainActivity.onCreate version=3.2.0");

        AppInitializer.init();

        // Constructed only for its side effects.
        new StepsGraph(appContext);

        // Navigation
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(MainActivity.toolbar);
        actionBar = getSupportActionBar();

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Passing 0 instead of slideOffset keeps the toolbar's drawer icon from animating
                // while the drawer slides.
                super.onDrawerSlide(drawerView, 0);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();
        // Navigation End

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Called only after navigationView is assigned, since the posted task does nothing while
        // it is null.
        updateMenuHeader();

        // When the activity is being recreated, the fragment manager restores the previous screen.
        // This early return also skips intent routing, the permission check and the service start.
        if (savedInstanceState != null) {
            return;
        }

        String action = null;
        Intent activityIntent = getIntent();
        if(activityIntent != null) {
            action = activityIntent.getAction();
        }

        // A shortcut_action extra is handled first; the action string is checked afterwards unless
        // the exit shortcut has already returned.
        if (action != null) {
            Bundle extras = activityIntent.getExtras();
            if (extras != null) {
                String shortcutActionExtra = extras.getString("shortcut_action");
                if (shortcutActionExtra != null) {
                    // The heart rate shortcut opens its screen, starts the service if
                    // MainService.appContext is null, and starts a measurement only if a band
                    // manager and its heart rate controller already exist.
                    if (shortcutActionExtra.equals("shortcut_heartrate")) {
                        this.showFragment(R.id.action_heartrate, true);
                        if (MainService.appContext == null) {
                            Log.d("MBM", "MainActivity.onCreate start MainService from shortcut_heartrate");
                            ContextCompat.startForegroundService(this, new Intent(this, MainService.class));
                        }
                        MiBandApi bandManagerInstance = MainService.bandManager;
                        if (bandManagerInstance != null) {
                            HeartrateMeasurementController heartRateUtilInstance = bandManagerInstance.heartRateUtil;
                            if (heartRateUtilInstance != null) {
                                heartRateUtilInstance.start();
                            }
                        }
                    } else if (shortcutActionExtra.equals("shortcut_alarms")) {
                        this.showFragment(R.id.action_alarm, true);
                    } else if (shortcutActionExtra.equals("shortcut_settings")) {
                        this.showFragment(R.id.action_settings, true);
                    } else if (shortcutActionExtra.equals("shortcut_restart_bt")) {
                        this.showFragment(R.id.action_home, true);
                        if (MainService.appContext == null) {
                            Log.d("MBM", "MainActivity.onCreate start MainService from shortcut_restart_bt");
                            ContextCompat.startForegroundService(this, new Intent(this, MainService.class));
                        }
                        // Reiniciar o adaptador Bluetooth
                        BtClient bandManagerInstance = MainService.bandManager;
                        if (bandManagerInstance != null) {
                            BluetoothAdapter adapter = bandManagerInstance.bluetoothAdapter;
                            if (adapter != null) {
                                // The adapter is disabled and then immediately re-enabled through
                                // the same MainService.bandManager reference.
                                adapter.disable();
                                MainService.bandManager.bluetoothAdapter.enable();
                            }
                        }
                    } else if (shortcutActionExtra.equals("shortcut_exit")) {
                        // Exit shows home, sends a "close" extra to the service only if it is
                        // running, then finishes every activity in the task and returns before the
                        // permission and service steps.
                        this.showFragment(R.id.action_home, true);
                        if (MainService.appContext != null) {
                            Intent exitServiceIntent = new Intent(appContext, MainService.class);
                            exitServiceIntent.putExtra("close", true);
                            ContextCompat.startForegroundService(appContext, exitServiceIntent);
                        }
                        finishAffinity();
                        return;
                    }
                }
            }
            // Shortcuts other than exit also reach these checks. A shortcut intent whose action
            // matches none of them opens nothing more, because of the hasExtra test in the last
            // branch.
            if (action.equals("open_steps_fragment")) {
                this.showFragment(R.id.action_steps, true);
            } else if (action.equals("open_sleep_fragment")) {
                this.showFragment(R.id.action_sleep, true);
            } else if (action.equals("open_heartrate_fragment")) {
                this.showFragment(R.id.action_heartrate, true);
            } else if (action.equals("open_weight_fragment")) {
                this.showFragment(R.id.action_weight, true);
            } else if (action.equals("open_battery_popup")) {
                // The battery popup action only opens the home screen here.
                this.showFragment(R.id.action_home, true);
            } else if (!activityIntent.hasExtra("shortcut_action")) {
                // The launcher's start (action MAIN) opens home like a plain launch.
                this.showFragment(R.id.action_home, false);
            }
        } else {
            this.showFragment(R.id.action_home, false);
        }

        if (MainService.appContext == null) {
            // Checked only when the service is not running. If any of the listed runtime
            // permissions is missing, or on Android 11 and later all-files access is not granted,
            // PermissionsActivity is started and onCreate returns. In that case storage is not
            // initialised and the service is not started.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && !Environment.isExternalStorageManager())) {
                AppUtils.logInfo("!ACCESS_FINE_LOCATION or !RECEIVE_SMS or !CALL_PHONE or !WRITE_EXTERNAL_STORAGE or !READ_EXTERNAL_STORAGE or !MANAGE_EXTERNAL_STORAGE or !READ_CONTACTS or !READ_CALL_LOG");
                try {
                    Intent permissionsIntent = new Intent(appContext, PermissionsActivity.class);
                    permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(permissionsIntent);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }

            // Storage is initialised only after every permission check has passed.
            AppUtils.initStorage(this);
        }

        initPermissions();

        // Start Service
        if (MainService.appContext == null) {
            Log.d("MBM", "MainActivity.onCreate start MainService");
            ContextCompat.startForegroundService(this, new Intent(this, MainService.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true shows the toolbar_menu items in the toolbar.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer and is always consumed, even when drawerLayout is still
        // null.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout != null) {
                if (!drawerLayout.isDrawerOpen(Gravity.START)) { // Verificar se não está aberto
                    drawerLayout.openDrawer(Gravity.START);
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The toolbar's action bar takes the menu key before onKeyDown would see it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
        // For the menu key, only the down event goes to onKeyDown; every other action for that key
        // returns true without reaching super.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the weight parameter popup is open, pausing keeps paused false and leaves the
        // weight link as it is.
        if (!WeightParamPopup.isPopupOpen){
            MainActivity.markPaused();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request 567, each permission is logged with its result, then
        // AppUtils.onPermissionsGranted runs whatever the results were.
        if (requestCode == 567) {
            for (int i = 0; i < permissions.length; i++) {
                AppUtils.logInfo("MainActivity.onRequestPermissionsResult " + permissions[i] + " " + grantResults[i]);
            }
            AppUtils.onPermissionsGranted(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume. Unlike onPause, the reconnect check below is not skipped for
        // the weight popup.
        paused = false;
        // Reconnects under the same weightReconnectAlways 0 condition that markPaused uses to disconnect.
        if (MainService.userSettings != null && MainService.weightApi != null && MainService.userSettings.weightReconnectAlways == 0) {
            MainService.connectBandIfNeeded();
        }
    }
}
