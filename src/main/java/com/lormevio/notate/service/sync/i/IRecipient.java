/*
 * Anything that can report its email address as an EmailHash.
 */
package com.lormevio.notate.service.sync.i;

import com.lormevio.notate.service.ews.sharing.EmailHash;

public interface IRecipient {
	EmailHash getEmail();
}
