package com.lormevio.notate.data.storage.db.model

/**
 * The preview image of one note: the file path and when it was made.
 */
data class NotePreview(
    val id: Long,
    val path: String?,
    val createdDate: String?,
    val noteId: Long?
)
