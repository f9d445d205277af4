/*
 * Null-tolerant equality: two nulls or the same reference are equal; otherwise a non-null first
 * argument's equals decides.
 */
package unnamed;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class ObjectEquality extends ObjectsBase {
  public static boolean equal(@NullableDecl Object a, @NullableDecl Object b) {
    return a == b || (a != null && a.equals(b));
  }
}
