/*
 * Token implementation with no members, used only as a plain instance.
 */
package unnamed;

public final class NoOpMarker implements Token {
}
