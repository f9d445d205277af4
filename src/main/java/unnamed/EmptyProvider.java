/*
 * Declares a ModuleProvider2 of Component with no members of its own.
 */
package unnamed;

public final class EmptyProvider implements ModuleProvider2<Component> {
}
