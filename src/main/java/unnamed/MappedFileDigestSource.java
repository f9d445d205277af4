/*
 * Feeds a slice of a file channel into message digests by memory-mapping it read-only; getSize
 * reports the slice length.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public final class MappedFileDigestSource implements DigestSource {
    public final FileChannel channel;
    public final long offset;
    public final long length;

    public MappedFileDigestSource(FileChannel channel, long offset, long length) {
        this.channel = channel;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final long getSize() {
        return this.length;
    }

    @Override
    public final void updateDigests(MessageDigest[] digests, long offset, int count) throws IOException {
        // The offset passed in is relative to the slice: with 100 stored here and 50 passed,
        // mapping starts at file byte 150.
        final var buffer = this.channel.map(FileChannel.MapMode.READ_ONLY, this.offset + offset, count);
        buffer.load();
        for (var digest : digests) {
            ((Buffer) buffer).position(0);
            digest.update(buffer);
        }
    }
}
