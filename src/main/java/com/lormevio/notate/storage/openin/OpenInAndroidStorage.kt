/*
 * Lists the external activities that can receive exported notes or a single file, and launches the
 * one the user picks with the content attached. defineOpenInMode turns note ids into a mode from
 * the note count, the note's attachments and the sharing preferences. getAsIntent turns that mode
 * into an action and MIME type. getAvailableApps queries the package manager with that intent and
 * encodes each match as a "package/activity" id. Both openIn overloads split that id back into a
 * ComponentName, add the stream URIs and subject, and start the activity.
 */
package com.lormevio.notate.storage.openin

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.valmelix.FPIntent
import com.valmelix.locksmith.LockSmithWrapper
import com.valmelix.transformer.wrapper.FieldWrappers
import com.valmelix.transformer.wrapper.FileRef
import com.fenrobex.ews.attachments.FileEwsAttachment
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.model.OpenInApp
import com.lormevio.notate.model.OpenInChannel
import com.lormevio.notate.model.OpenInMode
import com.lormevio.notate.model.SecureStatus
import com.lormevio.notate.model.inline.NoteId
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.openin.IOpenInRepository
import com.lormevio.notate.repository.pdfexporter.IPdfExportRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import java.io.IOException

class OpenInAndroidStorage internal constructor(private val context: Context,
                                                private val notesRepository: SupportNotesRepository,
                                                private val fileSystemRepository: IFileSystemRepository,
                                                private val attachmentsRepository: SupportAttachmentsRepository,
                                                private val userPreferencesRepository: IUserPreferencesRepository,
                                                private val pdfExportRepository: IPdfExportRepository) : IOpenInRepository {

    /**
     * Every OpenInApp built by getAvailableApps carries this channel.
     */
    override val channel: OpenInChannel = OpenInChannel("android:intent", "", SecureStatus.Public)

    override suspend fun getAvailableApps(noteIds: List<NoteId>): List<OpenInApp> {
        return getAvailableApps(defineOpenInMode(noteIds))
    }

    override suspend fun getAvailableApps(openInMode: OpenInMode): List<OpenInApp> {
        val pm: PackageManager = context.packageManager
        val resolvedActivities = FPIntent.queryIntentActivities(pm, getAsIntent(openInMode), 0)

        // Activities of this app's own package are dropped, so notes are never offered back to
        // this app.
        return resolvedActivities
                .filter { FieldWrappers.getPackageItemInfoPackageName(it.activityInfo) != context.packageName }
                .map {
                    val applicationInfo = it.activityInfo.applicationInfo
                    // App id has the form "package/activity"
                    val id = "${FieldWrappers.getPackageItemInfoPackageName(applicationInfo)}/${it.activityInfo.name}"
                    val name = applicationInfo.loadLabel(pm).toString()
                    val icon = applicationInfo.loadIcon(pm)
                    OpenInApp(id, name, icon, channel)
                }
                .toList()
    }

    @Throws(IOException::class)
    override suspend fun openIn(noteIds: List<NoteId>, app: OpenInApp) {
        val notes = noteIds.map { notesRepository.getNoteById(it.value) }

        // Each note is exported to its own PDF and turned into a URI, so there is one stream per
        // note.
        val attachmentRefs = notes
                .map { pdfExportRepository.exportNote(it)}
                .map { fileSystemRepository.getFileUri(it) }

        // With an empty noteIds, the mode lookup throws IllegalStateException here, after the
        // empty export step and before any intent is sent.
        val intent = getAsIntent(defineOpenInMode(noteIds))
        // The id is split at its last slash, for example
        // "com.example.viewer/com.example.viewer.ShareActivity" gives package "com.example.viewer"
        // and class "com.example.viewer.ShareActivity". An id with no slash gives -1, and
        // substring then throws StringIndexOutOfBoundsException.
        val lastClassnameSplitterIndex = app.id.lastIndexOf("/")
        FPIntent.setComponent(intent, ComponentName(
                app.id.substring(0, lastClassnameSplitterIndex),
                app.id.substring(lastClassnameSplitterIndex + 1))
        )
        // Android requires this flag when an activity is started from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // A list extra goes with ACTION_SEND_MULTIPLE, which the Multiply mode uses for several
        // notes. A single URI goes with ACTION_SEND.
        if (attachmentRefs.size != 1) {
            FPIntent.putParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, ArrayList(attachmentRefs))
        } else {
            FPIntent.putExtra(intent, Intent.EXTRA_STREAM, attachmentRefs.first())
        }

        // For a single note, the note is fetched again to use its name as the subject.
        val title = if (noteIds.size != 1) context.getString(R.string.multiple_notes) else notesRepository.getNoteById(noteIds[0].value).name
        intent.putExtra(Intent.EXTRA_SUBJECT, title)

        LockSmithWrapper.startActivityHooked(context, intent)
    }

    /**
     * Here the caller chooses the mode, and exactly one file URI is always attached.
     */
    override suspend fun openIn(fileRef: FileRef, subject: String, mode: OpenInMode, app: OpenInApp) {
        val attachmentRef = fileSystemRepository.getFileUri(fileRef)
        val intent = getAsIntent(mode)
        val lastClassnameSplitterIndex = app.id.lastIndexOf("/")

        FPIntent.setComponent(intent, ComponentName(
                app.id.substring(0, lastClassnameSplitterIndex),
                app.id.substring(lastClassnameSplitterIndex + 1))
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        FPIntent.putExtra(intent, Intent.EXTRA_STREAM, attachmentRef)

        intent.putExtra(Intent.EXTRA_SUBJECT, subject)

        LockSmithWrapper.startActivityHooked(context, intent)
    }

    /**
     * For example, three ids give Multiply. One id whose note has audio while audio sharing is on
     * gives Zip. One id with no shareable attachments gives Pdf. For a single id the note can be
     * loaded up to twice.
     */
    private fun defineOpenInMode(noteIds: List<NoteId>): OpenInMode {
        return when {
            noteIds.size > 1 -> OpenInMode.Multiply
            noteIds.size == 1 && getHasPdfAttachments(notesRepository.getNoteById(noteIds.first().value)) -> OpenInMode.Zip
            noteIds.size == 1 && !getHasPdfAttachments(notesRepository.getNoteById(noteIds.first().value)) -> OpenInMode.Pdf
            else -> throw IllegalStateException("noteIds should contain at least one value")
        }
    }

    /**
     * Each attachment category is checked only when its preference is on. With both preferences
     * off, this returns false without querying attachments.
     */
    private fun getHasPdfAttachments(note: NBNote): Boolean {
        val isAudioSharing = userPreferencesRepository.isAudioAttachmentsSharingEnabled
        val isAttSharing = userPreferencesRepository.isAttachmentsSharingEnabled

        return (isAudioSharing && attachmentsRepository.getAttachmentsByTypes(note, arrayOf(FileEwsAttachment.Type.AUDIO_TYPE)).isNotEmpty())
                || (isAttSharing && attachmentsRepository.getAttachmentsByTypes(note, arrayOf(FileEwsAttachment.Type.VIDEO_TYPE, FileEwsAttachment.Type.FILE_TYPE)).isNotEmpty())
    }

    /**
     * Pdf and Zip both use ACTION_SEND and differ only in MIME type. Multiply uses a wildcard type
     * so that receivers of any application type match.
     */
    private fun getAsIntent(mode: OpenInMode): Intent {
        val intent: Intent = FPIntent()
        FPIntent.setAction(intent, when (mode) {
            OpenInMode.Pdf -> Intent.ACTION_SEND
            OpenInMode.Zip -> Intent.ACTION_SEND
            OpenInMode.Multiply -> Intent.ACTION_SEND_MULTIPLE
        })
        intent.type = when (mode) {
            OpenInMode.Pdf -> "application/pdf"
            OpenInMode.Zip -> "application/zip"
            OpenInMode.Multiply -> "application/*"
        }
        return intent
    }

}
