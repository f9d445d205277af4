/*
 * Completion consumer that, given an object, logs that the javascript session is ending and calls
 * endSession on it.
 */
package unnamed;

import com.google.android.gms.ads.internal.util.zze;

/**
 * 结束 javascript 会话的回调对象
 */
public final class JsSessionEndHandler implements CompletionConsumer
{
	
	public JsSessionEndHandler(FutureHolder future) 
	{
		super();
	}
	  
	@Override
	public final void accept(Object obj) 
	{
		EventSubscriber es = (EventSubscriber)obj;
	    zze.zza("Ending javascript session.");
	    ((ErrorStatus) es).endSession();
	}
  
	
}
