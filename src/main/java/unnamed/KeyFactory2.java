/*
 * Turns a KeyProto key into a RawKeyPrimitive holding the raw bytes of its key value. The
 * primitive class is fixed at construction.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class KeyFactory2 extends KeyFactoryBase
{
    public KeyFactory2(Class primitiveClass)
    {
        super(primitiveClass);
    }

    @Override
    public final Object createPrimitive(Object key) throws GeneralSecurityException
    {
        KeyProto keyProto = (KeyProto) key;
        return new RawKeyPrimitive(keyProto.getKeyValue().toByteArray());
    }
}
