/*
 * Immutable list backed by the first length slots of an array that it keeps without copying.
 * Bounds checks, size and copying all use length rather than the array's own length, and EMPTY is
 * one shared zero-length instance.
 */
package unnamed;

public final class RegularImmutableList<E> extends ImmutableSequence<E> {
    public static final ImmutableSequence<Object> EMPTY;
    public final transient Object[] elements;
    public final transient int length;

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final E get(int i) {
        // Array slots at or past length are never reachable through get.
        IndexChecks.checkElementIndex(i, this.length);
        return (E) this.elements[i];
    }

    @Override
    public final int internalArrayEnd() {
        return this.length;
    }

    @Override
    public final int copyIntoArray(Object[] objArr, int i) {
        System.arraycopy(this.elements, 0, objArr, i, this.length);
        // Returns the next free index: copying 3 elements to offset 5 fills slots 5 to 7 and
        // returns 8.
        return i + this.length;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    public RegularImmutableList(Object[] objArr, int i) {
        this.elements = objArr;
        this.length = i;
    }

    static {
        Object[] objArr = new Object[0];
        EMPTY = new RegularImmutableList<>(objArr, 0);
    }
}
