/*
 * Imports a stream shared by another app into a new note. ImportViewModel.import starts a
 * coroutine that builds an ImportCoroutine and runs it. The coroutine checks the PasteFrom3rdApps
 * policy, waits for an authorized user, then either turns a PDF into a PDF note or copies the
 * stream into a cache file attached to a fresh note. Each successful path posts the note id on
 * openNoteEvent, a disabled policy posts accessDeniedEvent, and any exception is only logged.
 */
package com.lormevio.notate.ui.imports

import android.net.Uri
import com.valmelix.transformer.wrapper.AppStorage
import com.valmelix.transformer.wrapper.FileRef
import com.lormevio.notate.model.AuthorizationState
import com.lormevio.notate.model.Policy
import com.lormevio.notate.ui.R
import com.lormevio.notate.ui.core.Event
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.first
import android.content.Context
import android.webkit.MimeTypeMap
import androidx.lifecycle.MutableLiveData
import com.cyneren.parser.AttachFilesToNoteUseCase
import com.lormevio.notate.domain.usecases.CreatePdfNoteUseCase
import com.lormevio.notate.domain.usecases.CreateSimpleNoteUseCase
import com.lormevio.notate.repository.authorizaton.IAuthorizationRepository
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.ui.core.CoroutineScopedViewModel
import com.lormevio.notate.ui.extension.event
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds one import request and reaches every repository and use case through the view model's
 * public fields.
 */
private class ImportCoroutine(
    private val viewModel: ImportViewModel,
    private val streamUri: Uri,
    private val mimeType: String,
) {
    /**
     * The stream is opened only after the policy check passes and authorization is reached, so a
     * disabled policy never touches the shared content.
     */
    suspend fun run() {
        val policy = viewModel.policiesRepo.getPolicy(Policy.PasteFrom3rdApps::class.java)
        if (policy.isEnabled()) {
            // Suspends until the authorization state reports an authorized user.
            viewModel.authorizationRepo.state.consume { receiveAsFlow().first { it == AuthorizationState.Authorized } }

            // use closes the input stream whether either branch finishes or throws.
            AppStorage.openInputStream(viewModel.context.contentResolver, streamUri)
                .use { inputStream: InputStream ->
                    if (viewModel.policiesRepo.getPolicy(Policy.AllowFiles::class.java)
                            .isEnabled() && mimeType == "application/pdf"
                    ) {
                        // AllowFiles enabled: a PDF stream becomes a PDF note; otherwise it is
                        // copied into a cache file and attached.
                        val noteId = viewModel.createPdfNoteUseCase.invoke(inputStream)
                        viewModel.openNoteEvent.postValue(Event(noteId))
                    } else {
                        // This temp file only supplies a unique name for the cache file and is
                        // deleted right after.
                        val imageFile = FileRef.createTempFile("tmp_", "")
                        // The cache file keeps the placeholder's name plus the extension for the
                        // type, for example ".png" for image/png.
                        val newFile =
                            viewModel.fileSystemRepo.createTempFileInCache(
                                imageFile.name,
                                viewModel.getExtensionFromMimeType(mimeType),
                            )
                        imageFile.delete()
                        // The copy completes and the output stream closes before the file is
                        // attached, so the attach step sees the whole content.
                        viewModel.fileSystemRepo.getFileOutputStream(newFile).use { outputStream ->
                            inputStream.copyTo(outputStream)
                        }
                        val note =
                            viewModel.createSimpleNoteUseCase.invoke(
                                viewModel.context.getString(R.string.menu_folders_new_note)
                            )
                        // Only the attach call is moved to the main dispatcher.
                        withContext(Dispatchers.Main) {
                            viewModel.attachFilesToNoteUseCase.invoke(
                                note.id, listOf(newFile)
                            )
                        }
                        // postValue can be called from any thread, so the event need not be posted
                        // from the main dispatcher.
                        viewModel.openNoteEvent.postValue(Event(note.id))
                    }
                }
        } else viewModel.accessDeniedEvent.postValue(Event(Unit))
    }
}

/** Imports what another app shares into a new note, then opens it. */
class ImportViewModel(
    val context: Context,
    val policiesRepo: IPolicyRepository,
    val authorizationRepo: IAuthorizationRepository,
    val fileSystemRepo: IFileSystemRepository,
    val createPdfNoteUseCase: CreatePdfNoteUseCase,
    val createSimpleNoteUseCase: CreateSimpleNoteUseCase,
    val attachFilesToNoteUseCase: AttachFilesToNoteUseCase,
) : CoroutineScopedViewModel() {

    /**
     * Each value is wrapped in an Event and carries the id of the note to open.
     */
    val openNoteEvent: MutableLiveData<Event<Long>> = event()
    val accessDeniedEvent: MutableLiveData<Event<Unit>> = event()

    /** Imports the shared stream [uri] of type [type]; a share without a stream brings nothing. */
    fun import(uri: Uri?, type: String?) {
        // A share without a stream launches nothing and posts no event.
        if (uri == null) return
        launch {
            try {
                // A null type never equals "application/pdf", so it always takes the attach path.
                ImportCoroutine(this@ImportViewModel, uri, type ?: "").run()
            } catch (e: Exception) {
                // A failure posts neither event, so observers get no signal.
                Timber.e(e, "Cannot import %s", uri)
            }
        }
    }

    /** The file name suffix for [mimeType], such as ".jpg"; empty when the type is not known. */
    fun getExtensionFromMimeType(mimeType: String): String =
        MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)?.let { ".$it" } ?: ""
}
