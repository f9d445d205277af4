/*
 * Value object for an ID3 MLLT frame: three reference spacings (MPEG frames, bytes, milliseconds)
 * plus two arrays of per-reference deviations. equals and hashCode compare the arrays by content.
 * The frame is a Parcelable, and the Parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class MpegLocationLookupTableFrame extends Id3Frame {
    public static final Parcelable.Creator<MpegLocationLookupTableFrame> CREATOR = new MpegLocationLookupTableFrameCreator();
    public final int mpegFramesBetweenReference;
    public final int bytesBetweenReference;
    public final int millisecondsBetweenReference;
    /**
     * Arrays are kept by reference, not copied, so a caller who later changes them also changes
     * what equals and hashCode return.
     */
    public final int[] bytesDeviations;
    public final int[] millisecondsDeviations;

    public MpegLocationLookupTableFrame(int mpegFramesBetweenReference, int bytesBetweenReference, int millisecondsBetweenReference, int[] bytesDeviations, int[] millisecondsDeviations) {
        super("MLLT");
        this.mpegFramesBetweenReference = mpegFramesBetweenReference;
        this.bytesBetweenReference = bytesBetweenReference;
        this.millisecondsBetweenReference = millisecondsBetweenReference;
        this.bytesDeviations = bytesDeviations;
        this.millisecondsDeviations = millisecondsDeviations;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Only another MpegLocationLookupTableFrame can be equal. Arrays must match element by
        // element, so two distinct arrays holding the same values compare equal.
        if (other != null && MpegLocationLookupTableFrame.class == other.getClass()) {
            MpegLocationLookupTableFrame mpegLocationLookupTableFrame = (MpegLocationLookupTableFrame) other;
            return this.mpegFramesBetweenReference == mpegLocationLookupTableFrame.mpegFramesBetweenReference && this.bytesBetweenReference == mpegLocationLookupTableFrame.bytesBetweenReference && this.millisecondsBetweenReference == mpegLocationLookupTableFrame.millisecondsBetweenReference && Arrays.equals(this.bytesDeviations, mpegLocationLookupTableFrame.bytesDeviations) && Arrays.equals(this.millisecondsDeviations, mpegLocationLookupTableFrame.millisecondsDeviations);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The usual 31-multiplier fold from a seed of 17: 17 × 31 = 527 is added to the first
        // field. Arrays.hashCode agrees with the Arrays.equals used above.
        return ((((((((this.mpegFramesBetweenReference + 527) * 31) + this.bytesBetweenReference) * 31) + this.millisecondsBetweenReference) * 31) + Arrays.hashCode(this.bytesDeviations)) * 31) + Arrays.hashCode(this.millisecondsDeviations);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The order of three ints, then two int arrays, must match the Parcel constructor exactly;
        // swapping any two writes would put values in the wrong fields on reading.
        parcel.writeInt(this.mpegFramesBetweenReference);
        parcel.writeInt(this.bytesBetweenReference);
        parcel.writeInt(this.millisecondsBetweenReference);
        parcel.writeIntArray(this.bytesDeviations);
        parcel.writeIntArray(this.millisecondsDeviations);
    }

    public MpegLocationLookupTableFrame(Parcel parcel) {
        super("MLLT");
        this.mpegFramesBetweenReference = parcel.readInt();
        this.bytesBetweenReference = parcel.readInt();
        this.millisecondsBetweenReference = parcel.readInt();
        // Parcel.createIntArray gives null when a null array was written.
        this.bytesDeviations = RenderUtil.castNonNull(parcel.createIntArray());
        this.millisecondsDeviations = RenderUtil.castNonNull(parcel.createIntArray());
    }
}
