/*
 * Turns a stored private key message into EC private key material. The curve, hash type and point
 * format are read from the embedded public key's parameters. The raw key bytes become a JCA
 * ECPrivateKey, which is bundled with the curve salt and the DEM key template.
 */
package unnamed;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;

public final class EcPrivateKeyConverter extends KeyManagerBase2 {

    public EcPrivateKeyConverter(Class keyClass) {
        super(keyClass);
    }

    @Override
    public final Object getPrimitive(Object lite) throws GeneralSecurityException {
        PrivateKeyProto keyProto = (PrivateKeyProto) lite;
        EcKeyParams params = keyProto.getPublicKey().getParams();
        EcCurveParams curveParams = params.getCurveParams();
        int pEcCurve = EcUtil.toCurveCode(curveParams.getCurve());
        byte[] PrivKey = keyProto.getKeyValue().toByteArray();

        ECParameterSpec paramsC = EcParams.getCurveSpec(pEcCurve);
        // Signum 1 reads the key bytes as an unsigned big-endian number, so a leading byte with
        // its high bit set never yields a negative scalar.
        BigInteger d = new BigInteger(1, PrivKey);
        ECPrivateKeySpec ePrivateKeySpec = new ECPrivateKeySpec(d, paramsC);
        ECPrivateKey pECPrivKey = (ECPrivateKey) KeyFactories.KEY_FACTORY.getInstance("EC").generatePrivate(ePrivateKeySpec);

        EcHashParams pECHashParams = new EcHashParams(params.getDemParams().getKeyTemplate());
        return new EcPrivateKeyMaterial(pECPrivKey, curveParams.getSalt().toByteArray(), EcUtil.toHashType(curveParams.getHashType()), EcUtil.toPointFormat(params.getPointFormat()), pECHashParams);
    }
}
