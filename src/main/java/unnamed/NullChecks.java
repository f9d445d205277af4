/*
 * Returns its argument unchanged, or throws NullPointerException when the argument is null.
 */
package unnamed;

import java.util.Objects;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

public final class NullChecks {
    @NonNullDecl
    public static <T> T requireNonNull(@NonNullDecl T obj) {
        return Objects.requireNonNull(obj);
    }
}
