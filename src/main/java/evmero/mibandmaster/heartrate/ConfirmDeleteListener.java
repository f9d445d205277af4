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
	public void onClick(DialogInterface dialog, int i) {
		// -1, -2 and -3 are the DialogInterface codes for the positive, negative and neutral
		// buttons.
		switch (i) {
		case -1: // positive
			// Deletes by timestamp, then reloads the same window so the list drops the row.
			HeartrateRepository.deleteMeasurement(measurement.timestamp);
			owner.activity.loadMeasurements(owner.start, owner.end);
			break;
		case -2: // negative
			break;
		case -3: // neutral
			break;
		default:
			// do nothing
		}
	}
}
