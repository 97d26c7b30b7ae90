/*
 * Computes the MD4 message digest of a byte array as 16 bytes. digest() passes the input to
 * _padding(), which appends the 0x80 marker, zero fill and the 64-bit bit length and packs the
 * result into little-endian 32-bit words. _calculate() then runs three rounds over each 16-word
 * block and returns the four state words, which digest() writes out low byte first. All methods
 * are static and keep no state between calls.
 */
package jp.ixvidor.util.cipher;

/**
 * MD4のアルゴリズムを実装したクラス。
 */
public class MD4 {
    /**
     * バイト列からMD4のアルゴリズムでハッシュ値を生成する。
     */
    public static byte[] digest(byte[] data) {
        int[] digest = _calculate(_padding(data));
        byte[] hash = new byte[16];
        
        for (int i = 0; i < 4; i++) {
            // Each state word gives four bytes, lowest first; a word 0x67452301 would be written
            // as 01 23 45 67.
            hash[i * 4 + 0] = (byte)((digest[i] >> 0) & 0xFFL);
            hash[i * 4 + 1] = (byte)((digest[i] >> 8) & 0xFFL);
            hash[i * 4 + 2] = (byte)((digest[i] >> 16) & 0xFFL);
            hash[i * 4 + 3] = (byte)((digest[i] >> 24) & 0xFFL);
        }
        
        return hash;
    }
    
    /**
     * パディング処理を行う。
     */
    private static int[] _padding(byte[] data) {
        // データ、0x80、8バイトの長さが収まる64バイト単位の長さ
        int length = (((data.length + 8) / 64) * 64) + 64;
        // Worked example: 3 bytes gives (11/64)*64+64 = 64; 56 bytes gives (64/64)*64+64 = 128,
        // because 56 data bytes plus the marker byte and 8 length bytes no longer fit in 64.
        byte[] padded = new byte[length];
        System.arraycopy(data, 0, padded, 0, data.length);
        
        if (data.length < padded.length) {
            // The marker byte goes directly after the data, and zero fill runs up to the final
            // eight bytes, which are kept for the length.
            padded[data.length] = (byte)0x80;
            
            for (int i = data.length + 1; i < padded.length - 8; i++) {
                padded[i] = 0;
            }
        }
        
        // The length is in bits, stored little-endian in the last eight bytes. 8L forces long
        // arithmetic, so inputs of 2^28 bytes or more do not overflow int.
        long bitLength = data.length * 8L;
        padded[padded.length - 8] = (byte)((bitLength >> 0) & 0xFFL);
        padded[padded.length - 7] = (byte)((bitLength >> 8) & 0xFFL);
        padded[padded.length - 6] = (byte)((bitLength >> 16) & 0xFFL);
        padded[padded.length - 5] = (byte)((bitLength >> 24) & 0xFFL);
        padded[padded.length - 4] = (byte)((bitLength >> 32) & 0xFFL);
        padded[padded.length - 3] = (byte)((bitLength >> 40) & 0xFFL);
        padded[padded.length - 2] = (byte)((bitLength >> 48) & 0xFFL);
        padded[padded.length - 1] = (byte)((bitLength >> 56) & 0xFFL);
        
        int[] originals = new int[padded.length / 4];
        
        for (int i = 0; i < originals.length; i++) {
            originals[i] = 0;
            // Bytes are joined little-endian. & 0xFF stops sign extension; without it, byte 0x80
            // would become 0xFFFFFF80 and set the upper bits.
            originals[i] |= ((padded[i * 4 + 0] & 0xFF) << 0);
            originals[i] |= ((padded[i * 4 + 1] & 0xFF) << 8);
            originals[i] |= ((padded[i * 4 + 2] & 0xFF) << 16);
            originals[i] |= ((padded[i * 4 + 3] & 0xFF) << 24);
        }
        
        return originals;
    }
    
    /**
     * ハッシュ値の計算を行う。
     */
    private static int[] _calculate(int[] originals) {
        // 初期値
        int a = 0x67452301;
        int b = 0xefcdab89;
        int c = 0x98badcfe;
        int d = 0x10325476;
        
        // originals.length is always a multiple of 16 because _padding returns a multiple of 64
        // bytes, so every block is complete.
        for (int index = 0; index < originals.length; index += 16) {
            int x[] = new int[16];
            // The state before the block is saved and added back after the rounds. These
            // additions, like all others here, wrap modulo 2^32 through int overflow.
            int a0 = a;
            int b0 = b;
            int c0 = c;
            int d0 = d;
            
            for (int i = 0; i < 16; i++) {
                x[i] = originals[index + i];
            }
            
            // 第1ラウンド
            //   ビット循環シフトの量は3, 7, 11, 19を繰り返し
            for (int i = 0; i < 16; i += 4) {
                // Each step updates a, d, c, b in turn and passes the other three rotated one
                // place, so the four calls differ only in argument order.
                a = _calcRound1(a, b, c, d, x[i + 0], 3);
                d = _calcRound1(d, a, b, c, x[i + 1], 7);
                c = _calcRound1(c, d, a, b, x[i + 2], 11);
                b = _calcRound1(b, c, d, a, x[i + 3], 19);
            }
            
            // 第2ラウンド
            // 　ビット循環シフトの量は3, 5, 9, 13を繰り返し
            for (int i = 0; i < 4; i++) {
                a = _calcRound2(a, b, c, d, x[i + 0], 3);
                d = _calcRound2(d, a, b, c, x[i + 4], 5);
                c = _calcRound2(c, d, a, b, x[i + 8], 9);
                b = _calcRound2(b, c, d, a, x[i + 12], 13);
            }
            
            // 第3ラウンド
            //   ビット循環シフトの量は3, 9, 11, 15を繰り返し
            for (int i = 0; i < 2; i++) {
                // Together the nested loops visit words in the order 0, 8, 4, 12, 2, 10, 6, 14, 1,
                // 9, 5, 13, 3, 11, 7, 15.
                for (int j = 0; j < 4; j += 2) {
                    a = _calcRound3(a, b, c, d, x[i + j + 0], 3);
                    d = _calcRound3(d, a, b, c, x[i + j + 8], 9);
                    c = _calcRound3(c, d, a, b, x[i + j + 4], 11);
                    b = _calcRound3(b, c, d, a, x[i + j + 12], 15);
                }
            }
            
            a = a0 + a;
            b = b0 + b;
            c = c0 + c;
            d = d0 + d;
        }
        
        return new int[]{a, b, c, d};
    }
    
    /**
     * 第1ラウンドの計算を行う。
     */
    private static int _calcRound1(int a, int b, int c, int d, int k, int s) {
        return _circulShift(a + _calcF(b, c, d) + k, s);
    }
    
    /**
     * 第2ラウンドの計算を行う。
     */
    private static int _calcRound2(int a, int b, int c, int d, int k, int s) {
        return _circulShift(a + _calcG(b, c, d) + k + 0x5a827999, s);
    }
    
    /**
     * 第3ラウンドの計算を行う。
     */
    private static int _calcRound3(int a, int b, int c, int d, int k, int s) {
        return _circulShift(a + _calcH(b, c, d) + k + 0x6ed9eba1, s);
    }
    
    /**
     * F関数の計算を行う。
     */
    private static int _calcF(int x, int y, int z) {
        // Bitwise select: where x is 1 take y, otherwise z. For example, x=0b10, y=0b11, z=0b00
        // gives 0b10.
        return (x & y) | ((~ x) & z);
    }
    
    /**
     * G関数の計算を行う。
     */
    private static int _calcG(int x, int y, int z) {
        // Bitwise majority: a result bit is 1 when at least two of x, y, z have it set.
        return (x & y) | (x & z) | (y & z);
    }
    
    /**
     * H関数の計算を行う。
     */
    private static int _calcH(int x, int y, int z) {
        // Bitwise parity: a result bit is 1 when an odd number of the inputs have it set.
        return x ^ y ^ z;
    }
    
    /**
     * 左にビット循環シフトする。
     */
    private static int _circulShift(int v, int s) {
        // Shift amounts used here range from 3 to 19, so 32 - s stays in 13..29. >>> brings the
        // wrapped bits in without sign fill.
        return (v << s) | (v >>> (32 - s));
    }
}
