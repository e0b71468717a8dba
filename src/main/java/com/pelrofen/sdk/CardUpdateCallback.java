/*
 * Sends local cards to the card-update endpoint as JSON and fills a caller-owned array from the
 * reply. post writes the body: device and vendor ids, a seconds timestamp with a
 * BCREngine.GenToken token, and one object per card. onResponseOk parses the reply's code and data
 * into ContactInfo objects in the same order.
 */
package com.pelrofen.sdk;

import com.valmelix.logger.Logger;
import com.pelrofen.idcard.HttpSdk;
import com.pelrofen.idcard.PostException;
import com.pelrofen.idcard.SdkException;
import com.pelrofen.idcard.JsonWriter;
import com.pelrofen.nativelib.BCREngine;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CardUpdateCallback extends HttpSdk.HttpCallback {
    private final ContactInfo[] localCards;
    private final ContactInfo[] result;
    final BCRSDK sdk;

    CardUpdateCallback(BCRSDK sdk, ContactInfo[] card, ContactInfo[] origin) {
        super();
        this.sdk = sdk;
        this.localCards = card;
        this.result = origin;
    }

    @Override
    public void onResponseOk(HttpsURLConnection conn, int responseCode)
            throws SdkException {
        try {
            String body = BCRSDK.getBody(conn.getInputStream());
            JSONObject json = new JSONObject(body);
            int code = json.optInt("code");
            // optInt gives 0 for a missing code, so a reply without one counts as success.
            if (code != 0) {
                throw new SdkException(code, json.optString("message"));
            }
            JSONArray data = (JSONArray) json.get("data");
            // Exactly result.length entries are read. A shorter data array makes getJSONObject
            // throw JSONException, which becomes an SdkException; extra entries are ignored.
            for (int i = 0, c = result.length; i < c; ++i) {
                result[i] = new ContactInfo(data.getJSONObject(i));
            }

        } catch (IOException e) {
            Logger.printStackTrace(e);
            throw new SdkException(responseCode, e.getMessage());
        } catch (JSONException e) {
            Logger.printStackTrace(e);
            throw new SdkException(responseCode, e.getMessage());
        }
    }

    @Override
    public void post(HttpsURLConnection connection) throws PostException {
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            OutputStream out = connection.getOutputStream();
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "utf-8"));
            writer.beginObject();
            writer.name("device_id").value(sdk.deviceId);
            writer.name("vendor_id").value(sdk.vendorId);
            String time = System.currentTimeMillis() / 1000L + "";
            writer.name("time_stamp").value(time);
            writer.name("token").value(BCREngine.GenToken(time));
            writer.name("data");
            writer.beginArray();
            for (ContactInfo card : localCards) {
                writer.beginObject();
                // person_id and image_eigenvalue are written only when the card has them; vcf_info
                // is always written.
                if (card.getPersonId() != null)
                    writer.name("person_id").value(card.getPersonId());
                if (card.hasFeature())
                    writer.name("image_eigenvalue").value(card.getFeatureBase64());
                writer.name("vcf_info").writeObject(card.toJSONObject());
                writer.endObject();
                writer.endItem();
            }
            writer.endArray();
            writer.endObject();
            writer.close();
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PostException(0, e);
        }
    }
}
