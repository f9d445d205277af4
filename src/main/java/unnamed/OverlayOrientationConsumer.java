/*
 * Holds an int. On accept, it casts the given object to zzo and passes that int to its zzbD
 * method.
 */
package unnamed;

import com.google.android.gms.ads.internal.overlay.zzo;

public final class OverlayOrientationConsumer implements Consumer2 {
    public final int value;

    public OverlayOrientationConsumer(int value) {
        this.value = value;
    }

    @Override // unnamed.Consumer2
    public final void accept(Object obj) {
        ((zzo) obj).zzbD(this.value);
    }
}
