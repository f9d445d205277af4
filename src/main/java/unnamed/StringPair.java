/*
 * Mutable holder for two strings; both are null until assigned.
 */
package unnamed;

public final class StringPair {
    public String first;
    public String second;
}
