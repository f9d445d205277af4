/*
 * Creates and checks ECDSA signing keys in protobuf form for the KeyManagerBase framework.
 * parseKey decodes a key format and validateKey checks its parameters. createKey then generates a
 * fresh EC key pair on the format's curve and packs the public point and private scalar into
 * version-0 protobuf messages. The supplied EcdsaSignKeyManager is kept in a field that no method
 * here uses.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;

public final class EcdsaKeyManager extends KeyManagerBase
{
    public final EcdsaSignKeyManager keyManager;

    public EcdsaKeyManager(EcdsaSignKeyManager keyManager, Class cls)
    {
        super(cls);
        this.keyManager = keyManager;
    }

    @Override
    public void validateKey(ProtoMessage key) throws GeneralSecurityException
    {
        SignatureUtil.validateParams(((EcdsaKeyFormat) key).getParams());
    }

    @Override
    public ProtoMessage parseKey(ProtoBytes byteString) throws InvalidProtoException
    {
        return EcdsaKeyFormat.parseFrom(byteString, ProtoExtensionRegistry.getEmptyRegistry());
    }

    @Override
    public Object createKey(ProtoMessage keyFormat) throws GeneralSecurityException
    {
        EcdsaKeyFormat format = (EcdsaKeyFormat) keyFormat;
        // The curve enum value goes through SignatureUtil.toCurveType and then
        // EllipticCurveUtil.getCurveSpec to obtain the curve parameters.
        KeyPair keyPair = EllipticCurveUtil.generateKeyPair(EllipticCurveUtil.getCurveSpec(
            SignatureUtil.toCurveType(format.getParams().getCurve().getValue())));
        ECPublicKey publicKey = (ECPublicKey) keyPair.getPublic();
        ECPrivateKey ecPrivateKey = (ECPrivateKey) keyPair.getPrivate();
        ECPoint w = publicKey.getW();
        EcdsaPublicKeyBuilder publicKeyBuilder = EcdsaPublicKey.newBuilder();
        publicKeyBuilder.setVersion(0);
        publicKeyBuilder.setParams(format.getParams());
        // BigInteger.toByteArray yields minimal big-endian two's complement bytes. A 256-bit
        // coordinate with its top bit set becomes 33 bytes, and one with leading zero bytes
        // becomes shorter.
        publicKeyBuilder.setX(ProtoBytes.copyFrom(w.getAffineX().toByteArray()));
        publicKeyBuilder.setY(ProtoBytes.copyFrom(w.getAffineY().toByteArray()));
        EcdsaPublicKey ecdsaPublicKey = (EcdsaPublicKey) publicKeyBuilder.build();
        EcdsaPrivateKeyBuilder privateKeyBuilder = EcdsaPrivateKey.newBuilder();
        privateKeyBuilder.setVersion(0);
        // The private key message embeds the public key built above.
        privateKeyBuilder.setPublicKey(ecdsaPublicKey);
        privateKeyBuilder.setKeyValue(ProtoBytes.copyFrom(ecPrivateKey.getS().toByteArray()));
        return (EcdsaPrivateKey) privateKeyBuilder.build();
    }
}
