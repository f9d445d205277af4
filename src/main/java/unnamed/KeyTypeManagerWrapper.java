/*
 * Adapts a key manager definition to the key-format factory base: parseKeyFormat decodes
 * KeyFormatProto bytes with an empty extension registry, and createKey wraps a given format into a
 * new KeyProto.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class KeyTypeManagerWrapper extends KeyFormatFactory {
  public final KeyManagerDefinition keyFormat;
  
  public KeyTypeManagerWrapper(KeyManagerDefinition keyManager, Class paramClass)
  {
    super(paramClass);
    this.keyFormat = keyManager;
  }
  
  @Override
  public final void validateKeyFormat(ProtoMessage paramMessage)
    throws GeneralSecurityException
  {
    KeyFormatProto format = (KeyFormatProto)paramMessage;
  }
  
  @Override
  public final ProtoMessage parseKeyFormat(ProtoBytes paramBytes)
    throws ProtoParseException
  {
    return KeyFormatProto.parseFrom(paramBytes, ProtoExtensionRegistry.getEmptyRegistry());
  }
  
  @Override
  public final Object createKey(ProtoMessage paramMessage)
    throws GeneralSecurityException
  {
    KeyFormatProto format = (KeyFormatProto)paramMessage;
    KeyProtoBuilder builder = KeyProto.newBuilder();
    builder.setFormat(format);
    // Each key created here carries version 0.
    builder.setVersion(0);
    return (KeyProto)builder.build();
  }
}
