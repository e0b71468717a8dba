package com.fenrobex.ews.requests.impl.support;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;

/**
 * An Exchange id with its change key, as the Id and ChangeKey attributes of ItemId, FolderId and
 * their kin.
 */
public class EWSId {

    @XmlAttribute(name = "Id")
    public String f1_id;

    @XmlAttribute(name = "ChangeKey")
    public String f2_changeKey;

    public EWSId() {
    }

    public EWSId(String id, String changeKey) {
        f1_id = id;
        f2_changeKey = changeKey;
    }
}
