/*
 * Reads bytes from an Android content URI through an AssetFileDescriptor, driven by open, then
 * read, then close. open resolves the descriptor, skips to the requested position and works out
 * how many bytes may be read. read serves chunks from the FileInputStream that open created and
 * counts them down in bytesRemaining. close releases the stream and the descriptor. The opened
 * flag pairs the transferStarted reported in open with one transferEnded in close, and -1 in
 * bytesRemaining means the length is not known.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class ContentUriDataSource extends BaseDataSource {
    public final ContentResolver contentResolver;
    public Uri uri;
    public AssetFileDescriptor assetFileDescriptor;
    public FileInputStream fileInputStream;
    /**
     * Bytes still allowed to be read. read returns -1 once this reaches 0, and the value -1 means
     * unbounded, so no count is kept.
     */
    public long bytesRemaining;
    /**
     * True only between an open that passed every check and the next close.
     */
    public boolean opened;

    public ContentUriDataSource(Context context) {
        super(false);
        contentResolver = context.getContentResolver();
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final long open(DataSpec dataSpec) throws ContentDataSourceException {
        try {
            Uri uri = dataSpec.uri;
            // Stored before anything can fail, so getUri reports the URI even after a failed open;
            // close clears it.
            this.uri = uri;
            transferInitializing(dataSpec);
            AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
            this.assetFileDescriptor = assetFileDescriptor;
            // A null descriptor becomes a FileNotFoundException, which the catch below wraps like
            // any other I/O failure.
            if (assetFileDescriptor == null) {
                String uriText = String.valueOf(uri);
                StringBuilder sb = new StringBuilder(uriText.length() + 36);
                sb.append("Could not open file descriptor for: ");
                sb.append(uriText);
                throw new FileNotFoundException(sb.toString());
            }
            long length = assetFileDescriptor.getLength();
            FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
            FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
            this.fileInputStream = fileInputStream;
            // A known length smaller than the requested position means the start lies past the
            // end, so the open fails. An unknown length (-1) lets the skip decide.
            if (length == -1 || dataSpec.position <= length) {
                long startOffset = assetFileDescriptor.getStartOffset();
                // The descriptor may cover a slice of a larger file that begins at startOffset, so
                // the skip is measured from the file start and the offset is taken back off. For
                // example, startOffset 100 and position 50 ask for 150 bytes, and a full skip
                // gives 150 - 100 = 50, which passes the check below.
                long skip = fileInputStream.skip(dataSpec.position + startOffset) - startOffset;
                if (skip == dataSpec.position) {
                    if (length == -1) {
                        // unknown length: take what is left in the channel, -1 when the channel size is unknown
                        FileChannel channel = fileInputStream.getChannel();
                        long size = channel.size();
                        if (size == 0) {
                            this.bytesRemaining = -1;
                        } else {
                            long position = size - channel.position();
                            this.bytesRemaining = position;
                            if (position < 0) {
                                throw new DataSourceException(0);
                            }
                        }
                    } else {
                        // For example, a length of 1000 with position 200 leaves 800 bytes.
                        long remaining = length - skip;
                        this.bytesRemaining = remaining;
                        if (remaining < 0) {
                            throw new DataSourceException(0);
                        }
                    }
                    long requestedLength = dataSpec.length;
                    // A requested length caps the count. With 800 bytes left and a request of 300
                    // the limit becomes 300, and an unknown count takes the request as it is.
                    if (requestedLength != -1) {
                        long current = this.bytesRemaining;
                        this.bytesRemaining = current == -1 ? requestedLength : Math.min(current, requestedLength);
                    }
                    this.opened = true;
                    // transferInitializing was reported before the descriptor was opened;
                    // transferStarted follows only once the range is known.
                    transferStarted(dataSpec);
                    long resultLength = dataSpec.length;
                    // Returns the requested length if one was given, otherwise the computed count,
                    // which is -1 when neither is known.
                    return resultLength != -1 ? resultLength : this.bytesRemaining;
                }
                // Reached when the skip stopped short of the requested position.
                throw new DataSourceException(0);
            }
            throw new DataSourceException(0);
        } catch (IOException e) {
            throw new ContentDataSourceException(e);
        }
    }

    @Override
    public final void close() throws ContentDataSourceException {
        this.uri = null;
        // The stream is closed before the descriptor it was built from. The nested finally blocks
        // null both fields and end the transfer even when a close throws.
        try {
            FileInputStream fileInputStream = this.fileInputStream;
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        } catch (IOException e) {
            throw new ContentDataSourceException(e);
        } finally {
            this.fileInputStream = null;
            try {
                AssetFileDescriptor assetFileDescriptor = this.assetFileDescriptor;
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
            } catch (IOException e) {
                throw new ContentDataSourceException(e);
            } finally {
                this.assetFileDescriptor = null;
                // Guarded so transferEnded is reported once per successful open, and not on a
                // close after a failed open.
                if (this.opened) {
                    this.opened = false;
                    transferEnded();
                }
            }
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws ContentDataSourceException {
        // A zero-length request returns 0 before the end-of-data check, so it never reports end of
        // input.
        if (length == 0) {
            return 0;
        }
        long remaining = this.bytesRemaining;
        // The counted range is used up, so end of input is reported without touching the stream.
        if (remaining == 0) {
            return -1;
        }
        int read;
        try {
            if (remaining != -1) {
                // Clamps the chunk to what is left: with 5 bytes remaining, a request for 8192
                // reads at most 5. The cast cannot overflow because the minimum is never larger
                // than the int length.
                length = (int) Math.min(remaining, (long) length);
            }
            FileInputStream fileInputStream = this.fileInputStream;
            int sdkInt = PlatformUtil.SDK_INT;
            read = fileInputStream.read(buffer, offset, length);
        } catch (IOException e) {
            throw new ContentDataSourceException(e);
        }
        // End of stream leaves bytesRemaining as it is and reports nothing to the base class.
        if (read == -1) {
            return -1;
        }
        long left = this.bytesRemaining;
        // An unknown count (-1) is never decremented, so reads go on until the stream itself ends.
        if (left != -1) {
            this.bytesRemaining = left - ((long) read);
        }
        bytesTransferred(read);
        return read;
    }
}
