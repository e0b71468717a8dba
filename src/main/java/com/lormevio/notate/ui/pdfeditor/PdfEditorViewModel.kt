package com.lormevio.notate.ui.pdfeditor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valmelix.transformer.wrapper.FileRef
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.OpenInApp
import com.lormevio.notate.model.OpenInMode
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.openin.IOpenInRepository
import com.lormevio.notate.ui.core.CoroutineScopedViewModel
import com.lormevio.notate.ui.core.Event
import com.lormevio.notate.ui.extension.event
import com.lormevio.notate.ui.extension.mutable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The PDF note [noteId] in the viewer. Its PDF attachment is copied to a working file that the
 * viewer opens; on close a changed document is saved to the note under the name the user gives,
 * or discarded.
 */
class PdfEditorViewModel(
    private val noteId: Long,
    private val notesRepository: SupportNotesRepository,
    private val attachmentsRepository: SupportAttachmentsRepository,
    private val fileSystemRepository: IFileSystemRepository,
    private val openInRepositories: Set<IOpenInRepository>,
) : CoroutineScopedViewModel() {

    val state: MutableLiveData<PdfEditorState> = mutable(PdfEditorState.Loading(noteId))
    val error: MutableLiveData<Event<Unit>> = event()
    val close: MutableLiveData<Event<Unit>> = event()
    val openInAppsListEvent: MutableLiveData<Event<List<OpenInApp>>> = event()

    /** Save (true) or discard (false): the answer goes to the channel. */
    val askSavingOptions: LiveData<SendChannel<Boolean>> = mutable()

    /** The note's name to offer, and the channel that takes the chosen one. */
    val askNoteTitle: LiveData<Pair<String, SendChannel<String>>> = mutable()

    init {
        launch {
            try {
                val note = notesRepository.getNoteById(noteId)
                val attachment = note.pdfAttachment!!
                val pdfFile = fileSystemRepository.createTempFileInCache("pdf_", ".pdf")
                fileSystemRepository.getFileInputStream(attachmentFile(attachment.internalId)).use { input ->
                    pdfFile.outputStream().use { input.copyTo(it) }
                }
                state.postValue(PdfEditorState.Ready(noteId, !note.isOwn, attachment.internalId, pdfFile))
            } catch (e: Exception) {
                Timber.e(e, "Cannot open the PDF of note %d", noteId)
                error.postValue(Event(Unit))
            }
        }
    }

    /** Closes the viewer; a changed document is first saved or discarded, as the user answers. */
    fun closeDocument() {
        val current = state.value as? PdfEditorState.Loaded
        if (current == null || !current.document.wasModified()) {
            close.value = Event(Unit)
            return
        }
        launch {
            val options = Channel<Boolean>(1)
            (askSavingOptions as MutableLiveData).postValue(options)
            val save = options.receive()
            options.close()
            if (save) {
                val titles = Channel<String>(1)
                (askNoteTitle as MutableLiveData).postValue(Pair(notesRepository.getNoteById(noteId).name ?: "", titles))
                val title = titles.receive()
                titles.close()
                try {
                    saveToNote(current, title)
                } catch (e: Exception) {
                    Timber.e(e, "Cannot save the PDF of note %d", noteId)
                    error.postValue(Event(Unit))
                    return@launch
                }
            }
            current.pdfFile.delete()
            close.postValue(Event(Unit))
        }
    }

    /** Offers the apps that can open a PDF. */
    fun openIn() {
        launch {
            openInAppsListEvent.postValue(Event(openInRepositories.flatMap { it.getAvailableApps(OpenInMode.Pdf) }))
        }
    }

    /** Hands the opened PDF file (as last saved) to [app]. */
    fun onOpenInAppSelected(app: OpenInApp) {
        val current = state.value as? PdfEditorState.Loaded ?: return
        launch {
            val name = notesRepository.getNoteById(noteId).name ?: ""
            openInRepositories.first { it.channel == app.channel }.openIn(current.pdfFile, name, OpenInMode.Pdf, app)
        }
    }

    /** Writes the changed PDF into the note's attachment, renames the note, and marks both for the server. */
    private fun saveToNote(current: PdfEditorState.Loaded, title: String) {
        current.document.saveIfModified()
        fileSystemRepository.getFileOutputStream(attachmentFile(current.attachmentInternalId)).use { output ->
            current.pdfFile.inputStream().use { it.copyTo(output) }
        }
        val note = notesRepository.getNoteById(noteId)
        note.attachments.filter { it.internalId == current.attachmentInternalId }.forEach {
            // A new upload replaces the server's copy.
            it.externalId = ""
            attachmentsRepository.updateAttachment(it)
        }
        if (title.isNotBlank()) note.name = title.trim()
        notesRepository.updateNoteFromUI(note, true)
    }

    private fun attachmentFile(internalId: String): FileRef =
        AttachmentFileProvider.getFileForAttachment(fileSystemRepository, noteId, internalId)
}
