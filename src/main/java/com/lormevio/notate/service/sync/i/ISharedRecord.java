/*
 * A share record gives an email hash and whether it is declined or pending.
 */
package com.lormevio.notate.service.sync.i;

import com.lormevio.notate.service.ews.sharing.EmailHash;

public interface ISharedRecord {
	public EmailHash getEmailHash();

	public boolean isDeclined();

	public boolean isPending();
}
