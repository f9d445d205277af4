/*
 * Callback for the start, completion, cancellation and failure of a load. Each call gets the
 * result, the details and a flag, and a failure also gets a status.
 */
package unnamed;

/**
 * 一个数据操作监听器，用于监听四种事件的发生
 */
public interface LoadEventListener 
{
    void onLoadStarted(NativeResult result, LoadDetails details, boolean flag);
    void onLoadCompleted(NativeResult result, LoadDetails details, boolean flag);
    void onLoadCanceled(NativeResult result, LoadDetails details, boolean flag);
    void onLoadError(NativeResult result, LoadDetails details, boolean flag, int errorStatus);
}
