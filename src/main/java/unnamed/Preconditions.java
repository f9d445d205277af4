/*
 * Static checks on arguments, state, indexes and nulls that either return normally or throw; the
 * non-void ones return their input so a check can sit inside an expression.
 */
package unnamed;

import android.text.TextUtils;

import org.checkerframework.checker.nullness.qual.EnsuresNonNull;
import org.checkerframework.dataflow.qual.Pure;

public final class Preconditions
{
  @Pure
  public static void checkArgument(boolean expression)
  {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  @Pure
  public static void checkArgumentWithMessage(boolean expression, Object obj)
  {
    if (!expression) {
      String message = String.valueOf(obj);
      throw new IllegalArgumentException(message);
    }
  }

  @Pure
  public static int checkElementIndex(int index, int start, int limit)
  {
    // Valid indexes are 0 to limit - 1; with limit 3, index 2 is returned while 3 or -1 throws.
    if (index < 0 || index >= limit) {
      throw new IndexOutOfBoundsException();
    }
    return index;
  }

  @Pure
  public static void checkState(boolean expression)
  {
    if (!expression) {
      throw new IllegalStateException();
    }
  }

  @EnsuresNonNull("#1")
  @Pure
  public static <T> T checkNotNull(T t)
  {
    if (t != null) {
      return t;
    }
    // A null argument is reported as IllegalStateException, not NullPointerException.
    throw new IllegalStateException();
  }

  @EnsuresNonNull("#1")
  @Pure
  public static <T> T checkNotNullWithMessage(T t, Object obj)
  {
    if (t != null) {
      return t;
    }
    // obj is cast to String here, whereas checkArgumentWithMessage converts any object with
    // String.valueOf.
    throw new IllegalStateException((String) obj);
  }

  @EnsuresNonNull("#1")
  @Pure
  public static String checkNotEmpty(String str)
  {
    // TextUtils.isEmpty treats both null and the empty string as empty, so either one throws.
    if (!TextUtils.isEmpty(str)) {
      return str;
    }
    throw new IllegalArgumentException();
  }

  @Pure
  public static void checkStateWithMessage(boolean expression, Object obj)
  {
    if (!expression) {
      throw new IllegalStateException((String) obj);
    }
  }
}
