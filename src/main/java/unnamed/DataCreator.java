/*
 * Parcelable creator that rebuilds DataParcel objects from a Parcel and allocates DataParcel
 * arrays of the requested length.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class DataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel object) {
        return new DataParcel(object, null);
    }

    @Override
    public final Object[] newArray(int byteData) {
        return new DataParcel[byteData];
    }
}
