/*
 * Wraps a user email so a sharing record satisfies the EmailIdentifiable contract.
 */
package com.lormevio.notate.sharing

import com.lormevio.notate.service.sync.i.EmailIdentifiable

data class SharingRecord(
        override val userEmail: String
) : EmailIdentifiable
