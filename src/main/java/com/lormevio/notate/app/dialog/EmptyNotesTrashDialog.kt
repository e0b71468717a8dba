/*
 * Confirms, then permanently deletes the trashed notes that match the list's current search. The
 * matching ids are read into a list first; the cursor is closed before the deletes run.
 */
package com.lormevio.notate.app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.FolderType
import com.lormevio.notate.model.SortOrder
import com.lormevio.notate.model.UniId
import com.lormevio.notate.util.DbUtil
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/** Asks, then deletes for good the notes in the trash that the list shows (those matching its search). */
class EmptyNotesTrashDialog() : BaseDialogFragment(), KodeinAware {

    override val kodein by closestKodein()
    private val notesRepository: SupportNotesRepository by instance()

    constructor(searchText: String?) : this() {
        arguments = Bundle().apply { putString(SEARCH_TEXT, searchText) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // An empty search string is treated like no search (null), so an empty field matches every
        // note in the trash.
        val searchText = requireArguments().getString(SEARCH_TEXT)?.takeIf { it.isNotEmpty() }
        // Resolved now, while the fragment is attached, and captured by the click handler.
        val notesRepository = notesRepository
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.empty_trash)
                .setMessage(R.string.empty_trash_message)
                .setPositiveButton(R.string.okay) { _, _ ->
                    val ids = notesRepository.getNotes(UniId.from(FolderType.NOTES_TRASH), SortOrder.natural, searchText, true).use {
                        // The sequence ends at the first null, which comes when `moveToNext` finds
                        // no more rows.
                        generateSequence { if (it.moveToNext()) DbUtil.getLong(it, "_id") else null }.toList()
                    }
                    ids.forEach { notesRepository.deleteNote(it) }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    private companion object {
        const val SEARCH_TEXT = "searchText"
    }
}
