/*
 * Builds and starts the note, task and settings screens, always through LockSmithWrapper's hooked
 * start calls rather than direct activity starts. openNote and openTask set launch flags the same
 * way: clear-top when requested, plus new-task depending on what AppStorage.wrapContext returns.
 * openNote loads the note from notesRepo to choose between the PDF editor and the regular editor.
 * For PDF notes it also reads the AllowFiles policy from policiesRepo before launching. The
 * settings methods all launch for a result under one request code and pass boolean extras that
 * name the section to show.
 */
package com.lormevio.notate.util

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import com.valmelix.FPIntent
import com.valmelix.locksmith.LockSmithWrapper
import com.valmelix.transformer.wrapper.AppStorage
import com.lormevio.notate.R
import com.lormevio.notate.activity.EditorActivity
import com.lormevio.notate.activity.SettingsListActivity
import com.lormevio.notate.activity.SettingsTabletActivity
import com.lormevio.notate.activity.TaskEditorActivity
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.IBooleanPolicy
import com.lormevio.notate.model.Policy
import com.lormevio.notate.presentation.NotateApp
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.ui.pdfeditor.PdfEditorActivity

import kotlinx.coroutines.runBlocking

class IntentUtil(
        private val policiesRepo: IPolicyRepository,
        private val notesRepo: SupportNotesRepository) {

    /**
     * Request code for every settings launch in this class, so the caller's onActivityResult sees
     * 101 whichever settings entry point was used.
     */
    val EWS_SETUP_COMPLETED = 101
    /**
     * Extra keys that are always put as true; the scan key is only ever sent to
     * SettingsListActivity.
     */
    val ARG_OPEN_EWS_SETTINGS = "argOpenEwsSettings"
    val ARG_OPEN_SCAN_BUSINESS_CARDS = "argOpenScanBusinessCards"

    /**
     * justCreated and needLocation reach only the regular editor as extras; the PDF editor gets
     * just the context and noteId.
     */
    fun openNote(context: Context, noteId: Long, justCreated: Boolean, needLocation: Boolean, clearTop: Boolean) {
        var flags = if (clearTop) Intent.FLAG_ACTIVITY_CLEAR_TOP else 0

        // FLAG_ACTIVITY_NEW_TASK is added only when AppStorage.wrapContext hands back the very context it was given.
        // In every other case, only the clear-top choice is applied.
        if (AppStorage.wrapContext(context) == context) {
            flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // The note is loaded on the calling thread, and its PDF check alone decides which editor
        // opens.
        if (notesRepo.getNoteById(noteId).isPdfNote()) {
            val showIntent = PdfEditorActivity.newInstance(context, noteId)
            // PDF notes may only be opened when the file policy allows it
            val isEnabled = runBlocking {
                val fileBooleanPolicy = policiesRepo.getPolicy(Policy.AllowFiles::class.java) as IBooleanPolicy
                fileBooleanPolicy.isEnabled()
            }
            if (isEnabled) {
                showIntent.flags = flags
                LockSmithWrapper.startActivityHooked(context, showIntent)
            } else if (context is Activity) {
                AlertDialog.Builder(context)
                        .setTitle(R.string.permission_denied)
                        .setMessage(R.string.functionaly_has_been_disabled_by_administrator)
                        .setPositiveButton(R.string.okay, null)
                        .show()
            }
        } else {
            val showIntent = FPIntent(context, EditorActivity::class.java).apply {
                putExtra(EditorActivity.EXTRA_NOTE_ID, noteId)
                putExtra(EditorActivity.EXTRA_NOTE_JUST_CREATED, justCreated)
                putExtra(EditorActivity.EXTRA_NOTE_NEED_LOCATION, needLocation)
                setFlags(flags)
            }
            LockSmithWrapper.startActivityHooked(context, showIntent)
        }
    }

    /**
     * A null context makes the call do nothing; otherwise, e.g. clearTop true with wrapContext
     * returning the same context gives CLEAR_TOP or NEW_TASK.
     */
    fun openTask(context: Context?, taskId: Long, justCreated: Boolean, clearTop: Boolean) {
        if (context != null) {
            var newTaskIntent = FPIntent(context, TaskEditorActivity::class.java)
            newTaskIntent.putExtra(TaskEditorActivity.EXTRA_TASK_ID, taskId)
            newTaskIntent.putExtra(TaskEditorActivity.EXTRA_NOTE_JUST_CREATED, justCreated)

            var flags = if (clearTop) Intent.FLAG_ACTIVITY_CLEAR_TOP else 0
            // Reference identity is compared here, so new-task is added only when wrapContext
            // returns the very same object.
            if (AppStorage.wrapContext(context) === context) {
                flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK
            }

            newTaskIntent.setFlags(flags)
            LockSmithWrapper.startActivityHooked(context, newTaskIntent)
        }
    }

    fun openGeneralSettings(activity: Activity) {
        // Tablets get SettingsTabletActivity and other devices SettingsListActivity; this launch
        // carries no extras.
        if (NotateApp.isTablet()) {
            LockSmithWrapper.startActivityForResultHooked(activity,
                    FPIntent(activity, SettingsTabletActivity::class.java),
                    EWS_SETUP_COMPLETED)
        } else {
            LockSmithWrapper.startActivityForResultHooked(activity,
                    FPIntent(activity, SettingsListActivity::class.java),
                    EWS_SETUP_COMPLETED)
        }
    }

    fun openEwsSettings(activity: Activity) {
        if (NotateApp.isTablet()) {
            FPIntent(activity, SettingsTabletActivity::class.java).let {
                it.putExtra(ARG_OPEN_EWS_SETTINGS, true)
                LockSmithWrapper.startActivityForResultHooked(activity, it, EWS_SETUP_COMPLETED)
            }
        } else {
            FPIntent(activity, SettingsListActivity::class.java).let {
                it.putExtra(ARG_OPEN_EWS_SETTINGS, true)
                LockSmithWrapper.startActivityForResultHooked(activity, it, EWS_SETUP_COMPLETED)
            }
        }
    }

    /**
     * Targets SettingsListActivity on every device, tablets included.
     */
    fun openScanBusinessCardsSettings(activity: Activity) {
        FPIntent(activity, SettingsListActivity::class.java).let {
            it.putExtra(ARG_OPEN_SCAN_BUSINESS_CARDS, true)
            LockSmithWrapper.startActivityForResultHooked(activity, it, EWS_SETUP_COMPLETED)
        }
    }
}
