/*
 * Maps a SOAP FindFolder reply onto nested classes through the annotation-driven binding and
 * offers null-safe accessors over it. Data is nested as Body, then FolderResponse, then
 * RootFolder, which holds two Folder lists: one for plain Folder elements and one for TasksFolder
 * elements. Each getter walks that chain and returns null, or an empty list, as soon as a link is
 * absent, so callers need not check the intermediate objects. Folder adapts each entry to the sync
 * and EWS interfaces, taking its identity and change key from its FolderId.
 */
package com.fenrobex.ews.requests.impl;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.android.jaxb.library.Annotations.XmlElementWrapper;
import com.fenrobex.ews.requests.impl.support.EWSId;
import com.fenrobex.ews.requests.impl.support.ExtendedPropertyResp;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.service.ews.IEwsId;
import com.lormevio.notate.service.ews.IEwsParentId;
import com.lormevio.notate.service.ews.IExchangeFolder;
import com.lormevio.notate.service.sync.i.IServerFolder;

import java.util.ArrayList;
import java.util.List;

public class FindFolderResponse {

    /**
     * Chooses the list by folder class: StickyNote gives the Folder entries and Task gives the
     * TasksFolder entries. Any other class gives null, as does a missing body, response or root
     * folder. The list returned is the bound field itself, and it can also be null when the reply
     * had no entries of that kind.
     */
    public List<Folder> getFolderList(FolderClass fc) {
        if (body != null &&
                body.response != null &&
                body.response.rootFolder != null) {
            switch (fc){
                case StickyNote:
                    return body.response.rootFolder.folderList;
                case Task:
                    return body.response.rootFolder.taskFolderList;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Returns a fresh list that is never null, with the Folder entries first and the TasksFolder
     * entries after them. For example, two folders and one task folder give a list of three in
     * that order. Missing parts add nothing.
     */
    public List<Folder> getCommonFolderList(){
        List<Folder> list = new ArrayList<>();
        if (body != null && body.response != null && body.response.rootFolder != null){
            if(body.response.rootFolder.folderList!= null){
                list.addAll(body.response.rootFolder.folderList);
            }
            if(body.response.rootFolder.taskFolderList!= null){
                list.addAll(body.response.rootFolder.taskFolderList);
            }
        }
        return list;
    }

    /**
     * This method and getResponseCode both return the raw text from the response message, or null
     * when the body or the message is absent.
     */
    public String getResponseClass() {
        if (body != null &&
                body.response != null) {
            return body.response.responseClass;
        }
        return null;
    }

    public String getResponseCode() {
        if (body != null &&
                body.response != null) {
            return body.response.responseCode;
        }
        return null;
    }

    @XmlElementWrapper(name = "Body", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
    @XmlElement(name = "FindFolderResponse", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
    private Body body;

    public static class Body {

        @XmlElementWrapper(name = "ResponseMessages", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "FindFolderResponseMessage", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public FolderResponse response;
    }

    public static class FolderResponse {

        @XmlAttribute(name = "ResponseClass")
        public String responseClass;

        @XmlElement(name = "ResponseCode", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public String responseCode;

        @XmlElement(name = "RootFolder", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public RootFolder rootFolder;
    }

    public static class RootFolder {

        @XmlAttribute(name = "IncludesLastItemInRange")
        public String includesLastItemInRange;

        @XmlAttribute(name = "TotalItemsInView")
        public int totalItemsInView;

        /**
         * Both lists sit under the same Folders wrapper and differ only in the child element name,
         * Folder or TasksFolder.
         */
        @XmlElementWrapper(name = "Folders", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        @XmlElement(name = "Folder", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public List<Folder> folderList;

        @XmlElementWrapper(name = "Folders", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        @XmlElement(name = "TasksFolder", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public List<Folder> taskFolderList;
    }

    /**
     * A single folder entry that serves as server folder, Exchange folder and EWS id holder. Its
     * interface getters are thin aliases over the bound fields.
     */
    public static class Folder implements IServerFolder<EWSId>, IExchangeFolder, IEwsId, IEwsParentId {

        @XmlElement(name = "FolderId", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private EWSId folderID;

        @XmlElement(name = "DisplayName", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private String displayName;

        @XmlElement(name = "ParentFolderId", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private EWSId parentFolderId;

        @XmlElement(name = "TotalCount", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private int totalCount;

        @XmlElement(name = "ChildFolderCount", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private int childFolderCount;

        @XmlElement(name = "UnreadCount", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private int unreadCount;

        @XmlElement(name = "ExtendedProperty", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private List<ExtendedPropertyResp> extPropList;

        public String getDisplayName() {
            return displayName;
        }

        public EWSId getParentFolderId() {
            return parentFolderId;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getChildFolderCount() {
            return childFolderCount;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public EWSId getFolderID() {
            return folderID;
        }

        @Override
        public String getName() {
            return getDisplayName();
        }

        /**
         * Assumes FolderId was present in the reply. A folder without one makes this method and
         * getEwsId throw a NullPointerException.
         */
        @Override
        public String getChangeKey() {
            return getFolderID().f2_changeKey;
        }

        /**
         * The custom order is the extended property looked up by the name folder:customOrder, so
         * it is whatever text the server returned for that property.
         */
        @Override
        public String getOrder() {
            return ExtendedPropertyResp.getPropertyByName(extPropList, "folder:customOrder");
        }

        @Override
        public EWSId getId() {
            return getFolderID();
        }

        @Override
        public EWSId getParentId() {
            return getParentFolderId();
        }

        @Override
        public String getEwsId() {
            return getFolderID().f1_id;
        }
    }
}
