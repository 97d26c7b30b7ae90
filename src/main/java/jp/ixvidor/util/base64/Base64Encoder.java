package jp.ixvidor.util.base64;

import java.util.Base64;

/**
 * バイト列をBase64テキスト列に変換するクラスです。
 */
public class Base64Encoder {
    private Base64Encoder() {
    }

    /**
     * バイト列をBase64テキスト列に変換します。<br>
     * テキスト列は64文字ごとに改行されます。
     * @param data 変換するバイト列
     * @return Base64テキスト列
     */
    public static String encode(byte[] data) {
        return Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(data);
    }
}
