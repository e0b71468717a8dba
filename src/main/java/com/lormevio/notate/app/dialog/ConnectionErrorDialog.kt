package com.lormevio.notate.app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.lormevio.notate.R

/**
 * The Exchange server could not be reached with the typed settings: the host activity (a
 * [TwoBtnDialogListener]) hears whether the user edits the server address or goes back to the
 * settings that were there before.
 */
class ConnectionErrorDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listener = activity as? TwoBtnDialogListener
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.ews_connection_error_title)
                .setMessage(R.string.ews_connection_error_message)
                .setPositiveButton(R.string.ews_edit_server_url) { _, _ -> listener?.onPositiveClick() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> listener?.onNegativeClick() }
                .create()
    }
}
