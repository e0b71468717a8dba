/*
 * A server folder is an id and a parent id with name, change key and order.
 */
package com.lormevio.notate.service.sync.i;

public interface IServerFolder<T> extends IServerParentId<T>, IServerId<T> {

	String getName();

	String getChangeKey();

	String getOrder();
}
