package unnamed;

/**
 * Exponential Golomb bit reader.
 */
public final class ExpGolombBitReader {
    public int bytePos;
    public int bitPos;
    public int limit;
    public byte[] data;

    public ExpGolombBitReader(byte[] data, int leadingBytes, int totalLength) {
        setData(data, leadingBytes, totalLength);
    }

    /**
     * Resets the data to be read.
     *
     * @param data         The data to be read.
     * @param leadingBytes The number of leading additional bytes to be skipped.
     * @param totalLength  The total number of data bytes available for reading.
     */
    public final void setData(byte[] data, int leadingBytes, int totalLength) {
        this.data = data;
        bytePos = leadingBytes;
        limit = totalLength;
        bitPos = 0;
        ensureInBounds();
    }

    /**
     * Skips the following bit.
     */
    public final void skipBit() {
        if (++bitPos == 8) {
            bitPos = 0;
            bytePos += (true == isEmulationPrevention(bytePos + 1)) ? 2 : 1;
        }
        ensureInBounds();
    }

    /**
     * Skips the following {@code count} bits.
     *
     * @param count The number of bits to skip.
     */
    public final void skipBits(int count) {
        int oldBytePos = bytePos;
        bytePos += count / 8;
        bitPos += count - (count / 8) * 8;
        if (bitPos > 7) {
            ++bytePos;
            bitPos -= 8;
        }
        for (int i = oldBytePos + 1; i <= bytePos; ++i) {
            // Skip the byte if this is an "emulation prevention byte".
            if (isEmulationPrevention(i)) {
                // Jump two bytes.
                ++bytePos;
                i += 2;
            }
        }
        ensureInBounds();
    }

    /**
     * Reads 1 bit.
     *
     * @return {@code true} if the bit is set, {@code false} otherwise.
     */
    public final boolean readBit() {
        boolean returnValue = (data[bytePos] & (0x80 >> bitPos)) != 0; // True if bit == 1
        skipBit();
        return returnValue;
    }

    /**
     * Reads {@code numBits} bits.
     *
     * @param numBits The number of bits to read (maximum 32).
     * @return The bits stored in an integer, starting with the least significant bit.
     */
    public final int readBits(int numBits) {
        int returnValue = 0;

        bitPos += numBits;
        int tmpBitPos;
        while ((tmpBitPos = bitPos) > 8) {
            bitPos -= 8;
            int tmpByte = data[bytePos] & 0xFF;
            returnValue |= tmpByte << bitPos;
            //Skip the byte if this is an "emulation prevention byte".
            bytePos += (true == isEmulationPrevention(bytePos + 1)) ? 2 : 1;
        }
        int tmpByte = data[bytePos] & 0xFF;
        // Create a mask for the remaining bits to read.
        // numBits     1   2    3     4
        // mask     0x01 0x03 0x07  0x0F  etc
        int mask = (-1) >>> (Integer.SIZE - numBits);
        returnValue = (returnValue | (tmpByte >> 8 - tmpBitPos)) & mask;
        if (tmpBitPos == 8) {
            bitPos = 0;
            bytePos += (true == isEmulationPrevention(bytePos + 1)) ? 2 : 1;
        }

        ensureInBounds();
        return returnValue;
    }

    // Methods for reading exponential golomb numbers

    /**
     * Reads the next value as an Exp-Golomb coded unsigned integer.
     *
     * @return The value of the parsed Exp-Golomb coded unsigned integer.
     */
    public final int readUnsignedExpGolomb() {
        return readExpGolombCode();
    }

    /**
     * Reads the next value as an Exp-Golomb coded signed integer.
     *
     * @return The value of the parsed Exp-Golomb coded signed integer.
     */
    public final int readSignedExpGolomb() {

        int codeNum = readExpGolombCode();
        // +1 is for rounding up if odd: 0 -> 0, 1 -> 1, 2 -> 1 , 3 -> 2, 4 -> 2
        int magnitude = (codeNum + 1) / 2;
        // Odd codeNum gives a positive result, even codeNum a negative one
        return ((codeNum % 2 == 0) ? -1 : 1) * magnitude;
    }

    /*
     * Exp-Golomb bit strings and their codeNum ranges:
     *
     *      bit string form   | range of codeNum
     *      ------------------------------------
     *      1                   0
     *      0 1 x_0             1..2
     *      0 0 1 x_1 x_0       3..6
     *      0 0 0 1 x_2 x_1 x_0 7..14
     *      ...                 ...
     */
    public final int readExpGolombCode() {

        int leadingZeros = 0;
        while (!readBit()) {
            ++leadingZeros;
        }

        // codeNum = 2^leadingZeros - 1 + the next leadingZeros bits
        int codeNum = (1 << leadingZeros) - 1 + (leadingZeros > 0 ? readBits(leadingZeros) : 0);

        return codeNum;
    }



    /**
     * Returns whether the byte at {@code offsetIndex} is an "emulation prevention byte", that is a
     * 0x03 byte preceded by two zero bytes and within the limit.
     */
    public final boolean isEmulationPrevention(int offsetIndex) {
        return offsetIndex >= 2
                && offsetIndex < limit
                && data[offsetIndex] == 3
                && data[offsetIndex - 2] == 0
                && data[offsetIndex - 1] == 0;
    }

    /**
     * Asserts that the current {@link #bytePos} and {@link #bitPos} is valid and within the
     * boundaries.
     */
    public final void ensureInBounds() {
        Preconditions.checkState(
                bytePos >= 0
                        && (bytePos < limit || (bytePos == limit && bitPos == 0)));
    }
}
