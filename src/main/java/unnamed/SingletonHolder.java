/*
 * Holds one eagerly created SingletonType that every getInstance call returns.
 */
package unnamed;

public final class SingletonHolder {
    public static final SingletonType INSTANCE = new SingletonType();

    public static SingletonType getInstance() {
        return INSTANCE;
    }
}
