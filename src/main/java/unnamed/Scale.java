/*
 * Holds a float scale factor and applies it to long values with fixed thousandths precision.
 * Equality depends only on the scale factor, and IDENTITY represents a factor of one.
 */
package unnamed;

public final class Scale {

  public static final Scale IDENTITY = new Scale(1.0F, 1.0F);

  public final float scale;
  public final float unitScale;
  public final int scaleMillis;

  public Scale(float scale, float unitScale) {
    this.scale = scale;
    // The unit scale argument is not applied; it is always 1.
    this.unitScale = 1.0F;

    // Rounded to thousandths, e.g. scale 1.5 gives 1500 and scale 0.3333 gives 333.
    this.scaleMillis = Math.round(scale * 1000);
  }

  /**
   * Multiplies first and then divides with integer truncation: with scaleMillis 1500, 10 becomes
   * 15000 / 1000 = 15; with 333, 10 becomes 3330 / 1000 = 3.
   */
  public long scaleLong(long value) {
    return value * scaleMillis / 1000;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || Scale.class != obj.getClass()) return false;

    Scale otherScale = (Scale) obj;
    // Only scale is compared, since unitScale is the same constant for every instance.
    return scale == otherScale.scale;
  }

  @Override
  public final int hashCode() {
    int hashCode = 17;
    hashCode = 31 * hashCode + Float.floatToRawIntBits(scale);
    // Mixes in the fixed unit scale of 1.0, so the hash depends only on scale's bits.
    hashCode = 31 * hashCode + Float.floatToRawIntBits(1.0f);
    return hashCode;
  }
}
