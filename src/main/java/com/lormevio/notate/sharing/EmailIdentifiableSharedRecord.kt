/*
 * Pairs an ISharedRecord with a user email, exposing that email through EmailIdentifiable.
 */
package com.lormevio.notate.sharing

import com.lormevio.notate.service.sync.i.EmailIdentifiable
import com.lormevio.notate.service.sync.i.ISharedRecord

data class EmailIdentifiableSharedRecord(
    override val userEmail: String,
    val sharedRecord: ISharedRecord
) : EmailIdentifiable {
    /**
     * Not stored, so it is left out of equals and copy; each read calls sharedRecord.isPending().
     */
    val isPending: Boolean
        get() = sharedRecord.isPending()
}
