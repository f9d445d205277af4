package unnamed;

/**
 * Declares a buffer header that can be set and read back, plus an offset.
 */
public interface BufferSource {
    void setHeader(BufferHeader header);

    long getOffset();

    BufferHeader getHeader();
}
