/*
 * Embeds a PDF viewing and editing UI in a fragment and connects it to a view model shared with
 * the hosting activity. When the document finishes loading, the fragment promotes a Ready state to
 * Loaded, copying its fields and adding the document. Back presses and the share menu item go to
 * the view model instead of the default handling. The view model also publishes two LiveData
 * streams, each carrying a channel, and the fragment answers each one with a dialog.
 */
package com.lormevio.notate.ui.pdfeditor

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.valmelix.transformer.wrapper.clipboard.AccessibilityWrappers
import com.lormevio.notate.R
import com.lormevio.notate.ui.extension.kvalue
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.PdfUiFragment
import java.util.EnumSet
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.activityViewModel
import org.kodein.di.android.x.kodein

class PdfEditorFragment : PdfUiFragment(), KodeinAware {

    override val kodein by kodein()
    /**
     * Scoped to the hosting activity, so the fragment and activity share one state and its dialog
     * requests.
     */
    private val viewModel: PdfEditorViewModel by activityViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs in onViewCreated, so the observers below are bound to the view lifecycle and are
        // removed when the view is destroyed.
        configureOnBackPressedCallback()
        prepareSavingOptionsDialog()
        prepareNoteTitleDialog()
    }

    override fun onDocumentLoaded(document: PdfDocument) {
        super.onDocumentLoaded(document)

        val currentState = viewModel.state.kvalue
        // Only Ready is promoted: a Loading state, or a state already Loaded by an earlier load,
        // is left unchanged.
        if (currentState is PdfEditorState.Ready) {
            viewModel.state.value = PdfEditorState.Loaded(
                    currentState.noteId,
                    currentState.isReadOnly,
                    currentState.attachmentInternalId,
                    currentState.pdfFile,
                    document
            )
        }

        // Runs on every load, whatever the state was.
        applyAnnotationsLoadingWorkaround()
    }

    // Workaround for annotation loading: resets the overlaid annotation types to NONE once a document is loaded.
    private fun applyAnnotationsLoadingWorkaround() {
        pdfFragment?.setOverlaidAnnotationTypes(EnumSet.of(AnnotationType.NONE))
    }

    private fun configureOnBackPressedCallback() {
        val activity = requireActivity()
        // The callback is created enabled and is tied to this fragment's lifecycle, so while the
        // fragment is active a back press always goes to the view model.
        activity.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.closeDocument()
            }
        })
    }

    private fun prepareSavingOptionsDialog() {
        viewModel.askSavingOptions.observe(viewLifecycleOwner) { channel ->
            if (!channel.isClosedForSend) {
                val dialog = AlertDialog.Builder(requireContext())
                        .setMessage(getString(R.string.do_you_want_to_save_changes))
                        .setPositiveButton(getString(R.string.save_to_note), SaveToNoteClickListener(channel))
                        .setNegativeButton(getString(R.string.discard_changes), DiscardChangesClickListener(channel))
                        .create()

                dialog.setOnShowListener(SavingOptionsOnShowListener(dialog, this))
                AccessibilityWrappers.showWithDelegate(dialog)
            }
        }
    }

    private fun prepareNoteTitleDialog() {
        // Each emission carries a suggested title and the channel that receives the answer.
        viewModel.askNoteTitle.observe(viewLifecycleOwner) { (title, channel) ->
            if (!channel.isClosedForSend) {
                val editText = AppCompatEditText(requireContext())
                editText.setText(title)

                // The dialog cannot be cancelled, so it only closes through the rename button.
                AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.select_name))
                        .setView(editText)
                        .setCancelable(false)
                        .setPositiveButton(getString(com.lormevio.notate.ui.R.string.filemanager_rename_note), RenameNoteClickListener(channel, editText))
                        .show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The share item is consumed here and returns true; every other item falls through to the
        // default handling.
        return if (item.itemId == PdfActivity.MENU_OPTION_SHARE) {
            viewModel.openIn()
            true
        } else super.onOptionsItemSelected(item)
    }
}
