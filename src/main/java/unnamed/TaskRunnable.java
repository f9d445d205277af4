/*
 * Runnable that keeps a dispatcher and a DecoderStats and calls sync() on the stats each time it
 * runs.
 */
package unnamed;

public final class TaskRunnable implements Runnable {
    public final VideoEventDispatcher owner;
    public final DecoderStats callback;

    public TaskRunnable(VideoEventDispatcher decoderVideoRenderer, DecoderStats decoderDecoderCounters) {
        this.owner = decoderVideoRenderer;
        this.callback = decoderDecoderCounters;
    }

    @Override
    public final void run() {
        this.callback.sync();
        // Reads the static RenderUtil.level into a local after the sync call.
        int i = RenderUtil.level;
    }
}
