package jp.ixvidor.util.rsa;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import jp.ixvidor.util.base64.Base64Decoder;
import jp.ixvidor.util.base64.Base64Encoder;
import jp.ixvidor.util.der.DerException;
import jp.ixvidor.util.x509.Certificate;
import jp.ixvidor.util.x509.Name;
import jp.ixvidor.util.x509.NameException;
import jp.ixvidor.util.x509.TBSCertificate;
import jp.ixvidor.util.x509.Validity;
import jp.ixvidor.util.x509.X509Exception;

/**
 * RSAデータの暗号及び復号を行うメソッドを持つクラスです。<br>
 */
public class RSAUtil {
    /**
     * 証明書を生成します。
     * @param subject 証明書のSubject名
     * @param subjectKey 証明書に割り当てる公開鍵
     * @param issuer 証明書のIssuer名
     * @param issuerKey Issuerの秘密鍵
     * @param period 生成日時からの証明書の有効期間
     * @return 証明書
     * @throws NameException subject又はissuerの形式が不当な場合
     * @throws X509Exception
     * @throws DerException
     * @throws SignatureException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public static X509Certificate createCertificate(
            String subject, PublicKey subjectKey, String issuer, PrivateKey issuerKey, long period)
            throws NameException, X509Exception, DerException, SignatureException, InvalidKeyException,
            NoSuchAlgorithmException {
        Date date = new Date();
        return RSAUtil.createCertificate(subject, subjectKey, issuer, issuerKey, date, new Date(date.getTime() + period));
    }

    /**
     * 証明書を生成します。
     * @param subject 証明書のSubject名
     * @param subjectKey 証明書に割り当てる公開鍵
     * @param issuer 証明書のIssuer名
     * @param issuerKey Issuerの秘密鍵
     * @param notBefore 証明書の有効期間の開始日時
     * @param notAfter 証明書の有効期間の終了日時
     * @return 証明書
     * @throws NameException subject又はissuerの形式が不当な場合
     * @throws X509Exception
     * @throws DerException
     * @throws SignatureException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public static X509Certificate createCertificate(
            String subject, PublicKey subjectKey, String issuer, PrivateKey issuerKey, Date notBefore, Date notAfter)
            throws NameException, X509Exception, DerException, SignatureException, InvalidKeyException,
            NoSuchAlgorithmException {
        Name subjectName = new Name(subject);
        Name issuerName = new Name(issuer);
        Validity validity = new Validity(notBefore, notAfter);
        TBSCertificate tbsCertificate = new TBSCertificate(subjectKey, subjectName, issuerName, validity);

        return new Certificate(tbsCertificate, issuerKey);
    }

    /**
     * 公開鍵でデータを暗号化します。<br>
     * 復号には秘密鍵が必要です。
     * @param plain 暗号化する平文のデータ
     * @param key 暗号化に使用する公開鍵
     * @return 暗号化されたデータ
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws ShortBufferException
     */
    public static byte[] encrypt(byte[] plain, PublicKey key) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        return _encrypt(plain, key);
    }

    /**
     * 任意の暗号鍵でデータを暗号化します。<br>
     * 復号には対になる鍵が必要です。
     * @param plain 暗号化する平文のデータ
     * @param key 暗号化に使用する暗号鍵
     * @return 暗号化されたデータ
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws ShortBufferException
     */
    private static byte[] _encrypt(byte[] plain, Key key) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        // cipher の初期化
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        // バッファの構築
        int ebsize = cipher.getOutputSize(1);
        int dbsize = ebsize - 11;
        int blocks = plain.length / dbsize + 1;
        byte buffer[] = new byte[ebsize * blocks + 4];

        // データの暗号化
        int offset = 4;
        for (int index = 0; index < blocks; index++) {
            int len = dbsize;
            if (len > (plain.length - index * dbsize)) {
                len = plain.length - index * dbsize;
            }

            offset += cipher.doFinal(plain, index * dbsize, len, buffer, offset);
        }

        // バッファのサイズ調整
        if (offset < buffer.length) {
            byte nbuffer[] = new byte[offset];
            System.arraycopy(buffer, 0, nbuffer, 0, offset);
            buffer = nbuffer;
        }

        // ヘッダの書き込み
        buffer[0] = (byte) ((ebsize >> 8) & 0xFF);
        buffer[1] = (byte) (ebsize & 0xFF);
        buffer[2] = (byte) ((blocks >> 8) & 0xFF);
        buffer[3] = (byte) (blocks & 0xFF);

        return buffer;
    }

    /**
     * 「秘密鍵」でデータを復号します。
     * @param crypt 暗号化したデータ
     * @param key 暗号化に使用された鍵に対する秘密鍵
     * @return 復号されたデータ
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws ShortBufferException
     */
    public static byte[] decrypt(byte[] crypt, PrivateKey key) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
            ShortBufferException {
        return _decrypt(crypt, key);
    }

    /**
     * 任意の復号鍵でデータを復号します。
     * @param crypt 暗号化したデータ
     * @param key 暗号化に使用された鍵に対する復号鍵
     * @return 復号されたデータ
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws ShortBufferException
     */
    private static byte[] _decrypt(byte[] crypt, Key key) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        // cipher の初期化
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, key);

        // バッファの構築
        int ebsize = ((crypt[0] & 0xFF) << 8) | (crypt[1] & 0xFF);
        int blocks = ((crypt[2] & 0xFF) << 8) | (crypt[3] & 0xFF);
        byte buffer[] = new byte[ebsize * blocks];

        // データの復号化
        int offset = 0;
        for (int index = 0; index < blocks; index++) {
            int len = ebsize;
            if (len > (crypt.length - (4 + index * ebsize))) {
                len = crypt.length - (4 + index * ebsize);
            }

            offset += cipher.doFinal(crypt, 4 + index * ebsize, len, buffer, offset);
        }

        // バッファのサイズ調整
        if (offset < buffer.length) {
            byte nbuffer[] = new byte[offset];
            System.arraycopy(buffer, 0, nbuffer, 0, offset);
            buffer = nbuffer;
        }

        return buffer;
    }

    /**
     * 任意のデータの電子署名を生成します
     * @param data 署名の生成元となるデータ
     * @param key 暗号化に使用する秘密鍵
     * @return 署名データ
     * @throws NoSuchAlgorithmException
     * @throws ShortBufferException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     */
    public static byte[] createSignature(byte[] data, PrivateKey key) throws NoSuchAlgorithmException,
            ShortBufferException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
            NoSuchPaddingException {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        return _encrypt(digest.digest(data), key);
    }

    /**
     * データに割り当てられた電子署名を検証します
     * @param sign 検証対象のデータに割り当てられた署名
     * @param data 検証対象のデータ
     * @param key 電子署名に使用された秘密鍵に対する公開鍵
     * @return 指定されたデータの署名が正しい場合にtrueを返します
     * @throws NoSuchAlgorithmException
     * @throws ShortBufferException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     */
    public static boolean verifySignature(byte[] sign, byte[] data, PublicKey key)
            throws NoSuchAlgorithmException, ShortBufferException, IllegalBlockSizeException, BadPaddingException,
            InvalidKeyException, NoSuchPaddingException {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        byte[] plain = digest.digest(data);
        byte[] crypt = _decrypt(sign, key);

        if (plain.length != crypt.length) {
            return false;
        }

        for (int index = 0; index < plain.length; index++) {
            if (crypt[index] != plain[index]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 証明書をPEM形式のテキスト列に変換します
     * @param cert 証明書
     * @return 証明書のPEM形式のテキスト列表現
     * @throws IOException 
     * @throws CertificateEncodingException 
     */
    public static String certificateToPem(X509Certificate cert) throws IOException, CertificateEncodingException {
        return RSAUtil._getPemText(Base64Encoder.encode(cert.getEncoded()), "CERTIFICATE");
    }

    /**
     * PEM形式のテキスト列から証明書を復元します
     * @param text 証明書のPEM表現
     * @return 証明書
     * @throws CertificateException テキストが不正な場合
     * @throws IOException 
     */
    public static X509Certificate pemToCertificate(String text) throws CertificateException, IOException {
        CertificateFactory factory = CertificateFactory.getInstance("X509");
        String content = RSAUtil._getPemContent(text, "CERTIFICATE");
        java.security.cert.Certificate cert = factory.generateCertificate(new ByteArrayInputStream(Base64Decoder.decode(content)));
        if (cert instanceof X509Certificate) {
            return (X509Certificate) cert;
        }

        throw new CertificateException("pem data is not x509 certification");
    }

    /**
     * 公開鍵をPEM形式のテキスト列に変換します
     * @param key 公開鍵
     * @return 公開鍵のPEM形式のテキスト列表現
     * @throws IOException 
     */
    public static String publicKeyToPem(PublicKey key) throws IOException {
        return RSAUtil._getPemText(Base64Encoder.encode(key.getEncoded()), "PUBLIC KEY");
    }

    /**
     * PEM形式のテキスト列から公開鍵を復元します
     * @param text 公開鍵のPEM表現
     * @return 公開鍵
     * @throws NoSuchAlgorithmException 
     * @throws InvalidKeySpecException 
     * @throws IOException 
     */
    public static PublicKey pemToPublicKey(String text) throws NoSuchAlgorithmException,
            InvalidKeySpecException, IOException {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        String content = RSAUtil._getPemContent(text, "PUBLIC KEY");
        return factory.generatePublic(new X509EncodedKeySpec(Base64Decoder.decode(content)));
    }

    /**
     * 秘密鍵をPEM形式のテキスト列に変換します
     * @param key 秘密鍵
     * @return 秘密鍵のPEM形式のテキスト列表現
     * @throws IOException 
     */
    public static String privateKeyToPem(PrivateKey key) throws IOException {
        return RSAUtil._getPemText(Base64Encoder.encode(key.getEncoded()), "PRIVATE KEY");
    }

    /**
     * PEM形式のテキスト列から秘密鍵を復元します
     * @param text 秘密鍵のPEM表現
     * @return 秘密鍵
     * @throws NoSuchAlgorithmException 
     * @throws InvalidKeySpecException 
     * @throws IOException 
     */
    public static PrivateKey pemToPrivateKey(String text) throws NoSuchAlgorithmException,
            InvalidKeySpecException, IOException {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        String content = RSAUtil._getPemContent(text, "PRIVATE KEY");
        return factory.generatePrivate(new PKCS8EncodedKeySpec(Base64Decoder.decode(content)));
    }

    /**
     * PEMテキストからBase64テキスト列を読み取ります
     * @param text PEMテキスト
     * @param type PEMデータの種類を表す文字列
     * @return Base64テキスト列
     * @throws IOException
     */
    private static String _getPemContent(String text, String type) throws IOException {
        StringBuilder buffer = new StringBuilder();
        BufferedReader reader = new BufferedReader(new StringReader(text));
        String beginRegex = String.format("-+BEGIN %s-+", type);
        String endRegex = String.format("-+END %s-+", type);
        String line = null;

        boolean found = false;
        while ((line = reader.readLine()) != null) {
            if (!found && line.matches(beginRegex)) {
                found = true;
            } else if (found && line.matches(endRegex)) {
                break;
            } else if (found) {
                buffer.append(line);
            }
        }

        return buffer.toString();
    }

    /**
     * Base64テキスト列をPEMテキストに変換します
     * @param text テキスト列
     * @param type PEMデータの種類を表す文字列
     * @return PEMテキスト
     * @throws IOException 
     */
    public static String _getPemText(String text, String type) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        StringWriter buffer = new StringWriter();
        PrintWriter writer = new PrintWriter(buffer);

        String line = null;
        writer.println("-----BEGIN " + type + "-----");
        while ((line = reader.readLine()) != null) {
            writer.println(line);
        }
        writer.println("-----END " + type + "-----");
        writer.close();

        return buffer.toString();
    }
}
