/*
 * Keeps a process-wide sample of the latest display frame time, taken on a dedicated
 * HandlerThread. Callers on any thread send messages to register or unregister. The handler thread
 * keeps a reference count and holds a Choreographer frame callback only while that count is
 * positive. The callback stores each frame time in a volatile field for other threads to read,
 * then reposts itself 500 ms later.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Choreographer;

public final class FrameReleaseChoreographer implements Choreographer.FrameCallback, Handler.Callback {
    public static final FrameReleaseChoreographer INSTANCE = new FrameReleaseChoreographer();
    public final Handler handler;
    public final HandlerThread thread;
    public Choreographer choreographer;
    public int referenceCount;
    /**
     * Volatile because it is written on the handler thread and read from others; it returns to
     * this initial value when the last user unregisters.
     */
    public volatile long lastFrameTimeNanos = -9223372036854775807L;

    public FrameReleaseChoreographer() {
        HandlerThread handlerThread = new HandlerThread("ExoPlayer:FrameReleaseChoreographer");
        this.thread = handlerThread;
        handlerThread.start();
        Handler handler = RenderUtil.createHandler(handlerThread.getLooper(), this);
        this.handler = handler;
        // Message 0 is queued first, so the Choreographer exists before any register or unregister
        // message is handled. Choreographer.getInstance binds to the calling thread's Looper,
        // which is why it runs on the handler thread.
        handler.sendEmptyMessage(0);
    }

    public static FrameReleaseChoreographer getInstance() {
        return INSTANCE;
    }

    public final void registerFrameCallback() {
        this.handler.sendEmptyMessage(1);
    }

    public final void unregisterFrameCallback() {
        this.handler.sendEmptyMessage(2);
    }

    @Override // android.view.Choreographer.FrameCallback
    public final void doFrame(long frameTimeNanos) {
        this.lastFrameTimeNanos = frameTimeNanos;
        Choreographer choreographer = this.choreographer;
        choreographer.getClass();
        // The 500 ms delay refreshes the timestamp about twice a second instead of on every frame.
        choreographer.postFrameCallbackDelayed(this, 500L);
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        int i = message.what;
        if (i == 0) {
            this.choreographer = Choreographer.getInstance();
            return true;
        } else if (i != 1) {
            if (i != 2) {
                return false;
            }
            int i2 = this.referenceCount - 1;
            this.referenceCount = i2;
            if (i2 == 0) {
                Choreographer choreographer = this.choreographer;
                choreographer.getClass();
                choreographer.removeFrameCallback(this);
                this.lastFrameTimeNanos = -9223372036854775807L;
            }
            return true;
        } else {
            int i3 = this.referenceCount + 1;
            this.referenceCount = i3;
            // Only the step from 0 to 1 posts the callback, and only the step back to 0 removes
            // it, so nested registrations share one callback.
            if (i3 == 1) {
                Choreographer choreographer2 = this.choreographer;
                choreographer2.getClass();
                choreographer2.postFrameCallback(this);
            }
            return true;
        }
    }
}
