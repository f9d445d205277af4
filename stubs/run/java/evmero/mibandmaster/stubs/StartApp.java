package evmero.mibandmaster.stubs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Stands in for Android starting the app from its launcher icon (the README's start command:
 * {@code mvn -B test -Dtest=StartApp}; its name is outside surefire's test patterns, so plain {@code mvn test} skips
 * it). With the band stand-in (BandPeer) advertising nearby, it launches MainActivity with the launcher's intent
 * (ACTION_MAIN, CATEGORY_LAUNCHER) under Robolectric, then does what Android does with what the app asks for: it runs
 * each service the app starts (created, then onStartCommand with the app's intent) and opens each of the app's
 * activities that it starts, until the app asks for nothing more. Then it writes what the screen holds:
 * target/start/screen.png (the top window, drawn with Robolectric's native graphics), a PNG per open activity and one
 * of MainActivity with its drawer open, and the texts on screen (text views, toolbar and drawer entries, dialogs,
 * toasts, the ongoing notification) to stdout and target/start/screen.txt.
 * Permissions: on a phone the user grants what the app asks for (and "all files access" in the settings); here they
 * are granted before the start, so the app goes past PermissionsActivity as it does once its user has agreed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<String> asked = new ArrayList<>();
    private final StringBuilder out = new StringBuilder();
    private final File dir = new File("target/start");
    private BandPeer band;
    private UpdateServer updates;

    @After
    public void stopBand() {
        if (band != null) band.stop();
        if (updates != null) updates.stop();
    }

    @Test
    public void start() throws Exception {
        band = BandPeer.start();
        // the app-update check at start asks the replacement server on this machine, which has the app's own version
        updates = UpdateServer.start(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        MainService.updateCheckUrl = updates.url();
        grantWhatTheUserGrants();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        String launcherActivity = found.isEmpty() ? MainActivity.class.getName() : found.get(0).activityInfo.name;
        launcher.setComponent(new ComponentName(app, launcherActivity)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(launcher);
        settle();
        for (int round = 0; round < 8 && runWhatTheAppAsked(); round++) settle();

        dir.mkdirs();
        Activity top = null;
        for (ActivityController<? extends Activity> c : activities) {
            Activity a = c.get();
            if (a.isFinishing() || a.isDestroyed()) continue;
            top = a;
        }
        line("Started " + launcherActivity + " from the launcher, band stand-in \"" + band.name + "\" " + band.address
                + " advertising.");
        for (ActivityController<? extends Activity> c : activities) {
            Activity a = c.get();
            String state = a.isDestroyed() ? "destroyed" : a.isFinishing() ? "finished" : a == top ? "on top" : "below";
            line("Activity " + a.getClass().getName() + " (" + state + ")");
        }
        for (String s : services.keySet()) line("Service running: " + s);
        for (String s : asked) line("Asked Android for: " + s);

        if (top != null) {
            line("");
            line("== Screen: " + top.getClass().getSimpleName() + " (target/start/screen.png)");
            texts(top.getWindow().getDecorView(), "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                line("== Dialog on top");
                texts(dialog.getWindow().getDecorView(), "  ");
            }
            png(top, dialog != null && dialog.isShowing() ? dialog : null, new File(dir, "screen.png"));
        }
        for (ActivityController<? extends Activity> c : activities) {
            Activity a = c.get();
            if (a.isDestroyed() || a.isFinishing() || a == top) continue;
            line("");
            line("== Below it: " + a.getClass().getSimpleName() + " (target/start/" + a.getClass().getSimpleName() + ".png)");
            texts(a.getWindow().getDecorView(), "");
            png(a, null, new File(dir, a.getClass().getSimpleName() + ".png"));
        }
        drawerOpen();
        if (ShadowToast.getTextOfLatestToast() != null) line("Toast: " + ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            line("== Notification" + (n.extras.getCharSequence(Notification.EXTRA_TITLE) == null ? ""
                    : ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            if (n.contentView != null) texts(n.contentView.apply(app, null), "  ");
        }
        line("Band stand-in: " + band.connections.size() + " GATT link(s), " + band.writes.size() + " write(s)"
                + (band.writes.isEmpty() ? "" : ": " + band.writes));
        line("Update server: " + updates.requests.get() + " request(s)");

        Files.write(new File(dir, "screen.txt").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("\n" + out);
        assertTrue("no screen written", new File(dir, "screen.png").length() > 0);
    }

    /** The permissions the manifest asks for, and the all-files access that Android 11+ grants in its settings. */
    private void grantWhatTheUserGrants() throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.addExternalDir("sdcard"); // the phone's shared storage
    }

    /** Runs the services and opens the activities that the app started since the last look; false when none. */
    private boolean runWhatTheAppAsked() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            Class<? extends Service> cls = appClass(intent, Service.class);
            if (cls == null) {
                asked.add("service " + intent);
                continue;
            }
            ServiceController<? extends Service> c = services.get(cls.getName());
            if (c == null) {
                c = Robolectric.buildService(cls, intent).create();
                services.put(cls.getName(), c);
            } else {
                c.withIntent(intent);
            }
            c.startCommand(0, services.size());
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            any = true;
            open(intent);
        }
        return any;
    }

    private void open(Intent intent) {
        Class<? extends Activity> cls = appClass(intent, Activity.class);
        if (cls == null) {
            asked.add(intent.toString());
            return;
        }
        for (ActivityController<? extends Activity> c : activities) {
            Activity a = c.get();
            // a singleTask activity that is already open gets the intent instead of a second instance
            if (a.getClass() == cls && !a.isDestroyed() && !a.isFinishing() && cls == MainActivity.class) {
                c.newIntent(intent);
                return;
            }
        }
        activities.add(Robolectric.buildActivity(cls, intent).setup());
    }

    @SuppressWarnings("unchecked")
    private <T> Class<? extends T> appClass(Intent intent, Class<T> kind) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo r = kind == Service.class ? app.getPackageManager().resolveService(intent, 0)
                    : app.getPackageManager().resolveActivity(intent, 0);
            if (r == null) return null;
            String name = r.activityInfo != null ? r.activityInfo.name : r.serviceInfo.name;
            component = new ComponentName(app.getPackageName(), name);
        }
        if (!app.getPackageName().equals(component.getPackageName())) return null;
        try {
            Class<?> c = Class.forName(component.getClassName());
            return kind.isAssignableFrom(c) ? (Class<? extends T>) c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Lets time pass: the main looper runs what is due and the app's threads (band link, storage) get to run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void drawerOpen() throws IOException, InterruptedException {
        for (ActivityController<? extends Activity> c : activities) {
            Activity a = c.get();
            if (!(a instanceof MainActivity) || a.isDestroyed()) continue;
            DrawerLayout drawer = a.findViewById(evmero.mibandmaster.R.id.drawer_layout);
            if (drawer == null) return;
            drawer.openDrawer(GravityCompat.START, false);
            settle();
            line("");
            line("== MainActivity with the drawer open (target/start/drawer.png)");
            NavigationView nav = a.findViewById(evmero.mibandmaster.R.id.nav_view);
            if (nav != null) texts(nav, "");
            png(a, null, new File(dir, "drawer.png"));
            drawer.closeDrawer(GravityCompat.START, false);
            settle();
            return;
        }
    }

    /** Visible texts of the view tree, with the entries of toolbars' and drawers' menus. */
    private void texts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) line(indent + t.toString().replace('\n', ' '));
        }
        if (v instanceof Toolbar) menu(((Toolbar) v).getMenu(), indent + "[toolbar menu] ");
        if (v instanceof NavigationView) {
            NavigationView nav = (NavigationView) v;
            for (int i = 0; i < nav.getHeaderCount(); i++) texts(nav.getHeaderView(i), indent + "[drawer header] ");
            menu(nav.getMenu(), indent + "[drawer] ");
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), indent);
        }
    }

    private void menu(Menu menu, String prefix) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            if (item.getTitle() != null) line(prefix + item.getTitle());
            if (item.hasSubMenu()) menu(item.getSubMenu(), prefix);
        }
    }

    /** Draws the activity's window (and a dialog over it, dimmed behind) as Android would put it on screen. */
    private void png(Activity a, Dialog dialog, File file) throws IOException {
        View decor = a.getWindow().getDecorView();
        android.util.DisplayMetrics m = a.getResources().getDisplayMetrics();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, m.widthPixels, m.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        try (OutputStream o = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private void line(String s) {
        out.append(s).append('\n');
    }
}
