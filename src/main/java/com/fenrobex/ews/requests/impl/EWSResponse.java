/*
 * Reads any EWS answer through a single shape. It takes the ServerVersionInfo from the SOAP
 * Header. From the Body it takes an operation response element matched by wildcard, and collects
 * its ResponseMessages whatever their element name. ResponseMessage has fields for every operation
 * this class serves, and each answer fills only the ones present. Callers reach the first message
 * through getMessage, isSuccess and getResponseCode.
 */
package com.fenrobex.ews.requests.impl;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.android.jaxb.library.Annotations.XmlElementWrapper;
import com.fenrobex.ews.requests.impl.support.EWSId;

import java.util.List;

/**
 * Maps the answer of any EWS operation that has no response class of its own (GetFolder,
 * SyncFolderHierarchy, Create/Update/Delete of items, folders and attachments): the server
 * version from the header and the first response message, whatever the operation's name.
 */
public class EWSResponse {

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    private static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";

    /**
     * The wrapper steps through the SOAP Header to reach the version element.
     */
    @XmlElementWrapper(name = "Header", namespace = SOAP)
    @XmlElement(name = "ServerVersionInfo", namespace = T)
    private ServerVersionInfo serverVersionInfo;

    /**
     * The wildcard name accepts whichever response element the operation returns, such as
     * GetFolderResponse or CreateItemResponse.
     */
    @XmlElementWrapper(name = "Body", namespace = SOAP)
    @XmlElement(name = "*", namespace = M)
    private Body body;

    public ServerVersionInfo getServerVersionInfo() {
        return serverVersionInfo;
    }

    /**
     * The first response message, or null when the body holds none.
     */
    public ResponseMessage getMessage() {
        // Treats a missing Body, a missing message list and an empty list alike. Messages after
        // the first are not exposed.
        if (body == null || body.messages == null || body.messages.isEmpty()) {
            return null;
        }
        return body.messages.get(0);
    }

    public boolean isSuccess() {
        ResponseMessage m = getMessage();
        // Only the exact text Success counts; Warning, Error or a missing message all give false.
        return m != null && "Success".equals(m.responseClass);
    }

    public String getResponseCode() {
        ResponseMessage m = getMessage();
        // Null when there is no message, and also when the message has no ResponseCode.
        return m != null ? m.responseCode : null;
    }

    public static class ServerVersionInfo {
        /**
         * Primitive ints, so a missing attribute reads as 0.
         */
        @XmlAttribute(name = "MajorVersion")
        public int majorVersion;

        @XmlAttribute(name = "MinorVersion")
        public int minorVersion;

        @XmlAttribute(name = "Version")
        public String version;
    }

    public static class Body {
        @XmlElementWrapper(name = "ResponseMessages", namespace = M)
        @XmlElement(name = "*", namespace = M)
        public List<ResponseMessage> messages;
    }

    public static class ResponseMessage {
        @XmlAttribute(name = "ResponseClass")
        public String responseClass;

        @XmlElement(name = "ResponseCode", namespace = M)
        public String responseCode;

        @XmlElement(name = "MessageText", namespace = M)
        public String messageText;

        /**
         * The wildcard takes an item element of any kind and keeps only its ItemId.
         */
        @XmlElementWrapper(name = "Items", namespace = M)
        @XmlElement(name = "*", namespace = T)
        public List<ItemIdHolder> items;

        @XmlElementWrapper(name = "Folders", namespace = M)
        @XmlElement(name = "*", namespace = T)
        public List<FindFolderResponse.Folder> folders;

        @XmlElementWrapper(name = "Attachments", namespace = M)
        @XmlElement(name = "*", namespace = T)
        public List<AttachmentHolder> attachments;

        @XmlElement(name = "RootItemId", namespace = M)
        public AttachmentId rootItemId;

        @XmlElement(name = "SyncState", namespace = M)
        public String syncState;

        /**
         * Primitive, so false when the element is absent.
         */
        @XmlElement(name = "IncludesLastFolderInRange", namespace = M)
        public boolean includesLastFolderInRange;

        /**
         * The three change lists share the Changes wrapper and are told apart by element name:
         * Create, Update or Delete.
         */
        @XmlElementWrapper(name = "Changes", namespace = M)
        @XmlElement(name = "Create", namespace = T)
        public List<FolderChange> folderCreates;

        @XmlElementWrapper(name = "Changes", namespace = M)
        @XmlElement(name = "Update", namespace = T)
        public List<FolderChange> folderUpdates;

        @XmlElementWrapper(name = "Changes", namespace = M)
        @XmlElement(name = "Delete", namespace = T)
        public List<FolderDelete> folderDeletes;
    }

    public static class ItemIdHolder {
        @XmlElement(name = "ItemId", namespace = T)
        public EWSId itemId;
    }

    /**
     * Keeps only the AttachmentId of each attachment the server returns.
     */
    public static class AttachmentHolder {
        @XmlElement(name = "AttachmentId", namespace = T)
        public AttachmentId attachmentId;
    }

    /**
     * The attributes of an AttachmentId or RootItemId element.
     */
    public static class AttachmentId {
        @XmlAttribute(name = "Id")
        public String id;

        @XmlAttribute(name = "RootItemId")
        public String rootItemId;

        @XmlAttribute(name = "RootItemChangeKey")
        public String rootItemChangeKey;
    }

    /**
     * A created or updated folder; the element is Folder, TasksFolder or another folder kind.
     */
    public static class FolderChange {
        @XmlElement(name = "*", namespace = T)
        public FindFolderResponse.Folder folder;
    }

    /**
     * A deleted folder is given only by its FolderId.
     */
    public static class FolderDelete {
        @XmlElement(name = "FolderId", namespace = T)
        public EWSId folderId;
    }
}
