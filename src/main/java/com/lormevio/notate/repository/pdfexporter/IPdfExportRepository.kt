package com.lormevio.notate.repository.pdfexporter

import com.valmelix.transformer.wrapper.FileRef
import com.lormevio.notate.model.IReadableComposedNote

interface IPdfExportRepository {
    /** Writes the note as a PDF (zipped with its attachments where the settings say so). */
    fun exportNote(note: IReadableComposedNote): FileRef
}
