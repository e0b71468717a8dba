/*
 * Builds the shareable export of a note: a PDF that is either copied from the note's stored PDF
 * attachment or rendered from its content, and that can be zipped together with audio, video and
 * file attachments. exportNote drives the whole flow. It writes the PDF through an
 * OutputStreamProvider that gets the target file from AttachmentFileProvider, and it hands zipping
 * to pushToZip.
 */
package com.lormevio.notate.data.storage.pdfexporter

import android.content.Context
import com.valmelix.transformer.wrapper.FileRef
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.fenrobex.ews.attachments.FileEwsAttachment
import com.cyneren.gd.file.OutputStreamProvider
import com.cyneren.parser.EditorViewCreator
import com.cyneren.parser.NoteSpannableCreator
import com.cyneren.parser.PdfjetCreator
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.model.IReadableAttachment
import com.lormevio.notate.model.IReadableComposedNote
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.pdfexporter.IPdfExportRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import com.lormevio.notate.util.ZipCompressor
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import javax.inject.Inject

class PdfExportStorage @Inject constructor(
    private val context: Context,
    private val userPreferencesRepository: IUserPreferencesRepository,
    private val fileSystemRepository: IFileSystemRepository,
    private val attachmentsRepository: SupportAttachmentsRepository
) : IPdfExportRepository {

    @Throws(IOException::class)
    override fun exportNote(note: IReadableComposedNote): FileRef {
        val exportAudioAttachments = userPreferencesRepository.isAudioAttachmentsSharingEnabled
        val exportAttachments = userPreferencesRepository.isAttachmentsSharingEnabled
        // Finds the PDF location only when a stream is requested, so both branches below write to
        // the same place that is looked up again for resultFile.
        val pdfFileSupplier = object : OutputStreamProvider {
            @Throws(FileNotFoundException::class)
            override fun getFileOutputStream(): OutputStream {
                val exportFile = AttachmentFileProvider.getFileForPdf(fileSystemRepository, note)
                return fileSystemRepository.getFileOutputStream(exportFile)
            }
        }
        if (note.isPdfNote) {
            pdfFileSupplier.fileOutputStream.use { fileOutputStream ->
                val pdfAttachment = note.pdfAttachment!!
                val srcFile = AttachmentFileProvider.getFileForAttachment(
                    fileSystemRepository,
                    note.id, pdfAttachment.internalId
                )
                // The stored bytes are copied unchanged, with no rendering, and use closes both
                // streams even if the copy fails.
                fileSystemRepository.getFileInputStream(srcFile)
                    .use { `is` -> `is`.copyTo(fileOutputStream) }
            }
        } else {
            val pdfCreator = PdfjetCreator(pdfFileSupplier, EditorViewCreator())
            // Non-PDF notes must be NBNote instances; any other IReadableComposedNote makes this
            // cast throw ClassCastException.
            val spanned = NoteSpannableCreator.getSpanned(context,
                fileSystemRepository,
                attachmentsRepository,
                note as NBNote)
            pdfCreator.importToPdf(
                context,
                spanned,
                1024,
                595,
                842
            )
        }
        // This starts as the PDF and is replaced by the zip only when at least one attachment was
        // collected.
        var resultFile =
            AttachmentFileProvider.getFileForPdf(fileSystemRepository, note)
        if (exportAudioAttachments || exportAttachments) {
            val attachments: MutableList<IReadableAttachment> = ArrayList()
            if (exportAudioAttachments) {
                val audioAttachments = attachmentsRepository.getAttachmentsByTypes(
                    note, FileEwsAttachment.Type.AUDIO_TYPE)
                attachments.addAll(audioAttachments)
            }
            if (exportAttachments) {
                val otherAttachments = attachmentsRepository.getAttachmentsByTypes(
                    note,
                    FileEwsAttachment.Type.VIDEO_TYPE,
                    FileEwsAttachment.Type.FILE_TYPE
                )
                attachments.addAll(otherAttachments)
            }
            // When sharing is enabled but no attachment matches, no zip is created and the plain
            // PDF is returned.
            if (attachments.isNotEmpty()) {
                val zipFile = AttachmentFileProvider.getFileForZip(fileSystemRepository, note)
                val fos = fileSystemRepository.getFileOutputStream(zipFile)
                // If pushToZip throws, use still closes the zip stream, and the exception
                // propagates before resultFile points at the zip.
                fos.use { fileOutputStream: OutputStream ->
                    pushToZip(
                        attachments,
                        resultFile,
                        fileOutputStream
                    )
                }
                resultFile = zipFile
            }
        }
        return resultFile
    }

    /**
     * ZipCompressor writes the attachments and the PDF into fos, and the caller owns and closes
     * that stream.
     */
    @Throws(IOException::class)
    private fun pushToZip(
        attachments: List<IReadableAttachment>,
        pdfFile: FileRef, fos: OutputStream
    ) {
        val fileList = ZipCompressor(attachments, pdfFile, fileSystemRepository)
        fileList.zip(fos)
    }
}
