/*
 * Handles a message by reading its "action" entry: "pause" calls zzbv on the view, "resume" calls
 * zzbw, and any other value does nothing.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzl;

import java.util.Map;

public final class PlaybackActionHandler implements MessageHandler
{
	@Override
	public final void handle(Object gmsg, Map map) 
	{
		zzl view = (PausableAdView)gmsg;
		String action = (String)map.get("action");
		
		if ("pause".equals(action)) 
		{
			view.zzbv();
		}
		else if ("resume".equals(action))
		{
			view.zzbw();
		}
	}
}
