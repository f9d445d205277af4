/*
 * Checks that ConnectionDebugPopup numbers the band-link log lines logged while it is open,
 * starting at 1, and leaves out an earlier line.
 */
package evmero.mibandmaster;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BtErrorReporter;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDebugPopupTest {
    @Test
    public void theBandLinkLogIsNumberedInThePopup() {
        // Logged before the popup exists, so it must not appear in the numbered log.
        BtErrorReporter.log("before the popup");
        ShadowLooper.idleMainLooper();
        ConnectionDebugPopup popup = Robolectric.buildActivity(ConnectionDebugPopup.class).setup().get();
        BtErrorReporter.log("Connect");
        BtErrorReporter.log("Auth knock");
        // Lets the log updates posted to the main looper reach the view.
        ShadowLooper.idleMainLooper();

        TextView log = popup.findViewById(R.id.debug_log);
        assertEquals("1. Connect\n2. Auth knock\n", log.getText().toString());
        assertEquals(popup.getString(R.string.connection_debug), popup.getTitle());
    }
}
