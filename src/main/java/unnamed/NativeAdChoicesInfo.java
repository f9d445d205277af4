/*
 * Adapts a RemoteAdChoices object to the NativeAd.AdChoicesInfo API by reading its text and images
 * once, in the constructor. After that the getters return the stored values and make no further
 * remote calls. A RemoteException while reading the text is logged and leaves empty text. A
 * RemoteException while reading images is logged and keeps the images collected before the
 * failure.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a {@link RemoteAdChoices} object.
 */
public final class NativeAdChoicesInfo extends NativeAd.AdChoicesInfo {
    public final List<NativeAd.Image> images;
    public String text;

    public NativeAdChoicesInfo(RemoteAdChoices source) {
        images = new ArrayList<>();
        try {
            text = source.fetchText();
        } catch (RemoteException e) {
            AdLog.logThrowable("", e);
            text = "";
        }
        try {
            // Only items that are IBinder instances and that asRemoteImage turns into a non-null
            // image are kept, each wrapped in a NativeImageAdapter; all other items are skipped
            // silently.
            for (Object item : source.fetchImages()) {
                RemoteImage image = item instanceof IBinder ? RemoteImageStub.asRemoteImage((IBinder) item) : null;
                if (image != null) {
                    images.add(new NativeImageAdapter(image));
                }
            }
        } catch (RemoteException e) {
            AdLog.logThrowable("", e);
        }
    }

    @Override
    public final List<NativeAd.Image> getImages() {
        // Returns the stored list itself, which may be empty.
        return images;
    }

    @Override
    public final CharSequence getText() {
        return text;
    }
}
