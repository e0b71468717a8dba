/*
 * Keeps a card's fields as engine result items, so all three sources end in the same list: the
 * engine constructor copies its items, and the JSON constructor and Builder add one item per field
 * through add. Only the engine path sets the feature bytes and the rotation angle; only JSON and
 * vCard set the person id. toJSONObject writes the items and the person id but not the feature or
 * the angle, so a result sent through JSON comes back without them.
 */
package com.pelrofen.sdk;

import android.util.Base64;

import com.pelrofen.nativelib.BCREngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A recognised card: its fields (BCREngine.AttrbStyle_* with their text), the card image's feature
 * bytes and, for a card the server knows, its person id. Built from the engine's result, from the
 * server's vCard or from the JSON that toJSONObject writes.
 */
public class ContactInfo {
    private final List<BCREngine.ResultItem> items = new ArrayList<>();
    private byte[] feature;
    private String personId;
    private int rotateAngle;

    private ContactInfo() {
    }

    public ContactInfo(BCREngine.Result result) {
        // A null item array leaves the list empty.
        if (result.items != null) {
            Collections.addAll(items, result.items);
        }
        feature = result.feature;
        rotateAngle = result.rotateAngle;
    }

    public ContactInfo(JSONObject json) throws JSONException {
        // An absent person_id gives null, not an empty string, so toJSONObject omits it again.
        personId = json.optString("person_id", null);
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // An element without type or content throws JSONException.
            add(item.getInt("type"), item.getString("content"));
        }
    }

    private void add(int type, String content) {
        BCREngine.ResultItem item = new BCREngine.ResultItem();
        item.AttrbStyle = type;
        item.Content = content;
        items.add(item);
    }

    public List<BCREngine.ResultItem> getItems() {
        return items;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public String getPersonId() {
        return personId;
    }

    public boolean hasFeature() {
        // An empty array counts as no feature, so getFeatureBase64 gives null for it too.
        return feature != null && feature.length > 0;
    }

    public String getFeatureBase64() {
        return hasFeature() ? Base64.encodeToString(feature, Base64.NO_WRAP) : null;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONArray array = new JSONArray();
        for (BCREngine.ResultItem item : items) {
            array.put(new JSONObject().put("type", item.getType()).put("content", item.getContent()));
        }
        JSONObject json = new JSONObject().put("items", array);
        if (personId != null) {
            json.put("person_id", personId);
        }
        return json;
    }

    /** Reads a vCard (3.0) into a ContactInfo, one field for each property the engine knows. */
    public static class Builder {
        private final ContactInfo info = new ContactInfo();

        public Builder appendVcf(String vcf) {
            // Folded lines (a CRLF followed by a space) are joined first, so a long value split
            // over lines is read whole; the text is then split on LF or CRLF.
            for (String line : vcf.replace("\r\n ", "").split("\r?\n")) {
                int colon = line.indexOf(':');
                // Skips lines without a colon and lines that start with one, which have no
                // property name.
                if (colon <= 0) {
                    continue;
                }
                // The name before the colon with its parameters split off: TEL;TYPE=CELL gives TEL
                // in head[0], while params keeps the whole name for the TEL checks.
                String[] head = line.substring(0, colon).toUpperCase().split(";");
                String value = line.substring(colon + 1).trim();
                String params = line.substring(0, colon).toUpperCase();
                switch (head[0]) {
                    case "FN":
                        info.add(BCREngine.AttrbStyle_NAME, value);
                        break;
                    case "N": {
                        // The -1 limit keeps empty parts, so N:A;B;;; gives last name A and first
                        // name B; the first name is added even when it is empty.
                        String[] parts = value.split(";", -1);
                        info.add(BCREngine.AttrbStyle_LAST_NAME, parts[0]);
                        if (parts.length > 1) {
                            info.add(BCREngine.AttrbStyle_FIRST_NAME, parts[1]);
                        }
                        break;
                    }
                    case "TEL":
                        // Checked in this order, so TEL;TYPE=CELL,FAX is a fax; a number with none
                        // of the three words is a work phone.
                        info.add(params.contains("FAX") ? BCREngine.AttrbStyle_FAX
                                : params.contains("CELL") ? BCREngine.AttrbStyle_MOBILE
                                : params.contains("HOME") ? BCREngine.AttrbStyle_HOMETEL
                                : BCREngine.AttrbStyle_WORKTEL, value);
                        break;
                    case "EMAIL":
                        info.add(BCREngine.AttrbStyle_EMAIL, value);
                        break;
                    case "URL":
                        info.add(BCREngine.AttrbStyle_WEB, value);
                        break;
                    case "TITLE":
                        info.add(BCREngine.AttrbStyle_JOBTITLE, value);
                        break;
                    case "ORG": {
                        String[] parts = value.split(";", -1);
                        info.add(BCREngine.AttrbStyle_COMPANY, parts[0]);
                        // Unlike N, an empty second part adds no department.
                        if (parts.length > 1 && !parts[1].isEmpty()) {
                            info.add(BCREngine.AttrbStyle_DEPARTMENT, parts[1]);
                        }
                        break;
                    }
                    case "ADR":
                        // Empty address parts are dropped: ;;A;B;;C; becomes A, B, C.
                        info.add(BCREngine.AttrbStyle_ADDRESS, value.replaceAll("^;+|;+$", "").replaceAll(";+", ", "));
                        break;
                    case "NOTE":
                        info.add(BCREngine.AttrbStyle_NOTE, value);
                        break;
                    case "X-IS-PERSONID":
                        // A repeated person id keeps the last one, while repeated fields are all
                        // added.
                        info.personId = value;
                        break;
                    default:
                        break;
                }
            }
            return this;
        }

        public ContactInfo create() {
            // Returns the same object on each call, so later appendVcf calls still add to it.
            return info;
        }
    }
}
