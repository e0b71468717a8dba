/*
 * Models the sharing screen as loading, or as adding or editing with the recipients already
 * shared.
 */
package com.lormevio.notate.sharing

sealed class SharingState {
    object Loading : SharingState()

    data class Addition(val existingRecipients: List<EmailIdentifiableSharedRecord>) : SharingState()

    data class Editing(val existingRecipients: List<EmailIdentifiableSharedRecord>) : SharingState()
}
