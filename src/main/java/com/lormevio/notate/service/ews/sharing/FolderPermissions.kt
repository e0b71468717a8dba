/*
 * Pairs a user's display name with an email exposed through EmailIdentifiable.
 */
package com.lormevio.notate.service.ews.sharing

import com.lormevio.notate.service.sync.i.EmailIdentifiable

data class FolderPermissions(val userName: String, override val userEmail: String): EmailIdentifiable
