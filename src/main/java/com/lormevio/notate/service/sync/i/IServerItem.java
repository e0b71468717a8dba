package com.lormevio.notate.service.sync.i;

import com.lormevio.notate.model.FolderClass;

import java.util.Date;

/**
 * A note or task as the server holds it.
 */
public interface IServerItem<T> extends IServerId<T> {

	FolderClass getFolderClass();

	String getChangeKey();

	String getBody();

	String getSubject();

	Date getDataCreate();

	double getLat();

	double getLon();

	boolean isFavorite();
}
