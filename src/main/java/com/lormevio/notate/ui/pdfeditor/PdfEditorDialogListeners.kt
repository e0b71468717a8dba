package com.lormevio.notate.ui.pdfeditor

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lormevio.notate.R
import kotlinx.coroutines.channels.SendChannel

/** "Save to note": the changed document is saved. */
class SaveToNoteClickListener(private val channel: SendChannel<Boolean>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        channel.trySend(true)
    }
}

/** "Discard changes": the changed document is dropped. */
class DiscardChangesClickListener(private val channel: SendChannel<Boolean>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        channel.trySend(false)
    }
}

/** The note's new name, as typed. */
class RenameNoteClickListener(private val channel: SendChannel<String>, private val editText: EditText) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        channel.trySend(editText.text.toString())
    }
}

/** Shows the saving options' buttons in the app's colour, once their views exist. */
class SavingOptionsOnShowListener(private val dialog: AlertDialog, private val fragment: Fragment) :
    DialogInterface.OnShowListener {
    override fun onShow(shown: DialogInterface) {
        val color = ContextCompat.getColor(fragment.requireContext(), R.color.colorPrimary)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
    }
}
