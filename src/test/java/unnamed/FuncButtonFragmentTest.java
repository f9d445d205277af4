/*
 * Tests the function-button screen end to end. An action added through the fragment and its editor
 * is stored with a tap count and an action code. A button notification from the band then raises
 * the music volume, and the ongoing notification's button-3 intent turns the feature off. The
 * second test opens the player chooser for two new profiles and checks that a pick made in the
 * first chooser does not pass to the second after backing out. The band peer and the static locked
 * flag are shared, so both are released after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.func_button.FuncButtonActionEditActivity;
import evmero.mibandmaster.func_button.FuncButtonProfileSettingsActivity;
import evmero.mibandmaster.func_button.PlayerPackageChooseActivity;
import evmero.mibandmaster.settings.BandLink;
import evmero.mibandmaster.stubs.BandPeer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FuncButtonFragmentTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the first test. It stays null in the second test, which starts the service
     * without connecting.
     */
    BandPeer peer;

    @After
    public void release() {
        BandLink.release(peer);
        // locked is static, so without this reset one test's lock would carry into the next.
        FuncButtonFragment.locked = false;
    }

    @Test
    public void anActionAddedForOneTapRunsWhenTheBandButtonIsTappedAndNotificationButton3SwitchesItOff() {
        // The next line reads MainService.bandManager, so the band is connected first.
        peer = BandLink.connect(DeviceScanner.MI_BAND_2);
        MainService.bandManager.miBand2Util.enableButtonNotify();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment goes into a plain AppCompatActivity with the dark theme. commitNow makes
        // rootView available right away.
        host.setTheme(R.style.AppThemeDark);
        FuncButtonFragment fragment = new FuncButtonFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The add button starts the editor. Its intent carries the new row's id, read later with
        // -1 as the default.
        fragment.rootView.findViewById(R.id.func_button_add_action).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        FuncButtonActionEditActivity editor = Robolectric.buildActivity(FuncButtonActionEditActivity.class, edit).setup().get();
        ((ListPreference) editor.getPreferenceScreen().findPreference("action")).setValue("5");
        // Idling lets the database write finish before the row is read back.
        BandLink.idle();
        FuncButtonActionInfo row = FuncButtonActionDb.getRow(edit.getIntExtra("id", -1));
        assertEquals(1, row.tapCount);
        assertEquals(5, row.action);
        // Rebuilding the fragment from the database makes the list show the one new action.
        FuncButtonFragment.refreshFragment();
        assertEquals(1, ((ListView) fragment.rootView.findViewById(R.id.func_button_actions)).getAdapter().getCount());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so a single step up reads 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Handling is switched on here. The button-3 intent later sets the same field to 0.
        MainService.userSettings.funcButtonEnabled = 1;
        // One notify is followed by running the looper for the profile's timeInterval plus 10 ms.
        // The delayed one-tap action has then run before the volume is read.
        peer.notify(MiBand2Util.charButtonUuid, new byte[]{4});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainService.audioManager.profile.timeInterval + 10));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The ongoing notification's button 3 pauses the function button: taps then do nothing.
        Robolectric.buildService(MainService.class, new Intent(MainService.button3Action)).startCommand(0, 2);
        assertEquals(0, MainService.userSettings.funcButtonEnabled);
        peer.notify(MiBand2Util.charButtonUuid, new byte[]{4});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainService.audioManager.profile.timeInterval + 10));
        // The volume stays at 6 because the same notify no longer changes it.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backingOutOfThePlayerChooserDoesNotGiveAnotherProfileTheEarlierPick() {
        // Only the service is started. No band is connected, so peer stays null for release.
        BandLink.startService();
        String[] players = new String[2];
        for (int i = 0; i < 2; i++) {
            FuncButtonProfileSettingsActivity screen = Robolectric.buildActivity(FuncButtonProfileSettingsActivity.class,
                    new Intent().putExtra("new_profile", true)).setup().get();
            screen.getPreferenceScreen().findPreference("player_package").performClick();
            ActivityController<PlayerPackageChooseActivity> chooser = Robolectric.buildActivity(PlayerPackageChooseActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup();
            // Only the first chooser shows all apps and clicks row 1. The second chooser is closed
            // with no pick.
            if (i == 0) {
                ((android.widget.CompoundButton) chooser.get().findViewById(R.id.show_all_apps)).setChecked(true);
                ListView apps = chooser.get().findViewById(R.id.apps_list);
                apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
            }
            // Destroying the chooser is the back-out. The profile is read from the database only
            // after that.
            chooser.destroy();
            players[i] = FuncButtonProfileDb.getProfile(screen.profileInfo.id).playerPackage;
        }
        // The first profile holds a real package, and the second must still hold NO_PLAYER_PACKAGE
        // instead of the earlier pick.
        assertEquals(false, Constants.NO_PLAYER_PACKAGE.equals(players[0]));
        assertEquals(Constants.NO_PLAYER_PACKAGE, players[1]);
    }
}
