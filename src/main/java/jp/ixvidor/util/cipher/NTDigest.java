/*
 * Derives the two password hashes used by NTLM and LM authentication. getNTPassword() encodes each
 * char as two bytes, low byte first, and hashes them with MD4. getLMPassword() upper-cases the
 * password and splits the first 14 bytes of its UTF-8 form into two zero-padded 7-byte halves.
 * _createLMPasswordKey() expands each half into a DES key, and encrypting the fixed eight-byte
 * seed with each key gives the 16-byte result. Checked JCE failures are rethrown as
 * NoSuchAlgorithmException.
 */
package jp.ixvidor.util.cipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESKeySpec;

/**
 * ユーザのパスワードに対するNTLMの要求するダイジェストを取得するクラス。
 */
public class NTDigest {
    // パスワードを変換するために必要な固定値
    // HEXで表記すると、実態は"4B.47.53.21.40.23.24.25"になる。
    private static final byte[] _LM_PASSWORD_SEED = new byte[] {
        (byte)'K', (byte)'G', (byte)'S', (byte)'!',
        (byte)'@', (byte)'#', (byte)'$', (byte)'%',
    };
    
    // LMパスワードの生成に使用するDES暗号の種類（パディングは付加しない）
    private static final String _LM_CIPHER_ALGORITHM = "DES/ECB/NoPadding";
    
    /**
     * NTLM認証・ユーザ設定で使用するユーザパスワードのハッシュ値をMD4アルゴリズムにより生成する。
     */
    public static byte[] getNTPassword(String password) {
        // Example: "Ab" becomes 41 00 62 00. A null password throws NullPointerException at
        // length(), and an empty one hashes zero bytes.
        byte[] user = new byte[password.length() * 2];
        
        for (int i = 0, j = 0; i < password.length(); i++, j += 2) {
            char chr = password.charAt(i);
            user[j + 0] = (byte)((chr >> 0) & 0xFF);
            user[j + 1] = (byte)((chr >> 8) & 0xFF);
        }
        
        return MD4.digest(user);
    }
    
    /**
     * LM認証・ユーザ設定で使用するユーザパスワードのハッシュ値をDESアルゴリズムにより生成する。
     * 
     * @throws NoSuchAlgorithmException このExceptionは発生の可能性のある関連例外をラップして返す。
     */
    public static byte[] getLMPassword(String password) throws NoSuchAlgorithmException {
        try {
            // パスワードの準備
            byte[] upperPasswd = password.toUpperCase().getBytes("UTF-8");
            // Java zero-fills both arrays, so positions past the end of a short password stay 0;
            // bytes after the 14th are never read.
            int[] partPasswd1 = new int[7];
            int[] partPasswd2 = new int[7];
            
            for (int i = 0; (i < upperPasswd.length) && (i < partPasswd1.length); i++) {
                partPasswd1[i] = (upperPasswd[i] & 0xFF);
            }
            
            // The second half starts at byte 7. For a password of 7 bytes or fewer this loop never
            // runs, and key2 is built from seven zeros.
            for (int i = 0; (i + 7 < upperPasswd.length) && (i < partPasswd2.length); i++) {
                partPasswd2[i] = (upperPasswd[i + 7] & 0xFF);
            }
            
            // DES暗号の準備
            Cipher cipher = Cipher.getInstance(_LM_CIPHER_ALGORITHM);
            Key key1 = _createLMPasswordKey(partPasswd1);
            Key key2 = _createLMPasswordKey(partPasswd2);
            
            // DES暗号の実行
            byte[] lmBytes = new byte[16];
            // One cipher is reused: the second init() with key2 resets it, so output bytes 0..7
            // come from key1 and bytes 8..15 from key2.
            cipher.init(Cipher.ENCRYPT_MODE, key1);
            cipher.doFinal(_LM_PASSWORD_SEED, 0, _LM_PASSWORD_SEED.length, lmBytes, 0);
            cipher.init(Cipher.ENCRYPT_MODE, key2);
            cipher.doFinal(_LM_PASSWORD_SEED, 0, _LM_PASSWORD_SEED.length, lmBytes, 8);
            
            return lmBytes;
        } catch (UnsupportedEncodingException ex) {
            // Each checked failure from encoding, key building or encryption is wrapped so callers
            // handle one exception type. Cipher.getInstance and SecretKeyFactory.getInstance throw
            // NoSuchAlgorithmException directly.
            throw new NoSuchAlgorithmException(ex);
        } catch (NoSuchPaddingException ex) {
            throw new NoSuchAlgorithmException(ex);
        } catch (InvalidKeyException ex) {
            throw new NoSuchAlgorithmException(ex);
        } catch (InvalidKeySpecException ex) {
            throw new NoSuchAlgorithmException(ex);
        } catch (BadPaddingException ex) {
            throw new NoSuchAlgorithmException(ex);
        } catch (IllegalBlockSizeException ex) {
            throw new NoSuchAlgorithmException(ex);
        } catch (ShortBufferException ex) {
            throw new NoSuchAlgorithmException(ex);
        }
    }
    
    /**
     * DES暗号に使用する鍵を生成する。
     * 
     * @throws NoSuchAlgorithmException DESが利用できない場合
     * @throws InvalidKeyException 鍵が不正な場合
     * @throws InvalidKeySpecException 鍵の仕様が不正な場合
     */
    private static Key _createLMPasswordKey(int[] src) throws NoSuchAlgorithmException, InvalidKeyException,
            InvalidKeySpecException {
        byte[] key = new byte[8];
        
        // Seven input bytes (56 bits) are spread over eight key bytes, seven bits each in the
        // upper positions, and the lowest bit of every key byte is left 0. For example, key[1]
        // takes bit 0 of src[0] as its top bit and bits 7..2 of src[1] below it.
        key[0] = (byte)((src[0] >> 0) & 0xFE);
        key[1] = (byte)(((src[0] << 7) & 0x80) | ((src[1] >> 1) & 0x7E));
        key[2] = (byte)(((src[1] << 6) & 0xC0) | ((src[2] >> 2) & 0x3E));
        key[3] = (byte)(((src[2] << 5) & 0xE0) | ((src[3] >> 3) & 0x1E));
        key[4] = (byte)(((src[3] << 4) & 0xF0) | ((src[4] >> 4) & 0xE));
        key[5] = (byte)(((src[4] << 3) & 0xF8) | ((src[5] >> 5) & 0x6));
        key[6] = (byte)(((src[5] << 2) & 0xFC) | ((src[6] >> 6) & 0x2));
        key[7] = (byte)(((src[6] << 1) & 0xFE));
        
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        // DESKeySpec takes the first 8 bytes of key as the DES key material.
        DESKeySpec keySpec = new DESKeySpec(key);
        return factory.generateSecret(keySpec);
    }
}
