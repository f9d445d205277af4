/*
 * Decoder exception holding a cause and codec info. The constructor reads a non-null Surface's
 * identity hash and validity without storing either.
 */
package unnamed;

import android.view.Surface;

public final class SurfaceDecodeException extends DecoderException {
    public SurfaceDecodeException(Throwable cause, CodecInfo codecInfo, Surface surface) {
        super(cause, codecInfo);

        if (surface != null) {
            System.identityHashCode(surface);
            surface.isValid();
        }
    }
}
