/*
 * Returns a fresh one-element array holding a new FormatExtractor(0) on every call.
 */
package unnamed;

public final class ExtractorsFactory implements ExtractorSource {
    @Override
    public final Extractor[] createExtractors() {
        return new Extractor[]{new FormatExtractor(0)};
    }
}
