/*
 * Forwards video decoder and rendering events to a listener by posting each one as a task on the
 * given Handler, so the listener runs on that handler's thread. Each on* method captures its
 * arguments at call time and posts a task. The inline tasks read the listener field and call the
 * matching listener method. The remaining events use separate task classes that receive this
 * dispatcher.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

public final class VideoEventDispatcher {
    public final Handler handler;
    public final VideoListener listener;

    public VideoEventDispatcher(Handler handler, VideoListener listener) {
        // fails fast on a null handler
        handler.getClass();

        this.handler = handler;
        // Read by each posted inline task when it runs, not when the event is posted.
        this.listener = listener;
    }

    public final void onVideoSize(DecoderStats stats) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new VideoSizeTask(this, stats));
        }

    }

    /**
     * The name and both timing values are handed to a DecoderInitializedTask along with this
     * dispatcher.
     */
    public final void onDecoderInitialized(String name, long initializedTimestamp, long initializationDuration) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new DecoderInitializedTask(this, name, initializedTimestamp, initializationDuration));
        }

    }

    /**
     * format and evaluation are captured as final locals, so the posted task reports the values
     * given at call time.
     */
    public final void onInputFormatChanged(final TrackFormat format, final ReuseEvaluation evaluation) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new Runnable() {
                public final void run() {
                    VideoListener listener = VideoEventDispatcher.this.listener;
                    int version = RenderUtil.version;
                    listener.onInputFormatChanged(format, evaluation);
                }
            });
        }

    }

    /**
     * count and elapsed are captured at call time and delivered later on the handler's thread.
     */
    public final void onDroppedFrames(final int count, final long elapsed) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new Runnable() {
                public final void run() {
                    VideoListener listener = VideoEventDispatcher.this.listener;
                    int version = RenderUtil.version;
                    listener.onDroppedFrames(count, elapsed);
                }
            });
        }

    }

    public final void onFrameProcessed(long totalOffset, int frameCount) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new FrameProcessedTask(this, totalOffset, frameCount));
        }

    }

    /**
     * Width, height, rotation and pixel ratio are passed through to the listener unchanged.
     */
    public final void onVideoSizeChanged(final int width, final int height, final int rotation, final float pixelRatio) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new Runnable() {
                public final void run() {
                    VideoListener listener = VideoEventDispatcher.this.listener;
                    int version = RenderUtil.version;
                    listener.onVideoSizeChanged(width, height, rotation, pixelRatio);
                }
            });
        }

    }

    public final void onRenderedFirstFrame(final Surface surface) {
        if (this.handler != null) {
            final long renderTime = SystemClock.elapsedRealtime();
            this.handler.post(new Runnable() {
                public final void run() {
                    VideoListener listener = VideoEventDispatcher.this.listener;
                    int version = RenderUtil.version;
                    listener.onRenderedFirstFrame(surface);
                }
            });
        }

    }

    public final void onDecoderReleased(String name) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new DecoderReleasedTask(this, name));
        }

    }

    public final void onDecoderInputFormat(DecoderStats stats) {
        // stats.update() runs on the caller's thread before the task is posted, so the update is
        // done before the listener sees the stats.
        stats.update();
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new DecoderInputFormatTask(this, stats));
        }

    }

    public final void onVideoError(Exception error) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new VideoErrorTask(this, error));
        }

    }
}
