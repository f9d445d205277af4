/*
 * Combines OutputConverter and InputConverter into one generic type, adding no members.
 */
package unnamed;

public interface TypedCallback<T> extends OutputConverter, InputConverter {

}
