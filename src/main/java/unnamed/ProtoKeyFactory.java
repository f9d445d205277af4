/*
 * Turns a ProtoRecord into a DerivedKey built from the bytes of its key material; the
 * constructor's class goes to KeyFactoryBase.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class ProtoKeyFactory extends KeyFactoryBase {
   public ProtoKeyFactory(Class keyClass) {
      super(keyClass);
   }

   @Override
   public final Object deriveKey(Object key) throws GeneralSecurityException {
      ProtoRecord record = (ProtoRecord)key;
      byte[] keyBytes = record.getKeyMaterial().getValue();
      return new DerivedKey(keyBytes);
   }
}
