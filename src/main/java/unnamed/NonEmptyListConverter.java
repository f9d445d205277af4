/*
 * Maps an empty ArrayList to null and wraps any other list in a ListWrapper. One shared instance
 * is used through INSTANCE.
 */
package unnamed;

import java.util.ArrayList;

public final class NonEmptyListConverter implements Transformer
{
    public static final Transformer INSTANCE = new NonEmptyListConverter();

    @Override
    public final Object apply(Object value)
    {
        ArrayList list = (ArrayList) value;
        if (list.isEmpty())
        {
            return null;
        }

        return new ListWrapper(list);
    }
}
