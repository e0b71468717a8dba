package com.lormevio.notate.data.storage.db.model

/**
 * The body of one note: the HTML as UTF-8 bytes and its plain text.
 */
data class NoteBody(
    val id: Long,
    val data: ByteArray?,
    val plainText: String?,
    val type: Int,
    val noteId: Long?,
    val descriptions: String?
)
