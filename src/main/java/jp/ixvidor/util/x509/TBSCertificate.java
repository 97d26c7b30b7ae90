package jp.ixvidor.util.x509;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;

import jp.ixvidor.util.der.DerDecoder;
import jp.ixvidor.util.der.DerEncoder;
import jp.ixvidor.util.der.DerException;
import jp.ixvidor.util.der.DerObject;
import jp.ixvidor.util.der.object.ContentSpecificDerObject;
import jp.ixvidor.util.der.object.IntegerObject;
import jp.ixvidor.util.der.object.SequenceObject;

/**
 * 証明書の本体を管理するクラスです。<br>
 * 
 * 証明書本体は以下のBNFで定義されます。<br>
 * 
 * <pre>
 *     TBSCertificate ::= SEQUENCE {
 *         version        Version,
 *         serialNumber   CertificateSerialNumber,
 *         signature      AlgorithmIdentifier,
 *         issuer         Name,
 *         validity       Validity,
 *         subject        Name,
 *         subjectPKInfo  SubjectPublicKeyInfo,
 *         extensions     Extensions OPTIONAL }
 * </pre>
 * 
 * 証明書の種類はバージョン3を示します。<br>
 */
public class TBSCertificate {

    /** 証明書のバージョン */
    public static final int VERSION = 3;

    /** デフォルトの電子署名 */
    public static final AlgorithmIdentifier DEFAULT_SIGNATURE = AlgorithmIdentifier.SHA256_WITH_RSA;

    /** 電子署名 */
    private AlgorithmIdentifier _signature = null;

    /** 公開鍵 */
    private PublicKeyInfo _publicKey = null;

    /** 所有者(サブジェクト) */
    private Name _subject = null;

    /** 発行者 */
    private Name _issuer = null;

    /** 有効期限 */
    private Validity _validity = null;

    /** エクステンション */
    private Extensions _extensions = null;

    /** 通し番号 */
    private BigInteger _serialNumber = BigInteger.ZERO;

    /**
     * 証明書を作成します。<br>
     * 
     * @param publicKey 公開鍵
     * @param subject 所有者(サブジェクト)
     * @param issuer 発行者
     * @param validity 有効期限
     * @throws DerException
     * @throws X509Exception
     */
    public TBSCertificate(PublicKey publicKey, Name subject, Name issuer, Validity validity) throws DerException,
            X509Exception {
        _signature = DEFAULT_SIGNATURE;
        _publicKey = new PublicKeyInfo(publicKey);
        _subject = subject;
        _issuer = issuer;
        _validity = validity;
        _extensions = null;
        _serialNumber = BigInteger.valueOf(System.currentTimeMillis());
    }

    /**
     * 証明書を作成します。<br>
     * 
     * @param publicKey 公開鍵
     * @param subject 所有者(サブジェクト)
     * @param issuer 発行者
     * @param validity 有効期限
     * @param serialNumber 通し番号
     * @throws DerException
     * @throws X509Exception
     */
    public TBSCertificate(PublicKey publicKey, Name subject, Name issuer, Validity validity, long serialNumber)
            throws DerException, X509Exception {
        _signature = DEFAULT_SIGNATURE;
        _publicKey = new PublicKeyInfo(publicKey);
        _subject = subject;
        _issuer = issuer;
        _validity = validity;
        _extensions = null;
        _serialNumber = BigInteger.valueOf(serialNumber);
    }

    /**
     * 証明書を作成します。<br>
     * 
     * @param publicKey 公開鍵
     * @param subject 所有者(サブジェクト)
     * @param issuer 発行者
     * @param validity 有効期限
     * @param extensions 拡張領域
     * @throws DerException
     * @throws X509Exception
     */
    public TBSCertificate(PublicKey publicKey, Name subject, Name issuer, Validity validity, Extensions extensions)
            throws DerException,
            X509Exception {
        _signature = DEFAULT_SIGNATURE;
        _publicKey = new PublicKeyInfo(publicKey);
        _subject = subject;
        _issuer = issuer;
        _validity = validity;
        _extensions = extensions;
        _serialNumber = BigInteger.valueOf(System.currentTimeMillis());
    }

    /**
     * 証明書を作成します。<br>
     * 
     * @param publicKey 公開鍵
     * @param subject 所有者(サブジェクト)
     * @param issuer 発行者
     * @param validity 有効期限
     * @param extensions 拡張領域
     * @param serialNumber 通し番号
     * @throws DerException
     * @throws X509Exception
     */
    public TBSCertificate(PublicKey publicKey, Name subject, Name issuer, Validity validity, Extensions extensions,
            long serialNumber)
            throws DerException, X509Exception {
        _signature = DEFAULT_SIGNATURE;
        _publicKey = new PublicKeyInfo(publicKey);
        _subject = subject;
        _issuer = issuer;
        _validity = validity;
        _extensions = extensions;
        _serialNumber = BigInteger.valueOf(serialNumber);
    }

    /**
     * 証明書を作成します。<br>
     * 
     * @param signature 電子署名
     * @param publicKey 公開鍵
     * @param subject 所有者(サブジェクト)
     * @param issuer 発行者
     * @param validity 有効期限
     * @param extensions 拡張領域
     * @throws DerException
     * @throws X509Exception
     */
    public TBSCertificate(AlgorithmIdentifier signature, PublicKey publicKey, Name subject, Name issuer,
            Validity validity,
            Extensions extensions) throws DerException, X509Exception {
        _signature = signature;
        _publicKey = new PublicKeyInfo(publicKey);
        _subject = subject;
        _issuer = issuer;
        _validity = validity;
        _extensions = extensions;
        _serialNumber = BigInteger.valueOf(System.currentTimeMillis());
    }

    /**
     * 証明書を作成します。<br>
     * 
     * @param signature 電子署名
     * @param publicKey 公開鍵
     * @param subject 所有者(サブジェクト)
     * @param issuer 発行者
     * @param validity 有効期限
     * @param extensions 拡張領域
     * @param serialNumber 通し番号
     * @throws DerException
     * @throws X509Exception
     */
    public TBSCertificate(AlgorithmIdentifier signature, PublicKey publicKey, Name subject, Name issuer,
            Validity validity,
            Extensions extensions, long serialNumber) throws DerException, X509Exception {
        _signature = signature;
        _publicKey = new PublicKeyInfo(publicKey);
        _subject = subject;
        _issuer = issuer;
        _validity = validity;
        _extensions = extensions;
        _serialNumber = BigInteger.valueOf(serialNumber);
    }

    /**
     * 証明書をDER前駆表記から作成します。<br>
     * 
     * @param der DER前駆表記
     * @exception X509Exception
     * @exception DerException
     */
    public TBSCertificate(DerObject der) throws X509Exception, DerException {
        if (!(der instanceof SequenceObject)) {
            throw new X509Exception("this is not x509 certificate");
        }

        ArrayList<DerObject> list = new ArrayList<DerObject>(((SequenceObject) der).getItems());

        if (list.size() < 7) {
            throw new X509Exception("this is not x509 certificate");
        }

        DerObject objVer = list.get(0);

        if (!(objVer instanceof ContentSpecificDerObject)) {
            throw new X509Exception("this is not x509 certificate");
        } else if (((ContentSpecificDerObject) objVer).getTagId() != 0) {
            throw new X509Exception("this is not x509 certificate");
        }

        DerObject objVerSub = DerDecoder.decodeObject(((ContentSpecificDerObject) objVer).getValue());

        if (!(objVerSub instanceof IntegerObject)) {
            throw new X509Exception("this is not x509 certificate");
        } else if ((((IntegerObject) objVerSub).getValue().intValue() + 1) != TBSCertificate.VERSION) {
            throw new X509Exception("this x509 certificate is not version 3");
        }

        DerObject objSerial = list.get(1);

        if (!(objSerial instanceof IntegerObject)) {
            throw new X509Exception("this is not x509 certificate");
        }

        _serialNumber = ((IntegerObject) objSerial).getValue();

        _signature = new AlgorithmIdentifier(list.get(2));
        _issuer = new Name(list.get(3));
        _validity = new Validity(list.get(4));
        _subject = new Name(list.get(5));
        _publicKey = new PublicKeyInfo(list.get(6));

        DerObject objExtensions = list.get(list.size() - 1);

        // 拡張領域は [3] EXPLICIT で包まれています
        if ((list.size() > 7) && (objExtensions instanceof ContentSpecificDerObject)
                && (((ContentSpecificDerObject) objExtensions).getTagId() == 3)) {
            _extensions = new Extensions(DerDecoder.decodeObject(((ContentSpecificDerObject) objExtensions).getValue()));
        }
    }

    /**
     * 証明書を表すシーケンスを取得します。<br>
     * 
     * @return 証明書を表すシーケンス
     */
    public DerObject getDerObject() {
        ArrayList<DerObject> list = new ArrayList<DerObject>();

        list.add(new ContentSpecificDerObject(true, 0, DerEncoder.encodeObject(new IntegerObject(TBSCertificate.VERSION - 1L))));
        list.add(new IntegerObject(_serialNumber));
        list.add(_signature.getDerObject());
        list.add(_issuer.getDerObject());
        list.add(_validity.getDerObject());
        list.add(_subject.getDerObject());
        list.add(_publicKey.getDerObject());

        if (_extensions != null) {
            list.add(new ContentSpecificDerObject(true, 3, DerEncoder.encodeObject(_extensions.getDerObject())));
        }

        return new SequenceObject(list);
    }

    /**
     * 電子署名を取得します。
     * 
     * @return 電子署名
     */
    public AlgorithmIdentifier getSigunature() {
        return _signature;
    }

    /**
     * 公開鍵を取得します。
     * 
     * @return 公開鍵
     */
    public PublicKey getPublicKey() {
        return _publicKey.getPublicKey();
    }

    /**
     * 所有者(サブジェクト)を取得します。
     * 
     * @return 所有者(サブジェクト)
     */
    public Name getSubject() {
        return _subject;
    }

    /**
     * 発行者を取得します。
     * 
     * @return 発行者
     */
    public Name getIssuer() {
        return _issuer;
    }

    /**
     * 有効期限を取得します。
     * 
     * @return 有効期限
     */
    public Validity getValidity() {
        return _validity;
    }

    /**
     * 拡張領域を取得します。
     * 
     * @return 拡張領域 拡張領域が無い場合は <b>null</b>
     */
    public Extensions getExtension() {
        return _extensions;
    }

    /**
     * 通し番号を取得します。
     * 
     * @return 通し番号
     */
    public BigInteger getSerialNumber() {
        return _serialNumber;
    }

}
