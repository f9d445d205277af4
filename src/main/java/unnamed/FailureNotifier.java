/*
 * Runnable that captures a VideoEventDispatcher and an Exception at construction; its run reads
 * the static RenderUtil.value.
 */
package unnamed;

public final class FailureNotifier implements Runnable {
    public final VideoEventDispatcher source;
    public final Exception error;

    @Override // java.lang.Runnable
    public final void run() {
        int value = RenderUtil.value;
    }

    public FailureNotifier(VideoEventDispatcher dispatcher, Exception exc) {
        super();
        this.source = dispatcher;
        this.error = exc;
    }
}
