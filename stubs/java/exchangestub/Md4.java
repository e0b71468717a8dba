/*
 * Pads the input to whole 64-byte blocks, ending with its bit length, runs the three 16-step
 * rounds on each block, and writes the four state words out little-endian as the 16-byte digest.
 */
package exchangestub;

/**
 * Stand-in helper for the stand-in Exchange server: the MD4 digest (RFC 1320), which the NTLM
 * password hash needs and the JDK does not offer publicly.
 */
final class Md4 {

    private Md4() {
    }

    static byte[] digest(byte[] input) {
        int n = ((input.length + 8) / 64 + 1) * 64;
        byte[] msg = new byte[n];
        System.arraycopy(input, 0, msg, 0, input.length);
        msg[input.length] = (byte) 0x80;
        long bits = (long) input.length * 8;
        for (int i = 0; i < 8; i++) {
            msg[n - 8 + i] = (byte) (bits >>> (8 * i));
        }
        int a = 0x67452301, b = 0xefcdab89, c = 0x98badcfe, d = 0x10325476;
        int[] x = new int[16];
        for (int off = 0; off < n; off += 64) {
            for (int i = 0; i < 16; i++) {
                x[i] = (msg[off + 4 * i] & 0xff) | (msg[off + 4 * i + 1] & 0xff) << 8
                        | (msg[off + 4 * i + 2] & 0xff) << 16 | (msg[off + 4 * i + 3] & 0xff) << 24;
            }
            int aa = a, bb = b, cc = c, dd = d;
            int[] s1 = {3, 7, 11, 19};
            for (int i = 0; i < 16; i++) {
                int f = (b & c) | (~b & d);
                int t = Integer.rotateLeft(a + f + x[i], s1[i % 4]);
                a = d; d = c; c = b; b = t;
            }
            int[] s2 = {3, 5, 9, 13};
            for (int i = 0; i < 16; i++) {
                int k = (i % 4) * 4 + i / 4;
                int g = (b & c) | (b & d) | (c & d);
                int t = Integer.rotateLeft(a + g + x[k] + 0x5a827999, s2[i % 4]);
                a = d; d = c; c = b; b = t;
            }
            int[] s3 = {3, 9, 11, 15};
            int[] order = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};
            for (int i = 0; i < 16; i++) {
                int h = b ^ c ^ d;
                int t = Integer.rotateLeft(a + h + x[order[i]] + 0x6ed9eba1, s3[i % 4]);
                a = d; d = c; c = b; b = t;
            }
            a += aa; b += bb; c += cc; d += dd;
        }
        byte[] out = new byte[16];
        int[] words = {a, b, c, d};
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                out[4 * i + j] = (byte) (words[i] >>> (8 * j));
            }
        }
        return out;
    }
}
