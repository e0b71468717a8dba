/*
 * Reads a name-resolution reply out of a SOAP envelope and exposes its results by position. The
 * annotations name the element and namespace each field is read from, and XmlElementWrapper names
 * the element that encloses it. The path therefore runs from Body, through the response message
 * inside ResponseMessages, to each Resolution inside ResolutionSet. Callers ask mailboxSize first,
 * then fetch entries with mailboxGet or contactGet at positions from zero up to that size minus
 * one.
 */
package com.fenrobex.ews.requests.impl;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.android.jaxb.library.Annotations.XmlElementWrapper;

import java.util.List;

public class ResolveNamesResponse {
    @XmlElement(name = "ResolveNamesResponse", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
    @XmlElementWrapper(name = "Body", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
    private Body body;

    /**
     * Returns 0 rather than failing when the body, the message or the resolution set is missing,
     * so a loop bounded by this count does nothing on an empty reply.
     */
    public int mailboxSize() {
        if (body == null || body.response == null || body.response.resolutionList == null)
            return 0;
        return body.response.resolutionList.size();
    }

    /**
     * Throws IndexOutOfBoundsException both for a missing reply and for a position at or past the
     * end: with two resolutions, position 1 works and position 2 throws. The result is null when
     * that resolution had no Mailbox element.
     */
    public Mailbox mailboxGet(int position) {
        if (body == null || body.response == null || body.response.resolutionList == null)
            throw new IndexOutOfBoundsException("Response is empty");
        if (body.response.resolutionList.size() <= position)
            throw new IndexOutOfBoundsException("Response is empty or don't content so many items");
        return body.response.resolutionList.get(position).f1Mailbox;
    }

    /**
     * Follows the same bounds rules as mailboxGet, but returns the resolution's Contact, which is
     * null when no Contact element was present.
     */
    public Contact contactGet(int position) {
        if (body == null || body.response == null || body.response.resolutionList == null)
            throw new IndexOutOfBoundsException("Response is empty");
        if (body.response.resolutionList.size() <= position)
            throw new IndexOutOfBoundsException("Response is empty or don't content so many items");
        return body.response.resolutionList.get(position).f2Contact;
    }

    public static class Body {
        @XmlElement(name = "ResolveNamesResponseMessage", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElementWrapper(name = "ResponseMessages", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public ResolveNamesResponseMessage response;
    }

    public static class ResolveNamesResponseMessage {
        @XmlAttribute(name = "ResponseClass")
        public String responseClass;

        @XmlElement(name = "ResponseCode", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public String responseCode;

        @XmlElement(name = "Resolution", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        @XmlElementWrapper(name = "ResolutionSet", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public List<Resolution> resolutionList;
    }

    /**
     * One match for the resolved name; either part may be absent, so both fields can be null.
     */
    public static class Resolution {
        @XmlElement(name = "Mailbox", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Mailbox f1Mailbox;

        @XmlElement(name = "Contact", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public Contact f2Contact;
    }

    public static class Mailbox {
        @XmlElement(name = "Name", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public String f1Name;

        @XmlElement(name = "EmailAddress", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public String f1EmailAddress;

        @XmlElement(name = "RoutingType", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public String f1RoutingType;

        @XmlElement(name = "MailboxType", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public String f1MailboxType;
    }

    public static class Contact {
        @XmlElement(name = "DisplayName", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public String f1DisplayName;
    }
}
