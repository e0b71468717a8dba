/*
 * Uploads the scaled card image as the raw body of a POST and stores the whole response text in
 * the caller's one-slot array. The base post runs first, then the file is streamed in 1 KB chunks.
 * queryPrecisedResult returns the array's content, and PrecisedResultTask parses it as vCard text.
 */
package com.pelrofen.sdk;

import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.FileRef;
import com.valmelix.transformer.wrapper.SecureFileReader;
import com.pelrofen.idcard.HttpSdk;
import com.pelrofen.idcard.PostException;
import com.pelrofen.idcard.SdkException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.net.ssl.HttpsURLConnection;

class PrecisedResultCallback extends HttpSdk.HttpCallback {
    private final String[] result;
    final BCRSDK sdk;
    private final String image;

    PrecisedResultCallback(BCRSDK sdk, String[] result, String scaledimage) {
        super();
        this.sdk = sdk;
        this.result = result;
        this.image = scaledimage;
    }

    @Override
    public void onResponseOk(HttpsURLConnection conn, int responseCode) throws SdkException {
        try {
            String body = BCRSDK.getBody(conn.getInputStream());
            // On an IOException this slot stays null, and PrecisedResultTask then reports code -1.
            result[0] = body;
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void post(HttpsURLConnection conn) throws PostException {
        // Base request setup runs before the body is written; the output stream must be opened
        // after setDoOutput and the POST method are set.
        super.post(conn);

        FileInputStream in = null;
        OutputStream out = null;
        FileRef imageFile = new FileRef(image);
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            out = conn.getOutputStream();
            in = new SecureFileReader(imageFile);
            byte[] buffer = new byte[1024];

            for (int l; (l = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, l);
            }
            out.close();
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Any failure, including a missing image file, becomes a PostException with code 0.
            // The finally block still closes both streams.
            throw new PostException(0, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }
        }
    }
}
