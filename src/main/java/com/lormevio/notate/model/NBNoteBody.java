package com.lormevio.notate.model;

/**
 * The body of a note: its HTML, the plain text made from it, and the kind of note it is.
 */
@Deprecated
public class NBNoteBody {

    public static final int TYPE_HTML = 0;
    public static final int TYPE_PDF = 1;

    private String data;
    private String plainText;
    private int type = TYPE_HTML;
    private String descriptions;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPlainText() {
        return plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }
}
