/*
 * Holds a subject public key both as its DER parts (algorithm identifier plus raw key value) and
 * as a JCA PublicKey. One constructor starts from a PublicKey and splits its encoding. The other
 * starts from a DER sequence read from a certificate and rebuilds the PublicKey with the RSA key
 * factory. getDerObject reassembles the two stored parts into a SEQUENCE.
 */
package jp.ixvidor.util.x509;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import jp.ixvidor.util.der.DerDecoder;
import jp.ixvidor.util.der.DerEncoder;
import jp.ixvidor.util.der.DerException;
import jp.ixvidor.util.der.DerObject;
import jp.ixvidor.util.der.object.SequenceObject;

/**
 * 公開鍵情報を管理するクラスです。<br>
 * 
 * 公開鍵情報は以下のBNFで定義されます。<br>
 * 
 * <pre>
 *     PKInfo ::= SEQUENCE {
 *         algorithm   AlgorithmIdentifier,
 *         pkinfo      BIT STRING }
 * </pre>
 */
public class PublicKeyInfo {

    /** 公開鍵のアルゴリズム */
    private AlgorithmIdentifier _algorithm = null;

    /** 公開鍵 */
    private DerObject _publicKeyValue = null;

    /** 公開鍵 */
    private PublicKey _publicKey = null;

    /**
     * 公開鍵情報を作成します。<br>
     * 
     * @param publicKey 公開鍵
     * @throws X509Exception
     * @throws DerException
     */
    public PublicKeyInfo(PublicKey publicKey) throws DerException, X509Exception {
        // The key's encoded form is expected to be an X.509 SubjectPublicKeyInfo SEQUENCE, with
        // the algorithm first and the key bits second.
        DerObject keySequence = DerDecoder.decodeObject(publicKey.getEncoded());

        if ((keySequence != null) && (keySequence instanceof SequenceObject)) {
            ArrayList<DerObject> list = new ArrayList<DerObject>(((SequenceObject) keySequence).getItems());

            if (list.size() < 2) {
                throw new X509Exception(String.format("public key [%s] is not supported", publicKey
                        .getAlgorithm()));
            }

            _algorithm = new AlgorithmIdentifier(list.get(0));
            _publicKeyValue = list.get(1);
            // The caller's PublicKey object is kept as is, so getPublicKey returns that same
            // instance.
            _publicKey = publicKey;
        } else {
            throw new X509Exception(String.format("public key [%s] is not supported", publicKey
                    .getAlgorithm()));
        }
    }

    /**
     * 公開鍵情報を作成します。<br>
     * RSAの公開鍵として読み込みます。<br>
     * 
     * @param object 公開鍵情報を表すシーケンス
     * @throws X509Exception
     */
    public PublicKeyInfo(DerObject object) throws X509Exception {
        if (!(object instanceof SequenceObject)) {
            throw new X509Exception("this is not x509 certificate");
        }

        ArrayList<DerObject> list = new ArrayList<DerObject>(((SequenceObject) object).getItems());

        if (list.size() < 2) {
            throw new X509Exception("this is not x509 certificate");
        }

        _algorithm = new AlgorithmIdentifier(list.get(0));
        _publicKeyValue = list.get(1);

        try {
            // The key factory is always RSA, whatever the algorithm identifier says; a key it
            // cannot read surfaces as an X509Exception with the underlying message.
            KeyFactory factory = KeyFactory.getInstance("RSA");

            // The whole input sequence, re-encoded, serves as the key spec, so the stored parts
            // and the PublicKey come from the same structure.
            _publicKey = factory.generatePublic(new X509EncodedKeySpec(DerEncoder
                    .encodeObject(object)));
        } catch (NoSuchAlgorithmException error) {
            throw new X509Exception(error.getMessage());
        } catch (InvalidKeySpecException error) {
            throw new X509Exception(error.getMessage());
        }
    }

    /**
     * 公開鍵情報を表すシーケンスを取得します。<br>
     * 
     * @return 公開鍵情報を表すシーケンス
     */
    public DerObject getDerObject() {
        // Order follows the SEQUENCE layout: algorithm identifier, then the stored key value
        // unchanged.
        ArrayList<DerObject> list = new ArrayList<DerObject>();

        list.add(_algorithm.getDerObject());
        list.add(_publicKeyValue);

        return new SequenceObject(list);
    }

    /**
     * 公開鍵のアルゴリズムを取得します。
     * 
     * @return 公開鍵のアルゴリズム
     */
    public AlgorithmIdentifier getAlgorithm() {
        return _algorithm;
    }

    /**
     * 公開鍵を取得します。
     * 
     * @return 公開鍵
     */
    public PublicKey getPublicKey() {
        return _publicKey;
    }

}
