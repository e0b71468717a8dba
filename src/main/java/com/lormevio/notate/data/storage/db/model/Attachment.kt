/*
 * A row model for an attachment; noteId links it to a note, and only id is non-null.
 */
package com.lormevio.notate.data.storage.db.model

data class Attachment(
    val id: Long,
    val internalId: String?,
    val externalId: String?,
    val name: String?,
    val description: String?,
    val location: String?,
    val type: String?,
    val noteId: Long?
)
