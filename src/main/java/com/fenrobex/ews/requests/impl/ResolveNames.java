/*
 * Builds the ResolveNames request body: the entry to resolve goes into UnresolvedEntry, and the
 * messages namespace and ReturnFullContactData="true" are fixed attributes.
 */
package com.fenrobex.ews.requests.impl;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.ews.requests.EWSRequest;

public class ResolveNames implements EWSRequest {

    public ResolveNames(String ue) {
        // The request field is initialised at its declaration, which runs before this constructor
        // body, so it is already non-null here.
        request.f1UnresolvedEntry = ue;
    }

    private static class Req {

        @XmlAttribute(name = "xmlns")
        private final String attrXmlNS = "http://schemas.microsoft.com/exchange/services/2006/messages";

        @XmlAttribute(name = "ReturnFullContactData")
        private final String attr1ReturnFullContactData = "true";

        @XmlElement(name = "UnresolvedEntry")
        private String f1UnresolvedEntry = "";
    }

    @XmlElement(name = "ResolveNames")
    private Req request = new Req();
}
