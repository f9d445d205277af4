package unnamed;

import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One history sync with the scale: asks how many readings it stored since the last sync, reads
 * them (which also marks the new sync time), stores each for the profile its weight fits, and hands
 * the new records to WeightUtil.processNewWeightData. done runs at the end.
 */
public class SyncRunnable implements Runnable
{
	public final WeightApi weightApi;
	public final Runnable done;

	public SyncRunnable(WeightApi weightApi, Runnable done)
	{
		this.weightApi = weightApi;
		this.done = done;
	}

	@Override
	public void run()
	{
		weightApi.syncInProgress = true;
		WeightUtil weightUtil = weightApi.weightSyncer;

		int count = weightUtil.getWeightDataSize(MainService.userSettings.weightLastSyncTime);
		Log.d("MBM", "WeightApi.SyncRunnable count=" + count);
		if (count > 0)
		{
			int syncTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
			ArrayList<SyncUtils> weightData = weightUtil.getWeightData(syncTime, count);
			if (weightData != null && weightData.size() > 0)
			{
				ArrayList<WeightRecord> records = new ArrayList<>();
				for (SyncUtils data : weightData)
				{
					WeightRecord record = WeightDatabase.addMeasurement(data, WeightUtil.findProfileByWeight(data.weight));
					if (record != null) records.add(record);
				}
				WeightUtil.processNewWeightData(records);
			}
		}

		if (done != null) done.run();
	}
}
