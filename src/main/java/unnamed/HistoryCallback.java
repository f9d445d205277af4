package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives the chunks of the scale's stored measurements (WeightUtil.getWeightData). Each chunk is
 * parsed into readings; clearing isDone keeps the reader waiting for the next chunk.
 */
public class HistoryCallback implements BandDataListener
{
	public final WeightUtil weightUtil;
	public final AtomicBoolean isDone;
	public final ArrayList<SyncUtils> weightData;

	public HistoryCallback(WeightUtil weightUtil, AtomicBoolean isDone, ArrayList<SyncUtils> weightData)
	{
		this.weightUtil = weightUtil;
		this.isDone = isDone;
		this.weightData = weightData;
	}

	@Override
	public void onDataReceived(byte[] data)
	{
		weightData.addAll(weightUtil.parseWeightDataArray(data, true));
		isDone.set(false);
		AppUtils.notifyLock(weightUtil.charHistory);
	}
}
