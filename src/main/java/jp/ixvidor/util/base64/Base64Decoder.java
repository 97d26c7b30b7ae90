package jp.ixvidor.util.base64;

import java.util.Base64;

/**
 * Base64テキスト列をバイト列に復元するクラスです。
 */
public class Base64Decoder {
    private Base64Decoder() {
    }

    /**
     * Base64テキスト列をバイト列に復元します。
     * @param text Base64テキスト列
     * @return バイト列
     * @throws IllegalArgumentException テキスト列がBase64形式でない場合
     */
    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
