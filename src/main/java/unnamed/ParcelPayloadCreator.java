/*
 * Parcelable creator for ParcelPayload: builds one from a Parcel and makes ParcelPayload arrays of
 * the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelPayloadCreator implements Parcelable.Creator
{
    @Override
    public final Object[] newArray(int i)
    {
        return new ParcelPayload[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new ParcelPayload(parcel);
    }
}
