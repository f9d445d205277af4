/*
 * Mutable holder for a top and left offset and a scale ratio.
 */
package unnamed;

public final class ImageScale {
    public int top;

    public int left;

    public float ratio;

    public ImageScale() {
    }

    public ImageScale(ImageScaleSource source) {
    }
}
