/*
 * Turns a load failure into an exception on a SettableResult. reportError and onErrorCode check
 * and set the reported flag under the object lock, so only the first of them dispatches. onError
 * sets the flag and dispatches without checking it. finish completes the result with null.
 */
package unnamed;

/**
 * 收集并报告加载过程中发生错误的类
 */
public final class LoadErrorReporter implements ErrorReportSink 
{

    public final ErrorMessages errorMapper;
    public final RequestState sink;
    public final SettableResult queue;
    
    public boolean reported;

    public LoadErrorReporter(ErrorMessages errorMapper, RequestState sink, SettableResult queue) 
    {
        this.errorMapper       = errorMapper;
        this.sink       	   = sink;
        this.queue             = queue;
        this.reported          = false;
    }

    @Override
    public final synchronized void reportError(int errorCode, String message) 
    {
        if (reported) 
        {
            return;
        }
        reported = true;
        if (message == null) 
        {
            // A null message is replaced by the text ErrorMessages gives for this code and the
            // request details.
            message = ErrorMessages.messageFor(sink.details, errorCode);
        }
        dispatch(new AdErrorParcel(errorCode, message, "undefined", null, null));
    }
    
    public final void dispatch(AdErrorParcel error) 
    {	
        Flag<Boolean> cond = Flags.RAISE_ERROR_PRIORITY;
        boolean inView = FlagStore.getInstance().getValue(cond).booleanValue();
        // The error carries priority 3 when the RAISE_ERROR_PRIORITY flag reads true, and 1
        // otherwise.
        int priority = (true == inView) ? 3 : 1;
    	queue.setException(new AdLoadError(priority, error));
    }

	@Override
	public final synchronized void onError(AdErrorParcel error) 
	{
		reported = true;
		dispatch(error);
	}

	@Override
	public final synchronized void finish() 
	{
		queue.set(null);
	}

	@Override
	public final synchronized void onErrorCode(int errorCode) 
	{
		if (reported) 
		{
            return;
        }
		reported = true;
		String message = ErrorMessages.messageFor(sink.details, errorCode);
		dispatch(new AdErrorParcel(errorCode, message, "undefined", null, null));
	}

}
