/*
 * Holds an ID3 chapter frame, tagged "CHAP" through the superclass, with an id, start and end
 * offsets, start and end times in milliseconds and nested frames. Instances cross process
 * boundaries as Parcelables. writeToParcel and the Parcel constructor must keep the same field
 * order, and Android rebuilds instances through CREATOR. equals compares every field, sub-frames
 * element by element, while hashCode leaves sub-frames out.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ChapterFrame extends Id3Frame
{
    public static final Parcelable.Creator<ChapterFrame> CREATOR = new ChapterFrameCreator();

    public final String chapterId;
    public final int endOffset;
    public final long endTimeMs;
    public final int startOffset;
    public final long startTimeMs;
    public final Id3Frame[] subFrames;

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if ((obj != null) && (ChapterFrame.class == obj.getClass()))
        {
            ChapterFrame other = (ChapterFrame) obj;
            return (startOffset == other.startOffset) && (endOffset == other.endOffset)
                && (startTimeMs == other.startTimeMs) && (endTimeMs == other.endTimeMs) && (RenderUtil
                .areEqual(chapterId, other.chapterId)) && (Arrays
                .equals((Object[]) subFrames, (Object[]) other.subFrames));
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Example: startOffset 10 and endOffset 20 give (527+10)*31+20 = 16667. The long times are
        // cast to int, which keeps only their low 32 bits. Leaving fields out only adds
        // collisions, so equal frames still hash equal.
        int i = (527 + startOffset) * 31 + endOffset;
        i = i * 31 + (int) startTimeMs;
        i = i * 31 + (int) endTimeMs;
        int j = 0;
        if (chapterId != null)
        {
            j = chapterId.hashCode();
        }
        return i * 31 + j;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(chapterId);
        parcel.writeInt(startOffset);
        parcel.writeInt(endOffset);
        parcel.writeLong(startTimeMs);
        parcel.writeLong(endTimeMs);
        // The count is written before the frames so the reader knows how many to read back.
        parcel.writeInt(subFrames.length);
        Id3Frame[] frames = subFrames;
        int frameCount = frames.length;
        for (int index = 0; index < frameCount; ++index)
        {
            parcel.writeParcelable(frames[index], 0);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public ChapterFrame(Parcel in)
    {
        super("CHAP");
        // Reads string, two ints, two longs, a count, then the frames, which mirrors writeToParcel
        // exactly.
        String id = in.readString();
        int sdkInt = RenderUtil.SDK_INT;
        chapterId = id;
        startOffset = in.readInt();
        endOffset = in.readInt();
        startTimeMs = in.readLong();
        endTimeMs = in.readLong();
        int subFramesLength = in.readInt();
        subFrames = new Id3Frame[subFramesLength];
        for (int subFrameIndex = 0; subFrameIndex < subFramesLength; ++subFrameIndex)
        {
            // Id3Frame's class loader is used to resolve the concrete class of each nested frame.
            subFrames[subFrameIndex] = in.readParcelable(Id3Frame.class.getClassLoader());
        }
    }

    public ChapterFrame(String chapterId, int startOffset, int endOffset, long startTimeMs,
                        long endTimeMs, Id3Frame[] subFrames)
    {
        super("CHAP");
        this.chapterId = chapterId;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        // The array is kept as passed, so later changes the caller makes to it show in this frame.
        this.subFrames = subFrames;
    }
}
