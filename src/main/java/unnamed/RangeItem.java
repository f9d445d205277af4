package unnamed;

/**
 * One level of a body value scale: its colour, its label and the upper limit (exclusive) of the
 * level. The last level of a scale has no upper limit.
 */
public class RangeItem
{
    public int color;
    public String label;
    public float limit;

    public RangeItem(int color, String label)
    {
        this.color = color;
        this.label = label;
    }
}
