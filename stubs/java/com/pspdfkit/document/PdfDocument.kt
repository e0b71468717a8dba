// Stand-in for the commercial PDF viewer SDK (com.pspdfkit), which no registry serves: an opened
// PDF file. It reads the file, counts its pages, takes the changes that a user makes in the viewer
// (a note on a page, written as a PDF comment line) and writes them back on save.
package com.pspdfkit.document

import java.io.File
import java.io.IOException

class PdfDocument private constructor(private val file: File, private var data: ByteArray, val isReadOnly: Boolean) {

    companion object {
        private val PAGE = Regex("/Type\\s*/Page(?!s)")

        /** Opens the PDF file [file]; fails on a file that is not a PDF. */
        @Throws(IOException::class)
        fun open(file: File, readOnly: Boolean): PdfDocument {
            val data = file.readBytes()
            if (!String(data, 0, minOf(5, data.size), Charsets.ISO_8859_1).startsWith("%PDF-")) {
                throw IOException("Not a PDF document: ${file.name}")
            }
            return PdfDocument(file, data, readOnly)
        }
    }

    private var modified = false

    val pageCount: Int get() = PAGE.findAll(String(data, Charsets.ISO_8859_1)).count()

    /** What the user's note on page [pageIndex] does in the viewer: an unsaved change. */
    fun addNote(pageIndex: Int, text: String) {
        check(!isReadOnly) { "The document is read-only" }
        data += "% note on page ${pageIndex + 1}: $text\n".toByteArray(Charsets.ISO_8859_1)
        modified = true
    }

    fun wasModified() = modified

    /** Writes the changes to the file; false when there were none. */
    @Throws(IOException::class)
    fun saveIfModified(): Boolean {
        if (!modified) return false
        file.writeBytes(data)
        modified = false
        return true
    }
}
