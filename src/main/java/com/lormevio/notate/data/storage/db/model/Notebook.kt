package com.lormevio.notate.data.storage.db.model

/**
 * A notebook row: one Exchange account with its credentials and per-class sync statuses.
 * Dates are ISO 8601 text; the statuses and the type are enum ordinals.
 */
data class Notebook(
    val id: Long,
    val externalPassword: String?,
    val externalUrl: String?,
    val externalUser: String?,
    val createdDate: String,
    val lastModifiedDate: String,
    val name: String,
    val syncStatus: Int,
    val type: Int,
    val externalEmail: String?,
    val tasksSyncStatus: Int,
    val serverVersion: String
)
