/*
 * Holds one permission entry, sent inside a folder's PermissionSet through
 * FolderFields.setPermissions; the two fields can be set only through the constructor. The f1_ and
 * f2_ prefixes put UserId ahead of PermissionLevel in sorted field order.
 */
package com.fenrobex.ews.requests.impl;

import com.fenrobex.android.jaxb.library.Annotations.XmlElement;

/**
 * One entry of a folder's PermissionSet: who, and at which permission level.
 */
public class Permission {

    private static final String TYPES = "http://schemas.microsoft.com/exchange/services/2006/types";

    @XmlElement(name = "UserId", namespace = TYPES)
    private UserId f1_userId;

    @XmlElement(name = "PermissionLevel", namespace = TYPES)
    private String f2_permissionLevel;

    public Permission() {
    }

    public Permission(UserId userId, String permissionLevel) {
        f1_userId = userId;
        f2_permissionLevel = permissionLevel;
    }

    public UserId getUserId() {
        return f1_userId;
    }

    public String getPermissionLevel() {
        return f2_permissionLevel;
    }
}
