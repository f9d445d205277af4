/*
 * Codec filter that scores 1 for codecs whose name starts with the prefix in the check and 0
 * otherwise, shared through FILTER; the argument must be a CodecInfo or the cast throws.
 */
package unnamed;

public final class SoftwareCodecFilter implements CodecFilter {
    public static final CodecFilter FILTER = new SoftwareCodecFilter();

    @Override
    public final int accepts(Object o) {
        CodecInfo codecInfo = (CodecInfo) o;
        int version = CodecConstants.version;
        return codecInfo.name.startsWith("OMX.google") ? 1 : 0;
    }
}
