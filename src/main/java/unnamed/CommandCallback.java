package unnamed;

/**
 * Receives the scale's answer to a command written to the history characteristic
 * (WeightUtil.sendCommand): keeps it in responseData and wakes the waiting writer.
 */
public class CommandCallback implements BandDataListener
{
	public final WeightUtil weightUtil;

	public CommandCallback(WeightUtil weightUtil)
	{
		this.weightUtil = weightUtil;
	}

	@Override
	public void onDataReceived(byte[] data)
	{
		weightUtil.responseData = data;
		AppUtils.notifyLock(weightUtil.charHistory);
	}
}
