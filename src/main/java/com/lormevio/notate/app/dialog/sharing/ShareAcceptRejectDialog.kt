/*
 * Builds an alert whose buttons depend on the mode read from the arguments. A button's answer goes
 * to the sharing service on a background thread. Accepting first checks the licence; rejecting
 * does not. A failure in the background work shows a short connection-error toast on the main
 * thread; success does nothing further.
 */
package com.lormevio.notate.app.dialog.sharing

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cyneren.framework.utils.UIMessage
import com.lormevio.notate.R
import com.lormevio.notate.app.filemanager.InterruptedRunnable
import com.lormevio.notate.app.filemanager.launchInBackground
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.service.factories.ISharingServiceFactory
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/**
 * Asks whether to take up a folder shared with the user: accept (which needs the licence that
 * permits syncing, as opening the folder does) or reject; the mode says which of the two it offers.
 */
class ShareAcceptRejectDialog : DialogFragment(), KodeinAware {

    /**
     * ACCEPT shows only the accept button, REJECT shows only the reject button, and ACCEPT_REJECT
     * shows both.
     */
    enum class Mode { ACCEPT, REJECT, ACCEPT_REJECT }

    override val kodein by closestKodein()
    private val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    private val foldersRepository: SupportFoldersRepository by instance()
    private val licenseRepository: ILicenseRepository by instance()
    private val exchangeServerFactory: ExchangeServerFactory by instance()
    private val sharingServiceFactory: ISharingServiceFactory by instance()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val folderId = requireArguments().getLong(FOLDER_ID)
        // The mode is stored by its name. An absent or unknown name throws here, so instances must
        // come from newInstance.
        val mode = Mode.valueOf(requireArguments().getString(MODE)!!)
        val builder = AlertDialog.Builder(requireContext()).setMessage(R.string.share_accept_reject_message)
        // Every mode except REJECT gets the accept button.
        if (mode != Mode.REJECT) {
            builder.setPositiveButton(R.string.share_accept) { _, _ -> accept(folderId) }
        }
        // Every mode except ACCEPT gets the reject button.
        if (mode != Mode.ACCEPT) {
            builder.setNegativeButton(R.string.share_reject) { _, _ -> reject(folderId) }
        }
        return builder.create()
    }

    private fun accept(folderId: Long) {
        // When syncing is not permitted, only an alert is shown and the server is never asked.
        if (!licenseRepository.isSyncingPermitted()) {
            UIMessage.alert(activity, R.string.error_syncing)
            return
        }
        answer(folderId, true)
    }

    private fun reject(folderId: Long) = answer(folderId, false)

    /** Sends the answer to the sharing service. */
    private fun answer(folderId: Long, accept: Boolean) {
        // The application context is kept so the toast can still be shown after the dialog has
        // closed.
        val context: Context = requireContext().applicationContext
        launchInBackground(InterruptedRunnable {
            val folder = foldersRepository.getFolderById(folderId)
            // The service is built for the account's Exchange notebook, not for the folder's own
            // notebook. If there is no such notebook, this line throws and the error toast is
            // shown.
            val sharingService = sharingServiceFactory.serviceFor(exchangeServerFactory.serverFor(exchangeAccountRepository.ewsNotebook!!))
            if (accept) sharingService.acceptSharedFolder(folder) else sharingService.rejectSharedFolder(folder)
        }, { }, {
            // Shown for any throwable raised by the background work.
            Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
        })
    }

    companion object {
        private const val FOLDER_ID = "folderId"
        private const val MODE = "mode"

        /**
         * The only way to set the folder id and mode that onCreateDialog reads back.
         */
        @JvmStatic
        fun newInstance(folderId: Long, mode: Mode): ShareAcceptRejectDialog = ShareAcceptRejectDialog().apply {
            arguments = Bundle().apply {
                putLong(FOLDER_ID, folderId)
                putString(MODE, mode.name)
            }
        }
    }
}
