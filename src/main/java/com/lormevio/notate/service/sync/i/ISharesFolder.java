/*
 * A shared folder is a server id with name, sharer and pending state.
 */
package com.lormevio.notate.service.sync.i;

import com.lormevio.notate.service.ews.sharing.EmailHash;

public interface ISharesFolder<T> extends IServerId<T> {

	String getName();

	EmailHash getSharedBy();

	boolean isPending();
}
