package com.cyneren.parser

import android.content.Context
import android.text.Spanned
import com.cyneren.gd.file.OutputStreamProvider
import com.pdfjet.CoreFont
import com.pdfjet.Font
import com.pdfjet.PDF
import com.pdfjet.Page
import com.pdfjet.TextLine
import java.io.BufferedOutputStream

/**
 * Writes a note's text as a PDF with PDFjet: the text is laid out as the editor shows it at a
 * width in pixels, scaled to the page's width within its margins, and broken into pages of the
 * given size in points.
 */
class PdfjetCreator(private val outputStreamProvider: OutputStreamProvider,
                    private val editorViewCreator: EditorViewCreator) {

    companion object {
        private const val MARGIN = 36f
    }

    fun importToPdf(context: Context, text: Spanned, width: Int, pageWidth: Int, pageHeight: Int) {
        val layout = editorViewCreator.layout(context, text, width)
        val scale = (pageWidth - 2 * MARGIN) / width
        val pdf = PDF(BufferedOutputStream(outputStreamProvider.fileOutputStream))
        val font = Font(pdf, CoreFont.HELVETICA).setSize(layout.paint.textSize * scale)
        var page = Page(pdf, floatArrayOf(pageWidth.toFloat(), pageHeight.toFloat()))
        var pageTop = 0f
        for (line in 0 until layout.lineCount) {
            if ((layout.getLineBottom(line) - pageTop) * scale > pageHeight - 2 * MARGIN) {
                page = Page(pdf, floatArrayOf(pageWidth.toFloat(), pageHeight.toFloat()))
                pageTop = layout.getLineTop(line).toFloat()
            }
            // Attachments stand in the text as object characters; their files go with the export.
            val lineText = text.subSequence(layout.getLineStart(line), layout.getLineEnd(line)).toString()
                .replace("\uFFFC", "").trimEnd()
            if (lineText.isNotEmpty()) {
                TextLine(font, lineText)
                    .setLocation(MARGIN + layout.getLineLeft(line) * scale, MARGIN + (layout.getLineBaseline(line) - pageTop) * scale)
                    .drawOn(page)
            }
        }
        // Closing the PDF writes it out and closes the stream.
        pdf.close()
    }
}
