/*
 * A Parcelable that pairs a name with a Bundle. writeToParcel writes them as fields 1 and 2 inside
 * a header, and CREATOR rebuilds instances.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class TokenBundle extends ParcelableBase
{
    public static final Parcelable.Creator<TokenBundle> CREATOR = new TokenBundleCreator();
    public final Bundle extras;
    public final String name;

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // beginHeader returns a position that finishHeader needs, so every field must be written
        // between these two calls.
        int headerStart = ParcelWriter.beginHeader(dest);
        ParcelWriter.writeString(dest, 1, name, false);
        ParcelWriter.writeBundle(dest, 2, extras, false);
        ParcelWriter.finishHeader(dest, headerStart);
    }

    public TokenBundle(String name, Bundle extras)
    {
        this.name = name;
        this.extras = extras;
    }
}
