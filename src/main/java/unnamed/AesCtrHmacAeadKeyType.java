/*
 * Defines the key type for an AEAD built from AES-CTR and HMAC. It parses serialized keys into
 * AesCtrHmacAeadKeyProto, checks them, and supplies a key factory and a primitive factory that
 * produces AeadPrimitive. Keys are symmetric and are named by a fixed type URL.
 */
package unnamed;

import java.security.GeneralSecurityException;

/**
 * AES-CTR-HMAC 加密算法生产的 AEAD 加密
 */
public final class AesCtrHmacAeadKeyType 
		extends BaseKeyType {

	public AesCtrHmacAeadKeyType() 
	{
		super(AesCtrHmacAeadKeyProto.class, new AesCtrHmacAeadPrimitiveFactory(AeadPrimitive.class));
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
		return AesCtrHmacAeadKeyProto.parseFrom(byteString, ProtoExtensions.getEmpty());	
	}

	@Override
	public final void validateKey(ProtoMessage message) 
			throws GeneralSecurityException
	{
		AesCtrHmacAeadKeyProto key = (AesCtrHmacAeadKeyProto)message;
		// Only version 0 passes. The two halves are then checked by the static checkKey of the
		// AES-CTR and HMAC key types, so a failure in either half rejects the whole key.
		KeyValidator.validateVersion(key.getVersion(), 0);

		new AesCtrKeyType();
		AesCtrKeyType.checkKey(key.getAesCtrKey());

		new HmacKeyType();
		HmacKeyType.checkKey(key.getHmacKey());
	}

	@Override
	public final ProtoKeyFactory<AesCtrHmacAeadKeyFormatProto, AesCtrHmacAeadKeyProto> keyFactory() 
	{
		return new AesCtrHmacAeadKeyFactory(this, AesCtrHmacAeadKeyFormatProto.class);
	}

	@Override
	public final String getTypeUrl() 
	{
		return "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey";
	}

}
