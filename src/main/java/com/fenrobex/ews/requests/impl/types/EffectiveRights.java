package com.fenrobex.ews.requests.impl.types;

import com.fenrobex.android.jaxb.library.Annotations.XmlElement;

/**
 * What the signed-in user may do with an item.
 */
public class EffectiveRights {

    private static final String TYPES = "http://schemas.microsoft.com/exchange/services/2006/types";

    @XmlElement(name = "Modify", namespace = TYPES)
    public boolean modify;

    @XmlElement(name = "Delete", namespace = TYPES)
    public boolean delete;
}
