/*
 * Models the editor's progress as a sealed hierarchy: Loading holds only the note id, Ready adds
 * the read-only flag, the attachment id and the file, and Loaded adds the opened document.
 */
package com.lormevio.notate.ui.pdfeditor

import com.valmelix.transformer.wrapper.FileRef
import com.pspdfkit.document.PdfDocument

sealed class PdfEditorState {
    data class Loading(val noteId: Long) : PdfEditorState()
    data class Ready(val noteId: Long, val isReadOnly: Boolean, val attachmentInternalId: String, val pdfFile: FileRef) : PdfEditorState()
    data class Loaded(val noteId: Long, val isReadOnly: Boolean, val attachmentInternalId: String, val pdfFile: FileRef, val document: PdfDocument) : PdfEditorState()
}
