/*
 * Exposes one shared instance through INSTANCE and declares no members of its own.
 */
package unnamed;

public final class SingletonFactory implements InstanceProvider
{
    public static final InstanceProvider INSTANCE = new SingletonFactory();
}
