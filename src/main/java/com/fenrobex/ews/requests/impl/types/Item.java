/*
 * Maps an EWS item's child elements, all in the types namespace, to public fields that the XML
 * binding library fills by element name. Nested elements go to their own classes: ItemId to EWSId,
 * Body to the inner Body class, FileAttachment entries to Attachment, and ExtendedProperty entries
 * to ExtendedPropertyResp, whose static lookups read extPropList. Date-typed fields hold
 * xs:dateTime values as Date.
 */
package com.fenrobex.ews.requests.impl.types;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.android.jaxb.library.Annotations.XmlElementWrapper;
import com.fenrobex.android.jaxb.library.Annotations.XmlValue;
import com.fenrobex.ews.requests.impl.Recurrence;
import com.fenrobex.ews.requests.impl.support.EWSId;
import com.fenrobex.ews.requests.impl.support.ExtendedPropertyResp;

import java.util.Date;
import java.util.List;

/**
 * The fields of an EWS item (Item, Message, Task, Contact, ...) as GetItem returns them. Task
 * fields stay empty for other kinds.
 */
public class Item {

    private static final String TYPES = "http://schemas.microsoft.com/exchange/services/2006/types";

    @XmlElement(name = "ItemId", namespace = TYPES)
    public EWSId itemID;

    @XmlElement(name = "Subject", namespace = TYPES)
    public String subject;

    @XmlElement(name = "Body", namespace = TYPES)
    public Body body;

    /**
     * The wrapper means FileAttachment elements are read from inside an Attachments element. Other
     * attachment element names have no mapping in this class.
     */
    @XmlElementWrapper(name = "Attachments", namespace = TYPES)
    @XmlElement(name = "FileAttachment", namespace = TYPES)
    public List<Attachment> attachments;

    @XmlElement(name = "Importance", namespace = TYPES)
    public String importance;

    @XmlElement(name = "DateTimeSent", namespace = TYPES)
    public Date dateTimeSent;

    @XmlElement(name = "DateTimeCreated", namespace = TYPES)
    public Date dateTimeCreated;

    @XmlElement(name = "ReminderDueBy", namespace = TYPES)
    public Date reminderDueDate;

    /**
     * Boxed, so it can stay null when never set, unlike the primitive hasAttachments below, which
     * reads false by default.
     */
    @XmlElement(name = "ReminderIsSet", namespace = TYPES)
    public Boolean reminderIsSet;

    @XmlElement(name = "HasAttachments", namespace = TYPES)
    public boolean hasAttachments;

    /**
     * No wrapper here: ExtendedProperty elements sit directly under the item, and each becomes one
     * list entry.
     */
    @XmlElement(name = "ExtendedProperty", namespace = TYPES)
    public List<ExtendedPropertyResp> extPropList;

    @XmlElement(name = "EffectiveRights", namespace = TYPES)
    public EffectiveRights effectiveRights;

    @XmlElement(name = "CompleteDate", namespace = TYPES)
    public Date completeDate;

    @XmlElement(name = "DueDate", namespace = TYPES)
    public Date dueDate;

    @XmlElement(name = "Recurrence", namespace = TYPES)
    public Recurrence recurrence;

    @XmlElement(name = "StartDate", namespace = TYPES)
    public Date startDate;

    @XmlElement(name = "Status", namespace = TYPES)
    public String status;

    /**
     * bodyText is the element's text content, and the BodyType attribute says how that text is to
     * be read, for example as HTML or Text.
     */
    public static class Body {
        @XmlAttribute(name = "BodyType")
        public String bodyType;

        @XmlValue
        public String bodyText;
    }
}
