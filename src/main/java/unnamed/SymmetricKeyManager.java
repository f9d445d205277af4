/*
 * KeyManagerBase subclass for KeyProto keys. parseKey reads a KeyProto from bytes. validateKey
 * rejects a key whose size is below 16 and passes the key value to KeyFactory.validate. createKey
 * builds a KeyProtoMessage at version 0 that copies the key value and stores the size as bytes.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class SymmetricKeyManager extends KeyManagerBase {
  public final KeyFactory keyFactory;

  public SymmetricKeyManager(KeyFactory factory, Class keyClass) {
    super(keyClass);
    this.keyFactory = factory;
  }

  /**
   * @throws GeneralSecurityException if the key is not valid
   */
  @Override
  public final void validateKey(MessageLite message) throws GeneralSecurityException {
    KeyProto key = (KeyProto) message;
    // Sizes 0 to 15 fail here before the key value is looked at; a size of 16 goes on to
    // KeyFactory.validate.
    if (key.getKeySize() < 16) {
      throw new GeneralSecurityException("key too short");
    }
    KeyFactory.validate(key.getKeyValue());
  }

  @Override
  public final MessageLite parseKey(ByteString byteString) throws InvalidProtoException {
    return KeyProto.parseFrom(byteString, a25.a());
  }

  @Override
  public final Object createKey(MessageLite message) throws GeneralSecurityException {
    KeyProto key = (KeyProto) message;
    KeyProtoBuilder builder = KeyProtoMessage.newBuilder();
    builder.setVersion(0);
    builder.setKeyValue(key.getKeyValue());
    // The size is kept as the byte form from ByteUtils.toBytes, wrapped in a ByteString, rather
    // than as a number.
    builder.setKeySizeBytes(ByteString.copyFrom(ByteUtils.toBytes(key.getKeySize())));

    return (KeyProtoMessage) builder.build();
  }
}
