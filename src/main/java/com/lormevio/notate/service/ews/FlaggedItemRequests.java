/*
 * Defines the XML request bodies and one response mapping for the EWS calls made by
 * ExchangeStorage. Each request class wraps a private Req whose annotated fields the marshalling
 * library turns into the operation's element, attributes and children. Constructors, or
 * UpdateItem.set, fill the parts that vary per call. flagStatusUri and taskDateUri return a new
 * property reference on every call, used by GetItem to read the properties, by FindItem to filter
 * on them and by UpdateItem to write or remove them. FindItemResponse maps the SOAP reply that
 * findItems reads.
 */
package com.lormevio.notate.service.ews;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.android.jaxb.library.Annotations.XmlElementWrapper;
import com.fenrobex.ews.requests.EWSRequest;
import com.fenrobex.ews.requests.impl.EWSResponse;
import com.fenrobex.ews.requests.impl.Requests;
import com.fenrobex.ews.requests.impl.support.EWSId;
import com.fenrobex.ews.requests.impl.support.ExtendedPropertyResp;
import com.fenrobex.ews.requests.impl.support.PropertyId;

import java.util.ArrayList;
import java.util.List;

/**
 * The EWS operations of the flagged e-mails: find the mailbox folders, find the flagged items of
 * a folder, read one with its follow-up flag properties, and set its flag. Fields are named so
 * that their sorted order is the schema order.
 */
final class FlaggedItemRequests {

    /**
     * Each annotation picks one of these namespaces: messages (M) for operation-level elements,
     * types (T) for nested ones, and SOAP for the envelope body.
     */
    static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The follow-up flag status (PR_FLAG_STATUS): 2 flagged, 1 complete. */
    static final String FLAG_STATUS_TAG = "0x1090";
    /**
     * Kept as strings because they are written as the extended property's text value with type
     * Integer.
     */
    static final String FLAGGED = "2";
    static final String COMPLETE = "1";

    /**
     * Only nested types and static factories live here, so no instance is ever made.
     */
    private FlaggedItemRequests() {
    }

    /**
     * A new object on each call, so one request's use of it never changes another's. It addresses
     * the property by tag with type Integer.
     */
    static ExtendedPropertyResp.FieldURI flagStatusUri() {
        ExtendedPropertyResp.FieldURI uri = new ExtendedPropertyResp.FieldURI();
        uri.propertyTag = FLAG_STATUS_TAG;
        uri.propertyType = "Integer";
        return uri;
    }

    /**
     * Addresses a task property by the numeric value of the given PropertyId in the Task property
     * set. Its SystemTime type means any value written must be a date-time string.
     */
    static ExtendedPropertyResp.FieldURI taskDateUri(PropertyId id) {
        ExtendedPropertyResp.FieldURI uri = new ExtendedPropertyResp.FieldURI();
        uri.propertySetId = "Task";
        uri.propertyId = String.valueOf(id.getValue());
        uri.propertyType = "SystemTime";
        return uri;
    }

    /**
     * Shared by FindFolder, FindItem and GetItem. Only GetItem fills BodyType and
     * AdditionalProperties, so for the others these stay null.
     */
    static class ItemShape {
        @XmlElement(name = "BaseShape", namespace = T)
        String f1_baseShape;

        @XmlElement(name = "BodyType", namespace = T)
        String f2_bodyType;

        @XmlElement(name = "AdditionalProperties", namespace = T)
        AdditionalProperties f3_additional;
    }

    /**
     * Starts empty so GetItem can add references straight away.
     */
    static class AdditionalProperties {
        @XmlElement(name = "ExtendedFieldURI", namespace = T)
        List<ExtendedPropertyResp.FieldURI> f1_extended = new ArrayList<>();
    }

    /** Every folder under the mailbox root. */
    static class FindFolder implements EWSRequest {
        /**
         * Deep traversal returns folders at every level below the root, not just its direct
         * children.
         */
        @XmlElement(name = "FindFolder", namespace = M)
        private final Req request = new Req();

        private static class Req {
            @XmlAttribute(name = "Traversal")
            String traversal = "Deep";

            @XmlElement(name = "FolderShape", namespace = M)
            ItemShape f1_shape = new ItemShape();

            @XmlElement(name = "ParentFolderIds", namespace = M)
            Requests.FolderRef f2_parent = Requests.FolderRef.distinguished("msgfolderroot");

            Req() {
                f1_shape.f1_baseShape = "Default";
            }
        }
    }

    /**
     * Carries the right-hand operand of the comparison in its Value attribute.
     */
    static class Constant {
        @XmlAttribute(name = "Value")
        String value;
    }

    /**
     * The left operand is always the flag-status property, and the caller sets the constant.
     */
    static class Comparison {
        @XmlElement(name = "ExtendedFieldURI", namespace = T)
        ExtendedPropertyResp.FieldURI f1_uri = flagStatusUri();

        @XmlElementWrapper(name = "FieldURIOrConstant", namespace = T)
        @XmlElement(name = "Constant", namespace = T)
        Constant f2_constant = new Constant();
    }

    /** The ids of a folder's items whose flag is set or complete (no restriction in a search folder). */
    static class FindItem implements EWSRequest {
        @XmlElement(name = "FindItem", namespace = M)
        private final Req request = new Req();

        private static class Req {
            @XmlAttribute(name = "Traversal")
            String traversal = "Shallow";

            @XmlElement(name = "ItemShape", namespace = M)
            ItemShape f1_shape = new ItemShape();

            @XmlElementWrapper(name = "Restriction", namespace = M)
            @XmlElement(name = "IsGreaterThan", namespace = T)
            Comparison f2_flagged;

            @XmlElement(name = "ParentFolderIds", namespace = M)
            Requests.FolderRef f3_parent;
        }

        /**
         * IdOnly makes the server return just ids and change keys. With flaggedOnly the
         * restriction is flag status greater than "0", so status 2 (flagged) and 1 (complete)
         * pass. Otherwise f2_flagged stays null and no Restriction is built.
         */
        FindItem(Requests.FolderRef folder, boolean flaggedOnly) {
            request.f1_shape.f1_baseShape = "IdOnly";
            request.f3_parent = folder;
            if (flaggedOnly) {
                request.f2_flagged = new Comparison();
                request.f2_flagged.f2_constant.value = "0";
            }
        }
    }

    /** One item with its flag status and follow-up dates. */
    static class GetItem implements EWSRequest {
        @XmlElement(name = "GetItem", namespace = M)
        private final Req request = new Req();

        private static class Req {
            @XmlElement(name = "ItemShape", namespace = M)
            ItemShape f1_shape = new ItemShape();

            @XmlElementWrapper(name = "ItemIds", namespace = M)
            @XmlElement(name = "ItemId", namespace = T)
            EWSId f2_itemId;
        }

        /**
         * Asks for all properties with an HTML body. It also asks for the flag status and one task
         * date for each PropertyId value, so the reply carries everything the flagged e-mail
         * needs.
         */
        GetItem(EWSId itemId) {
            request.f1_shape.f1_baseShape = "AllProperties";
            request.f1_shape.f2_bodyType = "HTML";
            request.f1_shape.f3_additional = new AdditionalProperties();
            request.f1_shape.f3_additional.f1_extended.add(flagStatusUri());
            for (PropertyId id : PropertyId.values()) {
                request.f1_shape.f3_additional.f1_extended.add(taskDateUri(id));
            }
            request.f2_itemId = itemId;
        }
    }

    static class MessageFields {
        @XmlElement(name = "ExtendedProperty", namespace = T)
        ExtendedPropertyResp f1_property;
    }

    /**
     * The URI appears twice: once to name the field being set, and again inside the Message's
     * ExtendedProperty next to the value.
     */
    static class SetItemField {
        @XmlElement(name = "ExtendedFieldURI", namespace = T)
        ExtendedPropertyResp.FieldURI f1_uri;

        @XmlElement(name = "Message", namespace = T)
        MessageFields f2_message;
    }

    /**
     * Naming the property is enough for the server to remove it from the item.
     */
    static class DeleteItemField {
        @XmlElement(name = "ExtendedFieldURI", namespace = T)
        ExtendedPropertyResp.FieldURI f1_uri;
    }

    /**
     * One item's change list, split into set entries and delete entries.
     */
    static class ItemChange {
        @XmlElement(name = "ItemId", namespace = T)
        EWSId f1_itemId;

        @XmlElementWrapper(name = "Updates", namespace = T)
        @XmlElement(name = "SetItemField", namespace = T)
        List<SetItemField> f2_set = new ArrayList<>();

        @XmlElementWrapper(name = "Updates", namespace = T)
        @XmlElement(name = "DeleteItemField", namespace = T)
        List<DeleteItemField> f3_delete = new ArrayList<>();
    }

    /** Sets (or, for a null value, removes) extended properties of a message; a stale change key is a conflict. */
    static class UpdateItem implements EWSRequest {
        @XmlElement(name = "UpdateItem", namespace = M)
        private final Req request = new Req();

        private static class Req {
            /**
             * With NeverOverwrite, a change key older than the server's gives
             * ErrorIrresolvableConflict. SaveOnly stores the change without sending the message.
             */
            @XmlAttribute(name = "ConflictResolution")
            String conflictResolution = "NeverOverwrite";

            @XmlAttribute(name = "MessageDisposition")
            String disposition = "SaveOnly";

            @XmlElementWrapper(name = "ItemChanges", namespace = M)
            @XmlElement(name = "ItemChange", namespace = T)
            ItemChange f1_change = new ItemChange();
        }

        UpdateItem(EWSId itemId) {
            request.f1_change.f1_itemId = itemId;
        }

        /**
         * Returns this so calls chain. Entries keep call order within each list, and calling twice
         * with the same URI adds two entries.
         */
        UpdateItem set(ExtendedPropertyResp.FieldURI uri, String value) {
            if (value == null) {
                DeleteItemField delete = new DeleteItemField();
                delete.f1_uri = uri;
                request.f1_change.f3_delete.add(delete);
                return this;
            }
            SetItemField set = new SetItemField();
            set.f1_uri = uri;
            set.f2_message = new MessageFields();
            set.f2_message.f1_property = new ExtendedPropertyResp();
            set.f2_message.f1_property.f1_fieldURI = uri;
            set.f2_message.f1_property.f2_value = value;
            request.f1_change.f2_set.add(set);
            return this;
        }
    }

    /** The answer to FindItem: the ids of the items found. */
    public static class FindItemResponse {
        /**
         * Only the FindItem response message is mapped, and each missing level is left null for
         * findItems to check.
         */
        @XmlElementWrapper(name = "Body", namespace = SOAP)
        @XmlElement(name = "FindItemResponse", namespace = M)
        Body body;

        public static class Body {
            @XmlElementWrapper(name = "ResponseMessages", namespace = M)
            @XmlElement(name = "FindItemResponseMessage", namespace = M)
            Message message;
        }

        public static class Message {
            @XmlAttribute(name = "ResponseClass")
            String responseClass;

            @XmlElement(name = "ResponseCode", namespace = M)
            String responseCode;

            @XmlElement(name = "RootFolder", namespace = M)
            RootFolder rootFolder;
        }

        /**
         * Left null when the reply has no Items element, which findItems treats as no items.
         */
        public static class RootFolder {
            @XmlElementWrapper(name = "Items", namespace = T)
            @XmlElement(name = "*", namespace = T)
            List<EWSResponse.ItemIdHolder> items;
        }
    }
}
