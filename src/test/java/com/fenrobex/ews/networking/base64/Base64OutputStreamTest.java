/*
 * Checks that Base64OutputStream decodes MIME-encoded text back to the original bytes when the
 * text arrives in 333-byte pieces and the stream is closed. Since 333 is not a multiple of 4, the
 * pieces end inside four-character groups and across line breaks.
 */
package com.fenrobex.ews.networking.base64;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

public class Base64OutputStreamTest {

    @Test
    public void decodesTextSplitAnywhereWithLineBreaks() throws Exception {
        // 10001 is 3 × 3333 + 2, so the encoding ends with one padding character.
        byte[] data = new byte[10001];
        new Random(7).nextBytes(data);
        byte[] text = Base64.getMimeEncoder().encodeToString(data).getBytes(StandardCharsets.US_ASCII);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64OutputStream decoder = new Base64OutputStream(out, 0, false);
        for (int i = 0; i < text.length; i += 333) {
            decoder.write(text, i, Math.min(333, text.length - i));
        }
        decoder.close();

        assertArrayEquals(data, out.toByteArray());
    }
}
