/*
 * Builds a StepsGraph in a context themed with the app's dark transparent style and checks that it
 * logs its creation under the MBMSEC tag and that its context resolves the theme's moduleSteps
 * attribute and the app's string resources.
 */
package evmero.mibandmaster.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import evmero.mibandmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StepsGraphTest {
    @Test
    public void builtInTheAppThemeItLogsAndSeesTheProjectsResources() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppThemeDark_Transparent);

        StepsGraph graph = new StepsGraph(context);

        assertTrue(ShadowLog.getLogsForTag("MBMSEC").stream().anyMatch(item -> item.msg.equals("new StepsGraph")));
        TypedValue value = new TypedValue();
        assertTrue(graph.getContext().getTheme().resolveAttribute(R.attr.moduleSteps, value, true));
        // With reference resolution on, value.data holds the final color, compared with the
        // moduleSteps color resource.
        assertEquals(context.getColor(R.color.moduleSteps), value.data);
        assertEquals("Band Master", graph.getResources().getString(R.string.app_name));
    }
}
