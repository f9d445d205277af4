/*
 * Carries a view and a map of weakly held views across a parcel as Binder wrappers. The
 * constructor unwraps two incoming binders back into those objects. writeToParcel wraps each
 * object again and writes them as fields 1 and 2 inside a size header.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ViewMapParcelable extends ParcelableBase {
    public static final Parcelable.Creator<ViewMapParcelable> CREATOR = new ViewMapParcelableCreator();
    public final View view;
    public final Map<String, WeakReference<View>> viewMap;

    public ViewMapParcelable(IBinder view, IBinder hashMap) {
        this.view = (View)WrapperUtil.unwrap(AdObject.Stub.asInterface(view));
        this.viewMap = (Map)WrapperUtil.unwrap(AdObject.Stub.asInterface(hashMap));
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // beginHeader returns the start position that finishHeader needs to close the block, so
        // these two calls must surround every field write.
        int start = ParcelWriter.beginHeader(out);
        ParcelWriter.writeBinder(out, 1, WrapperUtil.wrap(this.view).asBinder(), false);
        ParcelWriter.writeBinder(out, 2, WrapperUtil.wrap(this.viewMap).asBinder(), false);
        ParcelWriter.finishHeader(out, start);
    }
}
