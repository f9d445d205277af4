/*
 * Opens a confirmation dialog when a row of the measurement list is tapped. It remembers the
 * list's time window so the screen can reload that same window after a deletion.
 */
package evmero.mibandmaster.heartrate;

import android.view.View;
import android.widget.AdapterView;

import evmero.mibandmaster.R;

import unnamed.CustomDialog;
import unnamed.HeartrateSample;

public class ItemClickListener implements AdapterView.OnItemClickListener {
	public final ManageHeartrateActivity activity;
	public final int start;
	public final int end;

	public ItemClickListener(ManageHeartrateActivity activity, int start, int end) {
		this.activity = activity;
		this.start = start;
		this.end = end;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes the activity's current measurements list, which is the same list
		// given to the adapter in loadMeasurements. Rows and samples therefore line up.
		final HeartrateSample measurement = activity.measurements.get(position);

		// One listener serves both buttons. It deletes only on the positive button, so the close
		// button just dismisses the dialog.
		final ConfirmDeleteListener listener = new ConfirmDeleteListener(this, measurement);
		new CustomDialog.Builder(activity)
                .setMessage(activity.getString(R.string.delete_measurement_confirm))
                .setPositiveButton(activity.getString(R.string.delete), listener)
                .setNegativeButton(activity.getString(R.string.close), listener)
                .show();
	}
}
