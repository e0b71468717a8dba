/*
 * Identifies a user by a SID, a primary SMTP address, a distinguished-user name or a display name;
 * each static factory builds an instance with exactly one of these set.
 */
package com.fenrobex.ews.requests.impl;

import com.fenrobex.android.jaxb.library.Annotations.XmlElement;

public class UserId {
    @XmlElement(name = "SID", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
    private String SID;

    /**
     * Primary SMTP address
     */
    @XmlElement(name = "PrimarySmtpAddress", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
    private String primarySmtpAddress;

    @XmlElement(name = "DistinguishedUser", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
    private String distinguishedUser;

    @XmlElement(name = "DisplayName", namespace = "http://schemas.microsoft.com/exchange/services/2006/types")
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public String getPrimarySmtpAddress() {
        return primarySmtpAddress;
    }

    /**
     * Despite the get prefix, creates a new UserId with only distinguishedUser set; all other
     * fields stay null.
     */
    public static UserId getDistinguishedUser(String name) {
        UserId obj = new UserId();
        obj.distinguishedUser = name;
        return obj;
    }

    public static UserId getSmtpUser(String mail) {
        UserId obj = new UserId();
        obj.primarySmtpAddress = mail;
        return obj;
    }
}
