/*
 * Describes each EWS operation as a plain object graph that the annotation-driven composer writes
 * under the SOAP Body. Each operation class holds a private Req for its operation element and
 * fills it in its constructor from the caller's ids and fields; RequestPreparatory then wraps the
 * result. Shared pieces are reused across operations: shapes, folder references, and the writable
 * item and folder fields. Every folder read or write carries the custom order property built by
 * customOrderUri. Where one of several element names is possible, each name has its own field, and
 * the constructor sets just one of them.
 */
package com.fenrobex.ews.requests.impl;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.android.jaxb.library.Annotations.XmlElementWrapper;
import com.fenrobex.android.jaxb.library.Annotations.XmlValue;
import com.fenrobex.ews.requests.EWSRequest;
import com.fenrobex.ews.requests.impl.support.EWSId;
import com.fenrobex.ews.requests.impl.support.ExtendedPropertyResp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The EWS operations the app sends, besides ResolveNames. Each request class maps the operation
 * element of the SOAP Body; fields are named so that their sorted order is the schema order.
 */
public final class Requests {

    /**
     * The messages and types namespaces, package-visible; RequestPreparatory and EWSResponse
     * declare the same values separately.
     */
    static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";

    /** Name of the extended property that holds a folder's display order. */
    public static final String CUSTOM_ORDER = "folder:customOrder";

    private Requests() {
    }

    /**
     * Builds a new FieldURI on each call, so every request gets its own instance instead of
     * sharing one across lists. The order is stored under PublicStrings as a String property.
     */
    public static ExtendedPropertyResp.FieldURI customOrderUri() {
        ExtendedPropertyResp.FieldURI uri = new ExtendedPropertyResp.FieldURI();
        uri.propertySetId = "PublicStrings";
        uri.propertyName = CUSTOM_ORDER;
        uri.propertyType = "String";
        return uri;
    }

    // ---- shared parts -------------------------------------------------------------------------

    public static class FieldURI {
        @XmlAttribute(name = "FieldURI")
        String uri;

        /**
         * Takes a field name in EWS form, such as folder:DisplayName or item:Subject.
         */
        FieldURI(String uri) {
            this.uri = uri;
        }
    }

    /**
     * Both lists start empty; GetFolder and SyncFolderHierarchy add to them.
     */
    public static class AdditionalProperties {
        @XmlElement(name = "FieldURI", namespace = T)
        List<FieldURI> f1_fieldURIs = new ArrayList<>();

        @XmlElement(name = "ExtendedFieldURI", namespace = T)
        List<ExtendedPropertyResp.FieldURI> f2_extendedFieldURIs = new ArrayList<>();
    }

    public static class Shape {
        @XmlElement(name = "BaseShape", namespace = T)
        String f1_baseShape;

        @XmlElement(name = "BodyType", namespace = T)
        String f2_bodyType;

        @XmlElement(name = "AdditionalProperties", namespace = T)
        AdditionalProperties f3_additional;

        /**
         * A null bodyType, as the folder shapes and SyncFolderItems pass, leaves BodyType unset.
         */
        Shape(String baseShape, String bodyType) {
            f1_baseShape = baseShape;
            f2_bodyType = bodyType;
        }
    }

    public static class DistinguishedFolderId {
        @XmlAttribute(name = "Id")
        String id;

        DistinguishedFolderId(String id) {
            this.id = id;
        }
    }

    /**
     * A folder id, either a real one or a distinguished name ("notes", "tasks", ...).
     */
    public static class FolderRef {
        @XmlElement(name = "FolderId", namespace = T)
        EWSId f1_folderId;

        @XmlElement(name = "DistinguishedFolderId", namespace = T)
        DistinguishedFolderId f2_distinguished;

        /**
         * Each factory sets exactly one of the two fields and leaves the other null.
         */
        public static FolderRef of(EWSId id) {
            FolderRef ref = new FolderRef();
            ref.f1_folderId = id;
            return ref;
        }

        /**
         * The name goes into the Id attribute of DistinguishedFolderId.
         */
        public static FolderRef distinguished(String name) {
            FolderRef ref = new FolderRef();
            ref.f2_distinguished = new DistinguishedFolderId(name);
            return ref;
        }
    }

    public static class Body {
        /**
         * HTML unless setNotes switches it to Text.
         */
        @XmlAttribute(name = "BodyType")
        String bodyType = "HTML";

        @XmlValue
        String text;

        /**
         * A null text still creates the Body; ItemFields.setBody avoids this by passing only
         * non-null html.
         */
        Body(String text) {
            this.text = text;
        }
    }

    /** One entry of a contact's e-mail addresses or phone numbers, under its key. */
    public static class KeyedEntry {
        /**
         * Key names the slot, such as EmailAddress1 or BusinessPhone; the value becomes the
         * element text.
         */
        @XmlAttribute(name = "Key")
        String key;

        @XmlValue
        String value;

        KeyedEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class AddressEntry {
        /**
         * Always Business; Street and PostalCode are the only address parts written.
         */
        @XmlAttribute(name = "Key")
        String key = "Business";

        @XmlElement(name = "Street", namespace = T)
        String f1_street;

        @XmlElement(name = "PostalCode", namespace = T)
        String f2_postalCode;
    }

    /**
     * The writable fields of a note (Item), task (Task) or contact (Contact); unset fields are
     * left out. The f07x and f08x fields are a contact's only.
     */
    public static class ItemFields {
        @XmlElement(name = "ItemClass", namespace = T)
        public String f01_itemClass;

        @XmlElement(name = "Subject", namespace = T)
        public String f02_subject;

        /**
         * Package-private and set only through setBody or setNotes, which build the Body element.
         */
        @XmlElement(name = "Body", namespace = T)
        Body f03_body;

        @XmlElement(name = "Importance", namespace = T)
        public String f04_importance;

        @XmlElement(name = "ReminderDueBy", namespace = T)
        public Date f05_reminderDueBy;

        /**
         * Boolean rather than boolean, so an unset flag stays null instead of defaulting to false.
         */
        @XmlElement(name = "ReminderIsSet", namespace = T)
        public Boolean f06_reminderIsSet;

        /**
         * Sorted name order puts f07_displayName before f07a_givenName, because '_' sorts below
         * 'a', and f08f_surname before f09_completeDate. The two-digit prefixes also keep
         * f10_dueDate after f09.
         */
        @XmlElement(name = "DisplayName", namespace = T)
        public String f07_displayName;

        @XmlElement(name = "GivenName", namespace = T)
        public String f07a_givenName;

        @XmlElement(name = "CompanyName", namespace = T)
        public String f07b_companyName;

        /**
         * A single entry, so a contact carries one e-mail address, always under EmailAddress1.
         */
        @XmlElementWrapper(name = "EmailAddresses", namespace = T)
        @XmlElement(name = "Entry", namespace = T)
        KeyedEntry f08_email;

        @XmlElementWrapper(name = "PhysicalAddresses", namespace = T)
        @XmlElement(name = "Entry", namespace = T)
        AddressEntry f08a_address;

        /**
         * Null until addPhone first stores a number.
         */
        @XmlElementWrapper(name = "PhoneNumbers", namespace = T)
        @XmlElement(name = "Entry", namespace = T)
        List<KeyedEntry> f08b_phones;

        @XmlElement(name = "BusinessHomePage", namespace = T)
        public String f08c_businessHomePage;

        @XmlElement(name = "Department", namespace = T)
        public String f08d_department;

        @XmlElement(name = "JobTitle", namespace = T)
        public String f08e_jobTitle;

        @XmlElement(name = "Surname", namespace = T)
        public String f08f_surname;

        @XmlElement(name = "CompleteDate", namespace = T)
        public Date f09_completeDate;

        @XmlElement(name = "DueDate", namespace = T)
        public Date f10_dueDate;

        @XmlElement(name = "StartDate", namespace = T)
        public Date f11_startDate;

        @XmlElement(name = "Status", namespace = T)
        public String f12_status;

        public void setBody(String html) {
            // A null html clears any body set earlier, unlike setNotes, which leaves it in place.
            f03_body = html != null ? new Body(html) : null;
        }

        public void setEmail(String address) {
            // There is no null check, so a null address still creates the entry.
            f08_email = new KeyedEntry("EmailAddress1", address);
        }

        /** A contact's plain-text notes, its body. */
        public void setNotes(String text) {
            // Called with text, it replaces any body set by setBody.
            if (text != null) {
                f03_body = new Body(text);
                f03_body.bodyType = "Text";
            }
        }

        /** The business address; left out when neither part is given. */
        public void setAddress(String street, String postalCode) {
            // Example: a null street with postal code "12345" still creates the entry, with only
            // PostalCode filled.
            if (street != null || postalCode != null) {
                f08a_address = new AddressEntry();
                f08a_address.f1_street = street;
                f08a_address.f2_postalCode = postalCode;
            }
        }

        /** A phone number under its key (BusinessPhone, HomePhone, MobilePhone, BusinessFax), when given. */
        public void addPhone(String key, String number) {
            // Phones keep the order in which they were added; a null number adds nothing and does
            // not create the list.
            if (number != null) {
                if (f08b_phones == null) {
                    f08b_phones = new ArrayList<>();
                }
                f08b_phones.add(new KeyedEntry(key, number));
            }
        }
    }

    /**
     * The writable fields of a folder.
     */
    public static class FolderFields {
        /**
         * The prefixes f1_ to f4_ give the order FolderClass, DisplayName, ExtendedProperty,
         * PermissionSet.
         */
        @XmlElement(name = "FolderClass", namespace = T)
        public String f1_folderClass;

        @XmlElement(name = "DisplayName", namespace = T)
        public String f2_displayName;

        @XmlElement(name = "ExtendedProperty", namespace = T)
        ExtendedPropertyResp f3_extendedProperty;

        @XmlElement(name = "PermissionSet", namespace = T)
        PermissionSet f4_permissionSet;

        /**
         * The order travels as an ExtendedProperty keyed by customOrderUri and replaces any order
         * set before.
         */
        public void setOrder(String order) {
            f3_extendedProperty = new ExtendedPropertyResp();
            f3_extendedProperty.f1_fieldURI = customOrderUri();
            f3_extendedProperty.f2_value = order;
        }

        /**
         * The given list is stored as it is, not copied.
         */
        public void setPermissions(List<Permission> permissions) {
            f4_permissionSet = new PermissionSet();
            f4_permissionSet.permissions = permissions;
        }
    }

    public static class PermissionSet {
        @XmlElementWrapper(name = "Permissions", namespace = T)
        @XmlElement(name = "Permission", namespace = T)
        List<Permission> permissions;
    }

    private static String folderElement(boolean tasks) {
        return tasks ? "TasksFolder" : "Folder";
    }

    // ---- folders ------------------------------------------------------------------------------

    public static class GetFolder implements EWSRequest {
        /**
         * The operation element is this single field, so the Body holds just GetFolder.
         */
        @XmlElement(name = "GetFolder", namespace = M)
        private final Req request = new Req();

        private static class Req {
            @XmlElement(name = "FolderShape", namespace = M)
            Shape f1_shape = new Shape("AllProperties", null);

            @XmlElement(name = "FolderIds", namespace = M)
            FolderRef f2_folderIds;
        }

        /**
         * With permissions, the folder's PermissionSet is asked for as well.
         */
        public GetFolder(FolderRef folder, boolean permissions) {
            // Example: FolderRef.distinguished("notes") with permissions true asks for
            // AllProperties plus the custom order and folder:PermissionSet, for the folder whose
            // DistinguishedFolderId Id is notes.
            request.f2_folderIds = folder;
            // A new AdditionalProperties is needed because the Shape constructor leaves it null.
            request.f1_shape.f3_additional = new AdditionalProperties();
            request.f1_shape.f3_additional.f2_extendedFieldURIs.add(customOrderUri());
            if (permissions) {
                request.f1_shape.f3_additional.f1_fieldURIs.add(new FieldURI("folder:PermissionSet"));
            }
        }
    }

    public static class SyncFolderHierarchy implements EWSRequest {
        @XmlElement(name = "SyncFolderHierarchy", namespace = M)
        private final Req request = new Req();

        private static class Req {
            @XmlElement(name = "FolderShape", namespace = M)
            Shape f1_shape = new Shape("AllProperties", null);

            @XmlElement(name = "SyncFolderId", namespace = M)
            FolderRef f2_syncFolderId;

            @XmlElement(name = "SyncState", namespace = M)
            String f3_syncState;
        }

        /**
         * The shape asks for the custom order of every synced folder. A null syncState leaves
         * SyncState unset.
         */
        public SyncFolderHierarchy(FolderRef folder, String syncState) {
            request.f1_shape.f3_additional = new AdditionalProperties();
            request.f1_shape.f3_additional.f2_extendedFieldURIs.add(customOrderUri());
            request.f2_syncFolderId = folder;
            request.f3_syncState = syncState;
        }
    }

    public static class CreateFolder implements EWSRequest {
        @XmlElement(name = "CreateFolder", namespace = M)
        private final Req request = new Req();

        private static class Req {
            @XmlElement(name = "ParentFolderId", namespace = M)
            FolderRef f1_parent;

            @XmlElementWrapper(name = "Folders", namespace = M)
            @XmlElement(name = "Folder", namespace = T)
            FolderFields f2_folder;

            /**
             * Both fields sit under the same Folders wrapper; which one is set decides whether the
             * element is Folder or TasksFolder.
             */
            @XmlElementWrapper(name = "Folders", namespace = M)
            @XmlElement(name = "TasksFolder", namespace = T)
            FolderFields f3_tasksFolder;
        }

        /**
         * tasks chooses TasksFolder; the parent may be a real id or a distinguished folder.
         */
        public CreateFolder(FolderRef parent, FolderFields folder, boolean tasks) {
            request.f1_parent = parent;
            if (tasks) {
                request.f3_tasksFolder = folder;
            } else {
                request.f2_folder = folder;
            }
        }
    }

    /**
     * Sets one folder field: DisplayName, the custom order or the PermissionSet, whichever the
     * given fields carry.
     */
    public static class UpdateFolder implements EWSRequest {
        @XmlElement(name = "UpdateFolder", namespace = M)
        private final Req request = new Req();

        private static class Req {
            /**
             * The change list holds one FolderChange, so each UpdateFolder changes a single
             * folder.
             */
            @XmlElementWrapper(name = "FolderChanges", namespace = M)
            @XmlElement(name = "FolderChange", namespace = T)
            FolderChange f1_change = new FolderChange();
        }

        /**
         * Addresses the folder by its real id only; by the f1_ prefix FolderId comes before the
         * Updates list.
         */
        private static class FolderChange {
            @XmlElement(name = "FolderId", namespace = T)
            EWSId f1_folderId;

            @XmlElementWrapper(name = "Updates", namespace = T)
            @XmlElement(name = "SetFolderField", namespace = T)
            List<SetFolderField> f2_updates = new ArrayList<>();
        }

        /**
         * add sets exactly one of f1 and f2, and exactly one of f3 and f4.
         */
        private static class SetFolderField {
            @XmlElement(name = "FieldURI", namespace = T)
            FieldURI f1_fieldURI;

            @XmlElement(name = "ExtendedFieldURI", namespace = T)
            ExtendedPropertyResp.FieldURI f2_extendedFieldURI;

            @XmlElement(name = "Folder", namespace = T)
            FolderFields f3_folder;

            @XmlElement(name = "TasksFolder", namespace = T)
            FolderFields f4_tasksFolder;
        }

        /**
         * Each non-null argument adds its own SetFolderField, in the order name, custom order,
         * permissions, and each carries a fresh FolderFields holding only that one field. Example:
         * displayName "Work" and order "3" with null permissions give two updates; three null
         * arguments give an empty Updates list.
         */
        public UpdateFolder(EWSId folderId, boolean tasks, String displayName, String order, List<Permission> permissions) {
            request.f1_change.f1_folderId = folderId;
            if (displayName != null) {
                FolderFields fields = new FolderFields();
                fields.f2_displayName = displayName;
                add(tasks, new FieldURI("folder:DisplayName"), null, fields);
            }
            if (order != null) {
                FolderFields fields = new FolderFields();
                fields.setOrder(order);
                // The custom order is an extended property, so ExtendedFieldURI names it and the
                // plain FieldURI stays null.
                add(tasks, null, customOrderUri(), fields);
            }
            if (permissions != null) {
                FolderFields fields = new FolderFields();
                fields.setPermissions(permissions);
                add(tasks, new FieldURI("folder:PermissionSet"), null, fields);
            }
        }

        /**
         * tasks picks TasksFolder or Folder as the element that carries the fields, in the same
         * way as CreateFolder.
         */
        private void add(boolean tasks, FieldURI uri, ExtendedPropertyResp.FieldURI extended, FolderFields fields) {
            SetFolderField set = new SetFolderField();
            set.f1_fieldURI = uri;
            set.f2_extendedFieldURI = extended;
            if (tasks) {
                set.f4_tasksFolder = fields;
            } else {
                set.f3_folder = fields;
            }
            request.f1_change.f2_updates.add(set);
        }
    }

    public static class DeleteFolder implements EWSRequest {
        @XmlElement(name = "DeleteFolder", namespace = M)
        private final Req request = new Req();

        private static class Req {
            /**
             * Every folder deletion is a HardDelete.
             */
            @XmlAttribute(name = "DeleteType")
            String deleteType = "HardDelete";

            @XmlElementWrapper(name = "FolderIds", namespace = M)
            @XmlElement(name = "FolderId", namespace = T)
            EWSId f1_folderId;
        }

        public DeleteFolder(EWSId folderId) {
            request.f1_folderId = folderId;
        }
    }

    // ---- items --------------------------------------------------------------------------------

    public static class SyncFolderItems implements EWSRequest {
        @XmlElement(name = "SyncFolderItems", namespace = M)
        private final Req request = new Req();

        private static class Req {
            /**
             * IdOnly asks only for the ids of changed items; GetItem fetches an item in full.
             */
            @XmlElement(name = "ItemShape", namespace = M)
            Shape f1_shape = new Shape("IdOnly", null);

            @XmlElement(name = "SyncFolderId", namespace = M)
            FolderRef f2_syncFolderId;

            @XmlElement(name = "SyncState", namespace = M)
            String f3_syncState;

            /**
             * At most 512 changes per call; the returned SyncState lets the next call continue
             * from there.
             */
            @XmlElement(name = "MaxChangesReturned", namespace = M)
            int f4_maxChanges = 512;
        }

        /**
         * Built with FolderRef.of, so only a real folder id can be synced here, not a
         * distinguished name.
         */
        public SyncFolderItems(EWSId folderId, String syncState) {
            request.f2_syncFolderId = FolderRef.of(folderId);
            request.f3_syncState = syncState;
        }
    }

    public static class GetItem implements EWSRequest {
        @XmlElement(name = "GetItem", namespace = M)
        private final Req request = new Req();

        private static class Req {
            /**
             * AllProperties, with the body returned as HTML.
             */
            @XmlElement(name = "ItemShape", namespace = M)
            Shape f1_shape = new Shape("AllProperties", "HTML");

            @XmlElementWrapper(name = "ItemIds", namespace = M)
            @XmlElement(name = "ItemId", namespace = T)
            EWSId f2_itemId;
        }

        public GetItem(EWSId itemId) {
            request.f2_itemId = itemId;
        }
    }

    /**
     * Saves one new item in a folder; kind is the element name: Item, Task or Contact.
     */
    public static class CreateItem implements EWSRequest {
        @XmlElement(name = "CreateItem", namespace = M)
        private final Req request = new Req();

        private static class Req {
            /**
             * SaveOnly stores the item without sending it.
             */
            @XmlAttribute(name = "MessageDisposition")
            String disposition = "SaveOnly";

            @XmlElement(name = "SavedItemFolderId", namespace = M)
            FolderRef f1_folder;

            /**
             * Three fields share the Items wrapper, so the element name can be Contact, Item or
             * Task; the constructor sets exactly one.
             */
            @XmlElementWrapper(name = "Items", namespace = M)
            @XmlElement(name = "Contact", namespace = T)
            ItemFields f2_contact;

            @XmlElementWrapper(name = "Items", namespace = M)
            @XmlElement(name = "Item", namespace = T)
            ItemFields f3_item;

            @XmlElementWrapper(name = "Items", namespace = M)
            @XmlElement(name = "Task", namespace = T)
            ItemFields f4_task;
        }

        /**
         * Any kind other than Task or Contact, null included, is written as Item. Example: both
         * "Item" and "Note" give f3_item.
         */
        public CreateItem(FolderRef folder, String kind, ItemFields fields) {
            request.f1_folder = folder;
            if ("Task".equals(kind)) {
                request.f4_task = fields;
            } else if ("Contact".equals(kind)) {
                request.f2_contact = fields;
            } else {
                request.f3_item = fields;
            }
        }
    }

    /**
     * Sets (or, for a null value, deletes) item fields. NeverOverwrite makes a stale change key
     * fail with ErrorIrresolvableConflict.
     */
    public static class UpdateItem implements EWSRequest {
        @XmlElement(name = "UpdateItem", namespace = M)
        private final Req request = new Req();

        private static class Req {
            @XmlAttribute(name = "ConflictResolution")
            String conflictResolution = "NeverOverwrite";

            @XmlAttribute(name = "MessageDisposition")
            String disposition = "SaveOnly";

            /**
             * One ItemChange per request, so a call updates a single item.
             */
            @XmlElementWrapper(name = "ItemChanges", namespace = M)
            @XmlElement(name = "ItemChange", namespace = T)
            ItemChange f1_change = new ItemChange();
        }

        private static class ItemChange {
            @XmlElement(name = "ItemId", namespace = T)
            EWSId f1_itemId;

            /**
             * Set entries and delete entries share the Updates wrapper and are told apart by
             * element name.
             */
            @XmlElementWrapper(name = "Updates", namespace = T)
            @XmlElement(name = "SetItemField", namespace = T)
            List<SetItemField> f2_set = new ArrayList<>();

            @XmlElementWrapper(name = "Updates", namespace = T)
            @XmlElement(name = "DeleteItemField", namespace = T)
            List<FieldOnly> f3_delete = new ArrayList<>();
        }

        /**
         * One of f2_item and f3_task is set per entry, according to tasks.
         */
        private static class SetItemField {
            @XmlElement(name = "FieldURI", namespace = T)
            FieldURI f1_fieldURI;

            @XmlElement(name = "Item", namespace = T)
            ItemFields f2_item;

            @XmlElement(name = "Task", namespace = T)
            ItemFields f3_task;
        }

        /**
         * A deletion names only the field and carries no value.
         */
        private static class FieldOnly {
            @XmlElement(name = "FieldURI", namespace = T)
            FieldURI f1_fieldURI;
        }

        /**
         * Fixed for the whole change: every set() call writes its fields under Task when this is
         * true, and under Item when it is false.
         */
        private final boolean tasks;

        public UpdateItem(EWSId itemId, boolean tasks) {
            this.tasks = tasks;
            request.f1_change.f1_itemId = itemId;
        }

        /**
         * fields carries the one field named by fieldUri (such as "item:Subject"); null fields
         * delete it.
         */
        public UpdateItem set(String fieldUri, ItemFields fields) {
            // Example: set("item:Subject", fields).set("item:Body", null) adds one SetItemField
            // and one DeleteItemField to the same ItemChange. Each call returns this for chaining.
            if (fields == null) {
                FieldOnly delete = new FieldOnly();
                delete.f1_fieldURI = new FieldURI(fieldUri);
                request.f1_change.f3_delete.add(delete);
                return this;
            }
            SetItemField set = new SetItemField();
            set.f1_fieldURI = new FieldURI(fieldUri);
            if (tasks) {
                set.f3_task = fields;
            } else {
                set.f2_item = fields;
            }
            request.f1_change.f2_set.add(set);
            return this;
        }
    }

    public static class DeleteItem implements EWSRequest {
        @XmlElement(name = "DeleteItem", namespace = M)
        private final Req request = new Req();

        private static class Req {
            /**
             * Applies a deletion to every occurrence of a recurring task; the attribute is sent
             * for other items too.
             */
            @XmlAttribute(name = "AffectedTaskOccurrences")
            String occurrences = "AllOccurrences";

            @XmlAttribute(name = "DeleteType")
            String deleteType = "HardDelete";

            @XmlElementWrapper(name = "ItemIds", namespace = M)
            @XmlElement(name = "ItemId", namespace = T)
            EWSId f1_itemId;
        }

        public DeleteItem(EWSId itemId) {
            request.f1_itemId = itemId;
        }
    }

    // ---- attachments --------------------------------------------------------------------------

    public static class AttachmentRef {
        @XmlAttribute(name = "Id")
        String id;

        AttachmentRef(String id) {
            this.id = id;
        }
    }

    public static class GetAttachment implements EWSRequest {
        @XmlElement(name = "GetAttachment", namespace = M)
        private final Req request = new Req();

        private static class Req {
            @XmlElementWrapper(name = "AttachmentIds", namespace = M)
            @XmlElement(name = "AttachmentId", namespace = T)
            AttachmentRef f1_id;
        }

        /**
         * Exactly one attachment per call.
         */
        public GetAttachment(String attachmentId) {
            request.f1_id = new AttachmentRef(attachmentId);
        }
    }

    public static class DeleteAttachment implements EWSRequest {
        @XmlElement(name = "DeleteAttachment", namespace = M)
        private final Req request = new Req();

        private static class Req {
            @XmlElementWrapper(name = "AttachmentIds", namespace = M)
            @XmlElement(name = "AttachmentId", namespace = T)
            AttachmentRef f1_id;
        }

        public DeleteAttachment(String attachmentId) {
            request.f1_id = new AttachmentRef(attachmentId);
        }
    }

    /**
     * Adds a file attachment to an item. The Content text is the placeholder that the file-push
     * request replaces with the file's base64 while sending.
     */
    public static class CreateAttachment implements EWSRequest {
        @XmlElement(name = "CreateAttachment", namespace = M)
        private final Req request = new Req();

        private static class Req {
            @XmlElement(name = "ParentItemId", namespace = M)
            EWSId f1_parent;

            /**
             * The FileAttachment is created together with the request, so the constructor only
             * fills in its fields.
             */
            @XmlElementWrapper(name = "Attachments", namespace = M)
            @XmlElement(name = "FileAttachment", namespace = T)
            FileAttachment f2_attachment = new FileAttachment();
        }

        /**
         * The prefixes keep Name, ContentType, ContentId and Content in that order, with the
         * content last.
         */
        private static class FileAttachment {
            @XmlElement(name = "Name", namespace = T)
            String f1_name;

            @XmlElement(name = "ContentType", namespace = T)
            String f2_contentType;

            @XmlElement(name = "ContentId", namespace = T)
            String f3_contentId;

            /**
             * Holds the pattern. writeBody splices the file in at the pattern's first occurrence
             * in the composed XML, so the pattern should not appear any earlier, for example
             * inside the name or the content type.
             */
            @XmlElement(name = "Content", namespace = T)
            String f4_content;
        }

        /**
         * pattern must be the same string that is later given to FileOutBuilder.setPattern for
         * this request.
         */
        public CreateAttachment(EWSId parentItemId, String name, String contentType, String contentId, String pattern) {
            request.f1_parent = parentItemId;
            request.f2_attachment.f1_name = name;
            request.f2_attachment.f2_contentType = contentType;
            request.f2_attachment.f3_contentId = contentId;
            request.f2_attachment.f4_content = pattern;
        }
    }
}
