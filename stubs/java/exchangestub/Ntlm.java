/*
 * type2 lays out the challenge message with fixed flags, the server challenge and the upper-cased
 * domain as target name and target information. verify reads the user, domain and NT response from
 * an authenticate message and recomputes the NTLMv2 proof from an MD4 hash of the password, trying
 * the domain as sent and upper-cased. Nothing else in the response's blob is checked, and a
 * malformed message yields false.
 */
package exchangestub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in helper for the stand-in Exchange server: the server side of an NTLM handshake. It
 * writes the challenge (type 2) message and checks the NTLMv2 response of an authenticate
 * (type 3) message against the user's password.
 */
final class Ntlm {

    private static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);
    private static final int FLAGS = 0x00000001 | 0x00000004 | 0x00000200 | 0x00008000 | 0x00010000
            | 0x00080000 | 0x00800000 | 0x20000000 | 0x80000000;

    private Ntlm() {
    }

    static byte[] type2(byte[] challenge, String domain) {
        byte[] target = domain.toUpperCase(Locale.ROOT).getBytes(StandardCharsets.UTF_16LE);
        byte[] info = new byte[4 + target.length + 4];
        info[0] = 2;
        info[2] = (byte) target.length;
        info[3] = (byte) (target.length >> 8);
        System.arraycopy(target, 0, info, 4, target.length);
        byte[] msg = new byte[48 + target.length + info.length];
        System.arraycopy(SIGNATURE, 0, msg, 0, 8);
        msg[8] = 2;
        buffer(msg, 12, target.length, 48);
        int32(msg, 20, FLAGS);
        System.arraycopy(challenge, 0, msg, 24, 8);
        buffer(msg, 40, info.length, 48 + target.length);
        System.arraycopy(target, 0, msg, 48, target.length);
        System.arraycopy(info, 0, msg, 48 + target.length, info.length);
        return msg;
    }

    static boolean verify(byte[] msg, byte[] challenge, String user, String domain, String password) {
        try {
            boolean unicode = (int32(msg, 60) & 1) != 0;
            byte[] nt = field(msg, 20);
            String msgDomain = new String(field(msg, 28), unicode ? StandardCharsets.UTF_16LE : StandardCharsets.US_ASCII);
            String msgUser = new String(field(msg, 36), unicode ? StandardCharsets.UTF_16LE : StandardCharsets.US_ASCII);
            if (!msgUser.equalsIgnoreCase(user) || !msgDomain.equalsIgnoreCase(domain) || nt.length <= 24) {
                return false;
            }
            byte[] ntHash = Md4.digest(password.getBytes(StandardCharsets.UTF_16LE));
            byte[] blob = Arrays.copyOfRange(nt, 16, nt.length);
            byte[] proof = Arrays.copyOfRange(nt, 0, 16);
            for (String d : new String[]{msgDomain, msgDomain.toUpperCase(Locale.ROOT)}) {
                byte[] key = hmac(ntHash, (msgUser.toUpperCase(Locale.ROOT) + d).getBytes(StandardCharsets.UTF_16LE));
                byte[] data = new byte[8 + blob.length];
                System.arraycopy(challenge, 0, data, 0, 8);
                System.arraycopy(blob, 0, data, 8, blob.length);
                if (MessageDigest.isEqual(proof, hmac(key, data))) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] field(byte[] msg, int at) {
        int length = (msg[at] & 0xff) | (msg[at + 1] & 0xff) << 8;
        int offset = int32(msg, at + 4);
        return Arrays.copyOfRange(msg, offset, offset + length);
    }

    private static void buffer(byte[] msg, int at, int length, int offset) {
        msg[at] = (byte) length;
        msg[at + 1] = (byte) (length >> 8);
        msg[at + 2] = (byte) length;
        msg[at + 3] = (byte) (length >> 8);
        int32(msg, at + 4, offset);
    }

    private static int int32(byte[] msg, int at) {
        return (msg[at] & 0xff) | (msg[at + 1] & 0xff) << 8 | (msg[at + 2] & 0xff) << 16 | (msg[at + 3] & 0xff) << 24;
    }

    private static void int32(byte[] msg, int at, int value) {
        for (int i = 0; i < 4; i++) {
            msg[at + i] = (byte) (value >>> (8 * i));
        }
    }
}
