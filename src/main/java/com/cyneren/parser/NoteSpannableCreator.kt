package com.cyneren.parser

import android.content.Context
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.fenrobex.ews.attachments.AttachmentGetter
import com.sytevel.richtexteditor.AttachmentHandler
import com.sytevel.richtexteditor.AttachmentProperties
import com.sytevel.richtexteditor.converter.parser.HtmlParser
import com.sytevel.richtexteditor.converter.parser.ParserOptions
import android.text.Spanned

/** A note's body as the editor's text: its HTML parsed into spans within the editor's font range. */
object NoteSpannableCreator {

    @JvmStatic
    fun getSpanned(context: Context, fileSystemRepository: IFileSystemRepository,
                   attachmentsRepository: SupportAttachmentsRepository, note: NBNote): Spanned =
        parse(context, note.body?.data, attachmentHandler(context, fileSystemRepository, attachmentsRepository, note))

    /** The body [html] with the note's attachments found through [handler]. */
    @JvmStatic
    fun parse(context: Context, html: String?, handler: AttachmentHandler?): Spanned {
        val res = context.resources
        val parser = HtmlParser()
        parser.setExtraOptions(ParserOptions(context).setFontRange(
            res.getDimension(R.dimen.editor_min_font_size).toInt(),
            res.getDimension(R.dimen.editor_max_font_size).toInt(),
            res.getDimension(R.dimen.editor_default_font_size).toInt()))
        return parser.parse(html ?: "", handler)
    }

    /** The handler that finds the note's attachments by their cid: references. */
    @JvmStatic
    fun attachmentHandler(context: Context, fileSystemRepository: IFileSystemRepository,
                          attachmentsRepository: SupportAttachmentsRepository, note: NBNote): AttachmentHandler =
        AttachmentGetter(context, attachmentsRepository, fileSystemRepository, note.id,
            AttachmentProperties(R.drawable.img_resize, R.drawable.img_delete, R.drawable.audio_delete,
                R.color.image_attachment_border, MAX_ATTACHMENT_WIDTH, -1))

    /** Pictures are shown at most this wide, the width of the note's page. */
    private const val MAX_ATTACHMENT_WIDTH = 595
}
