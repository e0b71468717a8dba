/*
 * Binds a SOAP GetFolder reply that carries permission sets and offers lookups over the
 * permissions of the first folder returned. getFolders merges the Folder and TasksFolder entries,
 * with the Folder entries first. Each public lookup reads index 0 of that merged list.
 */
package com.fenrobex.ews.requests.impl;

import com.fenrobex.android.jaxb.library.Annotations.XmlAttribute;
import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.android.jaxb.library.Annotations.XmlElementWrapper;
import com.fenrobex.ews.requests.EWSRequest;
import com.fenrobex.ews.requests.impl.support.EWSId;

import java.util.ArrayList;
import java.util.List;

public class GetFolderPermissionsResponse implements EWSRequest {

    @XmlElementWrapper(name = "Body", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
    @XmlElement(name = "GetFolderResponse", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
    private Body body;

    /**
     * Builds a new list on every call, so a method that calls it several times gets a fresh copy
     * each time. The list is never null and is empty when the body or response is absent.
     */
    private List<Folder> getFolders() {
        List<Folder> list = new ArrayList<>();
        if (body != null && body.response != null){
            if (body.response.folderList != null){
                list.addAll(body.response.folderList);
            }
            if (body.response.tasksFolderList != null){
                list.addAll(body.response.tasksFolderList);
            }
        }
        return list;
    }

    /**
     * Returns the permissions of the first folder in the response, or null if there is none.
     */
    public List<Permission> getPermissionsForFirst() {
        if (getFolders().size()!=0
                && getFolders().get(0).permissionSet != null) {
            return getFolders().get(0).permissionSet.permissionList;
        }
        return null;
    }

    /**
     * Does no checks, so it needs at least one folder that has a permission set. Otherwise get(0)
     * throws IndexOutOfBoundsException or the field access throws NullPointerException.
     */
    public List<Permission> getAllPermissions() {
        return getFolders().get(0).permissionSet.permissionList;
    }

    /**
     * Compares the given address exactly, case included, with each permission's primary SMTP
     * address and returns the first match. smtpAddress must be non-null. The result is null when
     * nothing matches or when the first folder has no permission set.
     */
    public Permission getPermissionForSMTPUser(String smtpAddress) {
        if (getFolders().size()!=0
                && getFolders().get(0).permissionSet != null) {
            for (Permission p : getFolders().get(0).permissionSet.permissionList) {
                if (p.getUserId() != null &&
                        smtpAddress.equals(p.getUserId().getPrimarySmtpAddress()))
                    return p;
            }
        }
        return null;
    }

    public static class Body {

        @XmlElementWrapper(name = "ResponseMessages", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "GetFolderResponseMessage", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public FolderResponse response;
    }

    public static class FolderResponse {

        @XmlAttribute(name = "ResponseClass")
        public String responseClass;

        @XmlElement(name = "ResponseCode", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        public String responseCode;

        /**
         * Folder and TasksFolder entries share the Folders wrapper and are bound to separate lists
         * by element name.
         */
        @XmlElementWrapper(name = "Folders", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "Folder", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public List<Folder> folderList;

        @XmlElementWrapper(name = "Folders", namespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
        @XmlElement(name = "TasksFolder", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        public List<Folder> tasksFolderList;
    }

    public static class Folder {

        @XmlElement(name = "FolderId", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private EWSId folderId;

        /**
         * Null when the folder came back without a PermissionSet, which the guarded lookups check
         * for.
         */
        @XmlElement(name = "PermissionSet", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        private PermissionSet permissionSet;

    }

    public static class PermissionSet {

        @XmlElementWrapper(name = "Permissions", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        @XmlElement(name = "Permission", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
        List<Permission> permissionList;
    }
}
