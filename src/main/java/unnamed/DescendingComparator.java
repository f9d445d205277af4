/*
 * Orders objects from the highest score to the lowest; for example, scores 3 and 7 give 7 - 3 = 4,
 * so the 7 sorts first.
 */
package unnamed;

import java.util.Comparator;

public final class DescendingComparator implements Comparator<Object>
{
    public final CodecFilter valueSource;

    public DescendingComparator(CodecFilter valueSource) { this.valueSource = valueSource; }

    @Override
    public final int compare(Object right, Object left)
    {
        return(valueSource.score(left) - valueSource.score(right));
    }
}
