/*
 * Asks for nothing itself but reacts to the delete-confirmation dialog: the positive button
 * deletes the chosen sample and reloads the owning list window, and every other button leaves the
 * data alone.
 */
package evmero.mibandmaster.heartrate;

import android.content.DialogInterface;

import unnamed.HeartrateRepository;
import unnamed.HeartrateSample;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	public final ItemClickListener owner;
	public final HeartrateSample measurement;

	public ConfirmDeleteListener(ItemClickListener owner, HeartrateSample measurement) {
		this.owner = owner;
		this.measurement = measurement;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Deletion is keyed by the sample's timestamp. The reload then reuses the owner's
			// start and end, so the list rebuilds over the same window without the deleted row.
			HeartrateRepository.deleteMeasurement(measurement.timestamp);
			owner.activity.loadMeasurements(owner.start, owner.end);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			break;
		default:
			// do nothing
		}
	}
}
