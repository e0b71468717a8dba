/*
 * Writes a PDF and its note's attachments into one zip stream, the PDF as the first entry and then
 * each attachment file found through AttachmentFileProvider. compress streams each file from
 * fileSystemRepository into its own entry. All entry names go through one shared
 * UniqueFilenameUtil.
 */
package com.lormevio.notate.util

import com.valmelix.FPReflect
import com.valmelix.transformer.wrapper.FileRef
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.lormevio.notate.model.IReadableAttachment
import com.lormevio.notate.repository.filesystem.IFileSystemRepository

import java.io.BufferedOutputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import timber.log.Timber

class ZipCompressor(private val sourceAttachments: List<IReadableAttachment>,
private val sourcePdf: FileRef,
private val fileSystemRepository: IFileSystemRepository) {
    companion object {
        private val TAG = FPReflect.getSimpleName(ZipCompressor::class.java)
    }

    private val uniqueFilenameUtil: UniqueFilenameUtil = UniqueFilenameUtil()

    fun zip(dest: OutputStream) {
        // Closing through use also closes dest. The PDF entry name is the text after the last '/',
        // e.g. /x/report.pdf gives report.pdf; with no '/', lastIndexOf returns -1 and the whole
        // path is used.
        ZipOutputStream(BufferedOutputStream(dest)).use { out ->

        compress(out, sourcePdf, uniqueFilenameUtil.generate(sourcePdf.getAbsolutePath().substring(sourcePdf.getAbsolutePath().lastIndexOf('/') + 1)))

        // Each local attachment file is added to the archive only once
        val compressedLocalAttachmentIds = mutableListOf<String>()
        // Duplicates are detected by internalId alone, so attachments that share an internalId
        // under different noteIds yield one entry.
        for (attachment in sourceAttachments) {
            if (!compressedLocalAttachmentIds.contains(attachment.internalId)) {
                compress(out, AttachmentFileProvider.getFileForAttachment(fileSystemRepository, attachment.noteId, attachment.internalId), createArchiveName(attachment))
                compressedLocalAttachmentIds.add(attachment.internalId)
            }
        }
        }
    }

    /**
     * Each putNextEntry closes the previous entry, and the last one closes with the stream.
     */
    private fun compress(out: ZipOutputStream, file: FileRef, archiveName: String) {
        Timber.tag(TAG).d("compress($file, $archiveName)")
        fileSystemRepository.getFileInputStream(file).use { input ->
            out.putNextEntry(ZipEntry(archiveName))
            input.copyTo(out)
        }
    }

    private fun createArchiveName(attachment: IReadableAttachment): String {
        // A null or blank name falls back to internalId, e.g. name "" with internalId "a1" gives
        // generate("a1").
        return uniqueFilenameUtil.generate(if (attachment.name.isNullOrBlank()) attachment.internalId else attachment.name)
    }
}
