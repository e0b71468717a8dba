/*
 * Lets the user fix the e-mail address stored on one Exchange notebook, then starts a server sync
 * for that notebook. The notebook id is kept in the fragment arguments, so the dialog still works
 * when the framework rebuilds it through the empty constructor.
 */
package com.lormevio.notate.app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.sync.SyncManager
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/** The server did not take the account's e-mail address: the user corrects it and the sync runs again. */
class CorrectEmailDialog() : BaseDialogFragment(), KodeinAware {

    override val kodein by closestKodein()
    private val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    private val syncManager: SyncManager by instance()

    constructor(notebook: NBNotebook) : this() {
        arguments = Bundle().apply { putLong(NOTEBOOK_ID, notebook.id) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val notebookId = requireArguments().getLong(NOTEBOOK_ID)
        val input = EditText(requireContext()).apply {
            setSingleLine()
            // Prefilled with the stored address. If the notebook is not found, the field starts
            // empty.
            setText(exchangeAccountRepository.getNotebookById(notebookId)?.externalEmail)
        }
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.ews_correct_email_title)
                .setView(input)
                .setPositiveButton(R.string.okay) { _, _ ->
                    val email = input.text.toString().trim()
                    // The notebook is read again at click time, so the saved record is the current
                    // one and not the one read when the dialog opened.
                    val notebook = exchangeAccountRepository.getNotebookById(notebookId)
                    // An empty or whitespace-only entry, or a notebook deleted meanwhile, changes
                    // nothing and starts no sync.
                    if (email.isNotEmpty() && notebook != null) {
                        notebook.externalEmail = email
                        exchangeAccountRepository.updateNotebook(notebook)
                        // The sync starts only after the new address has been saved.
                        syncManager.startServerSync(notebookId)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    private companion object {
        const val NOTEBOOK_ID = "notebookId"
    }
}
