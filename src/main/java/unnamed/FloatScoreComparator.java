/*
 * Orders ImageScale objects by ascending score through Float.compare, so NaN sorts last and -0.0
 * before 0.0; a single shared instance is exposed.
 */
package unnamed;

import java.util.Comparator;

public final class FloatScoreComparator implements Comparator {
    public static final Comparator INSTANCE = new FloatScoreComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        return Float.compare(((ImageScale) obj).score, ((ImageScale) obj2).score);
    }
}
