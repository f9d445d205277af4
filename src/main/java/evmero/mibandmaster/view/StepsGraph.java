/*
 * Empty View whose constructor only writes a debug log line tagged MBMSEC.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class StepsGraph extends View {

	public StepsGraph(Context context) {
		super(context);
		Log.d("MBMSEC", "new StepsGraph");
	}

}
