package com.lormevio.notate.service.sync.i;

/**
 * An attachment as listed on a server item.
 */
public interface IAttachment {

	String getExternalID();

	String getAttachmentId();

	String getContentId();

	String getName();
}
