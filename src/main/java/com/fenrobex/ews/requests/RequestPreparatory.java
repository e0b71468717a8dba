/*
 * Turns any EWSRequest into the object the composer writes as a SOAP message. Document holds the
 * Envelope element, whose Header fixes the requested version and whose Body is the request object
 * itself. Each call builds a fresh wrapper around the same request reference.
 */
package com.fenrobex.ews.requests;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;

/**
 * Wraps a request into the SOAP envelope: a Header that names the requested server version, and
 * a Body whose children are the request's element fields.
 */
public class RequestPreparatory {

    public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String TYPES_NS = "http://schemas.microsoft.com/exchange/services/2006/types";
    public static final String MESSAGES_NS = "http://schemas.microsoft.com/exchange/services/2006/messages";

    /**
     * A null request leaves Body unset.
     */
    public Object prepare(EWSRequest request) {
        Document document = new Document();
        document.envelope = new Envelope();
        // The request's own fields become the children of Body, so its top field names the
        // operation element.
        document.envelope.f2Body = request;
        return document;
    }

    private static class Document {
        @XmlElement(name = "Envelope", namespace = SOAP_NS)
        private Envelope envelope;
    }

    private static class Envelope {
        @XmlElement(name = "Header", namespace = SOAP_NS)
        private final Header f1Header = new Header();

        @XmlElement(name = "Body", namespace = SOAP_NS)
        private Object f2Body;
    }

    private static class Header {
        @XmlElement(name = "RequestServerVersion", namespace = TYPES_NS)
        private final ServerVersion version = new ServerVersion();
    }

    private static class ServerVersion {
        /**
         * Every request asks for this same version.
         */
        @XmlAttribute(name = "Version")
        private final String version = "Exchange2010_SP2";
    }
}
