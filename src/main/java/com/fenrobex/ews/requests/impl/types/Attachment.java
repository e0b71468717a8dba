/*
 * Maps a FileAttachment element and exposes it through IAttachment. The external id and the
 * attachment id are both the Id attribute of AttachmentId, so the two getters always agree. The
 * ChangeKey and contentType are not reachable through these getters.
 */
package com.fenrobex.ews.requests.impl.types;

import com.fenrobex.android.jaxb.library.Annotations.XmlElement;
import com.fenrobex.ews.requests.impl.support.EWSId;
import com.lormevio.notate.service.sync.i.IAttachment;

/**
 * A FileAttachment entry of an item's Attachments list.
 */
public class Attachment implements IAttachment {

    private static final String TYPES = "http://schemas.microsoft.com/exchange/services/2006/types";

    @XmlElement(name = "AttachmentId", namespace = TYPES)
    public EWSId attachmentId;

    @XmlElement(name = "Name", namespace = TYPES)
    public String name;

    @XmlElement(name = "ContentType", namespace = TYPES)
    public String contentType;

    @XmlElement(name = "ContentId", namespace = TYPES)
    public String contentId;

    @Override
    public String getExternalID() {
        return getAttachmentId();
    }

    @Override
    public String getAttachmentId() {
        // Null when the response carried no AttachmentId element, so callers of either getter must
        // accept null.
        return attachmentId != null ? attachmentId.f1_id : null;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public String getName() {
        return name;
    }
}
