/*
 * Builds a form for a smart folder: its name, search words, a spinner for one folder of the
 * account, and one checkbox per Option. On OK it writes the form back to the record and saves it.
 * A smart-folder id of 0 in the arguments means a new record of `folderClass`. Subclasses can
 * change `folderClass` and `options`, and can fill the arguments themselves through
 * `putArguments`.
 */
package com.lormevio.notate.app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBSmartFolder
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/**
 * Makes a smart notebook, or edits one: its name and the filters of the saved search (words, one
 * notebook of the account, and the kinds of note it keeps).
 */
open class NotesSmartFolderDialog() : BaseDialogFragment(), KodeinAware {

    /** A filter that is on or off: its label and the smart folder's field. */
    protected class Option(val label: Int, val get: (NBSmartFolder) -> Boolean, val set: (NBSmartFolder, Boolean) -> Unit)

    override val kodein by closestKodein()
    private val smartFoldersRepository: SupportSmartFoldersRepository by instance()
    private val foldersRepository: SupportFoldersRepository by instance()

    /**
     * Chooses both which folders fill the spinner and the class of a newly made smart folder.
     */
    protected open val folderClass = FolderClass.StickyNote

    /**
     * The list order is the checkbox order. The OK handler pairs `boxes[i]` with `options[i]`, so
     * both come from this same list.
     */
    protected open val options = listOf(
            Option(R.string.smart_filter_favourites, { it.isFilterFav }, { f, on -> f.isFilterFav = on }),
            Option(R.string.smart_filter_audio, { it.isFilterAudio }, { f, on -> f.isFilterAudio = on }),
            Option(R.string.smart_filter_image, { it.isFilterImage }, { f, on -> f.isFilterImage = on }),
            Option(R.string.smart_filter_video, { it.isFilterVideo }, { f, on -> f.isFilterVideo = on }),
            Option(R.string.smart_filter_document, { it.isFilterDocument }, { f, on -> f.isFilterDocument = on }),
            Option(R.string.smart_filter_pdf, { it.isFilterPdfDocument }, { f, on -> f.isFilterPdfDocument = on }),
            Option(R.string.smart_filter_shared_by_me, { it.isFilterSharedByMe }, { f, on -> f.isFilterSharedByMe = on }),
            Option(R.string.smart_filter_shared_with_me, { it.isFilterSharedWithMe }, { f, on -> f.isFilterSharedWithMe = on }))

    constructor(notebookId: Long, title: Int, smartFolder: NBSmartFolder?) : this() {
        putArguments(notebookId, title, smartFolder)
    }

    /**
     * Protected so that subclass constructors can store the same argument keys.
     */
    protected fun putArguments(notebookId: Long, title: Int, smartFolder: NBSmartFolder?) {
        arguments = Bundle().apply {
            putLong(NOTEBOOK_ID, notebookId)
            putInt(TITLE, title)
            // 0 stands for a new smart folder.
            putLong(SMART_FOLDER_ID, smartFolder?.id ?: 0L)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val context = requireContext()
        // A 0 id, or an id whose record is not found, gives a fresh NBSmartFolder of
        // `folderClass`.
        val smartFolder = args.getLong(SMART_FOLDER_ID).takeIf { it != 0L }
                ?.let { smartFoldersRepository.getSmartFolderById(it) } ?: NBSmartFolder(folderClass)
        val folders = foldersRepository.getFolders(args.getLong(NOTEBOOK_ID), folderClass)

        val name = EditText(context).apply {
            setSingleLine()
            setHint(R.string.smart_filter_name_hint)
            setText(smartFolder.name)
        }
        val text = EditText(context).apply {
            setSingleLine()
            setHint(R.string.smart_filter_text_hint)
            setText(smartFolder.filterText)
        }
        val folder = Spinner(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item,
                    listOf(getString(R.string.smart_filter_any_folder)) + folders.map { it.name })
            // The spinner index is the folder's list index plus one, because "any folder" sits at
            // 0. If the third folder (index 2) is the filter, the selection is 3. No match gives
            // -1 + 1 = 0.
            setSelection(folders.indexOfFirst { it.id == smartFolder.filterFolderId } + 1)
        }
        val boxes = options.map { option ->
            CheckBox(context).apply {
                setText(option.label)
                isChecked = option.get(smartFolder)
            }
        }
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(text)
            addView(folder)
            boxes.forEach { addView(it) }
        }
        return AlertDialog.Builder(context)
                .setTitle(args.getInt(TITLE))
                .setView(ScrollView(context).apply { addView(form) })
                .setPositiveButton(R.string.okay) { _, _ ->
                    val newName = name.text.toString().trim()
                    // With a blank name nothing is written or saved, even if the filters were
                    // changed.
                    if (newName.isNotEmpty()) {
                        smartFolder.name = newName
                        // Blank search words are stored as null, not as an empty string.
                        smartFolder.filterText = text.text.toString().trim().ifEmpty { null }
                        // Position 0 gives `getOrNull(-1)`, which is null, so the filter becomes
                        // "any folder". Position 3 gives the folder at index 2.
                        smartFolder.setFilterFolderId(folders.getOrNull(folder.selectedItemPosition - 1)?.id)
                        options.forEachIndexed { i, option -> option.set(smartFolder, boxes[i].isChecked) }
                        // An existing record is saved with its id; a new one goes through the same
                        // call.
                        smartFoldersRepository.saveSmartFolder(smartFolder)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    private companion object {
        const val NOTEBOOK_ID = "notebookId"
        const val TITLE = "title"
        const val SMART_FOLDER_ID = "smartFolderId"
    }
}
