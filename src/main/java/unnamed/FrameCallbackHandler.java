/*
 * Receives frame-rendered notifications from a codec adapter and passes each presentation time to
 * the owning renderer. Below SDK 30 the time is packed into a message placed at the front of the
 * handler's queue and unpacked in handleMessage. On SDK 30 and up, dispatchFrame is called
 * directly on the calling thread. dispatchFrame drops calls once the owner's frameHandler is
 * another object, treats Long.MAX_VALUE as end of stream, and hands a RendererException to the
 * owner's error handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards frame-rendered callbacks from the codec adapter to the owning renderer.
 */
public final class FrameCallbackHandler implements Handler.Callback, FrameListener {

    public final VideoRenderer owner;
    public final Handler handler;

    public FrameCallbackHandler(VideoRenderer owner, MediaCodecAdapter codec, byte[] key) {
        this.owner = owner;
        handler = RenderUtil.createHandler(this);
        // Registration happens in the constructor with this object's own handler, so callbacks can
        // arrive as soon as it is built; the key argument is not read.
        codec.setOnFrameRenderedListener(this, handler);
    }

    @Override
    public final void onFrameAvailable(MediaCodecAdapter codec, long presentationTimeUs, long releaseTimeNs) {
        if (RenderUtil.sdkInt < 30) {
            // The 64-bit timestamp is split across arg1 and arg2.
            Message message = Message.obtain(handler, 0, (int) (presentationTimeUs >> 32), (int) presentationTimeUs);
            handler.sendMessageAtFrontOfQueue(message);
        } else {
            dispatchFrame(presentationTimeUs);
        }
    }

    public final void dispatchFrame(long presentationTimeUs) {
        if (this != owner.frameHandler) {
            // Ignore callbacks for a handler that is no longer current.
            return;
        }

        if (presentationTimeUs == Long.MAX_VALUE) {
            VideoRenderer.handleEndOfStream(owner);
            return;
        }

        try {
            owner.renderFrame(presentationTimeUs);
        } catch (RendererException error) {
            VideoRenderer.handleRendererError(owner, error);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what != 0)
            return false;

        // arg1 holds the high 32 bits and arg2 the low 32 bits, as packed in onFrameAvailable.
        dispatchFrame(RenderUtil.toLong(msg.arg1, msg.arg2));
        return true;
    }

}
