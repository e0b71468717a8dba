package com.lormevio.notate.service.sync.i;

import java.util.List;

/**
 * A folder the user shares, with the people it is shared with.
 */
public interface ISharedFolder<T> extends IServerId<T> {

	boolean hasAnyActiveRecipient();

	List<IRecipient> getActiveRecipients();

	List<ISharedRecord> getActiveShareRecord();

	List<ISharedRecord> getDeclinedShareRecord();
}
