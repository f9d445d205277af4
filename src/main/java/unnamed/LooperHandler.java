/*
 * Android Handler subclass whose two constructors pass the Looper, and optional callback, straight
 * to Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {
    public LooperHandler(final Looper looper) {
        super(looper);
    }

    public LooperHandler(final Looper looper, final Handler.Callback callback) {
        super(looper, callback);
    }
}
