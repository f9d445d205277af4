/*
 * Builds a KeyedPrimitive from a DeviceInfoProto's key bytes and its params' size; an object of
 * any other type fails the cast.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class KeyProtoAdapter extends KeyFactoryBase
{
    public KeyProtoAdapter(Class cls) { super(cls); }

    @Override
    public final Object createPrimitive(Object primitive) throws GeneralSecurityException
    {
        DeviceInfoProto keyProto = (DeviceInfoProto)primitive;
        return(new KeyedPrimitive(keyProto.getKeyValue().toByteArray(), keyProto.getParams().getSize()));
    }
}
