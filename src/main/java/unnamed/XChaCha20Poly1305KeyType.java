/*
 * Defines the key type for an XChaCha20-Poly1305 AEAD. It parses serialized keys into
 * XChaCha20Poly1305KeyProto, checks them, and supplies a key factory and a factory that produces
 * AeadPrimitive. Keys are symmetric and are named by a fixed type URL.
 */
package unnamed;

import java.security.GeneralSecurityException;

/**
 * ChaCha20, Poly1305以及24字节随机数构成的AEAD加密算法
 */
public final class XChaCha20Poly1305KeyType 
		extends BaseKeyType 
{

	public XChaCha20Poly1305KeyType() 
	{
		super(XChaCha20Poly1305KeyProto.class, new XChaCha20Poly1305PrimitiveFactory(AeadPrimitive.class));
	}

	@Override
	public final KeyMaterialKind getKeyMaterialType()
	{
		return KeyMaterialKind.SYMMETRIC;
	}

	@Override
	public final ProtoMessage createKey(ProtoBytes byteString) 
			throws InvalidProtoException 
	{
		return XChaCha20Poly1305KeyProto.parseFrom(byteString, ProtoExtensions.getEmpty());
	}

	@Override
	public final void validateKey(ProtoMessage message) 
			throws GeneralSecurityException 
	{
		XChaCha20Poly1305KeyProto key = (XChaCha20Poly1305KeyProto)message;
		// Only version 0 is accepted, and the key value must be exactly 32 bytes; any other key
		// throws GeneralSecurityException.
		KeyValidator.validateVersion(key.getVersion(), 0);
		if (key.getKeyValue().size() != 32) 
		{
			throw new GeneralSecurityException("invalid XChaCha20Poly1305Key: incorrect key length");
		}
	}

	@Override
	public final ProtoKeyFactory<XChaCha20Poly1305KeyFormatProto, XChaCha20Poly1305KeyProto> keyFactory() 
	{
		return new XChaCha20Poly1305KeyFactory(this, XChaCha20Poly1305KeyFormatProto.class);
	}

	@Override
	public final String getTypeUrl() 
	{
		return "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
	}
}
