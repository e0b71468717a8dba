/*
 * Maps one ExtendedProperty element of an EWS response and offers three static lookups over a list
 * of them, such as Item's extPropList. The lookups differ only in the key they compare. Name and
 * id compare as exact strings, so an id given as "33028" does not match one stored as "0x8104".
 * The tag lookup compares decoded numbers instead. Entries with no ExtendedFieldURI are skipped
 * rather than failing the search.
 */
package com.fenrobex.ews.requests.impl.support;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;

import java.util.List;

/**
 * One ExtendedProperty: the ExtendedFieldURI that names it and its Value. The lookups return the
 * value of the first property that matches, or null (also for a null list).
 */
public class ExtendedPropertyResp {

    private static final String TYPES = "http://schemas.microsoft.com/exchange/services/2006/types";

    @XmlElement(name = "ExtendedFieldURI", namespace = TYPES)
    public FieldURI f1_fieldURI;

    @XmlElement(name = "Value", namespace = TYPES)
    public String f2_value;

    /**
     * All attributes stay raw strings; only getPropertyByTag turns one of them, PropertyTag, into
     * a number.
     */
    public static class FieldURI {
        @XmlAttribute(name = "DistinguishedPropertySetId")
        public String propertySetId;

        @XmlAttribute(name = "PropertyId")
        public String propertyId;

        @XmlAttribute(name = "PropertyName")
        public String propertyName;

        @XmlAttribute(name = "PropertyTag")
        public String propertyTag;

        @XmlAttribute(name = "PropertyType")
        public String propertyType;
    }

    public static String getPropertyByName(List<ExtendedPropertyResp> list, String name) {
        if (list != null) {
            for (ExtendedPropertyResp p : list) {
                // The search name must not be null: name.equals throws NullPointerException as
                // soon as an entry with a FieldURI is reached. Calling equals on name rather than
                // on propertyName lets entries without a name simply not match.
                if (p.f1_fieldURI != null && name.equals(p.f1_fieldURI.propertyName)) {
                    return p.f2_value;
                }
            }
        }
        return null;
    }

    public static String getPropertyById(List<ExtendedPropertyResp> list, String id) {
        if (list != null) {
            for (ExtendedPropertyResp p : list) {
                if (p.f1_fieldURI != null && id.equals(p.f1_fieldURI.propertyId)) {
                    return p.f2_value;
                }
            }
        }
        return null;
    }

    /**
     * Tags compare as numbers, so "0x1090" matches "0x1090" and "4240".
     */
    public static String getPropertyByTag(List<ExtendedPropertyResp> list, String tag) {
        if (list != null) {
            for (ExtendedPropertyResp p : list) {
                // The null check keeps Integer.decode from being handed a null tag. Integer.decode
                // reads "0x" or "#" as hex and a leading zero as octal, so "010" decodes to 8. A
                // tag that is not a number throws NumberFormatException instead of returning null,
                // and the search tag is decoded again for every entry.
                if (p.f1_fieldURI != null && p.f1_fieldURI.propertyTag != null
                        && Integer.decode(tag).equals(Integer.decode(p.f1_fieldURI.propertyTag))) {
                    return p.f2_value;
                }
            }
        }
        return null;
    }
}
