/*
 * Turns a note's HTML body into a bitmap in one pass with fresh objects on every call. The only
 * shared state is the context and the two repositories given to the constructor. An HtmlParser set
 * up with the editor's font range parses the body, and an AttachmentGetter bound to the note's id
 * supplies its pictures. A StaticLayout wraps the result to the inner width and is drawn onto a
 * white 320-pixel square with an 8-pixel margin.
 */
package com.lormevio.notate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.fenrobex.ews.attachments.AttachmentGetter;
import com.lormevio.notate.db.SupportAttachmentsRepository;
import com.lormevio.notate.model.NBNote;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.sytevel.richtexteditor.AttachmentProperties;
import com.sytevel.richtexteditor.converter.parser.HtmlParser;
import com.sytevel.richtexteditor.converter.parser.ParserOptions;

/**
 * Draws the top of a note, its body with styles and pictures as the editor shows it, into a
 * square picture for the notes list.
 */
public class Previewer {
    /**
     * Side of the square bitmap in pixels. With PADDING on each side, the text area is 320 − 16 =
     * 304 pixels wide and high.
     */
    static final int PREVIEW_SIZE = 320;
    private static final int PADDING = 8;

    private final Context mContext;
    private final SupportAttachmentsRepository mAttachmentsRepository;
    private final IFileSystemRepository mFileSystemRepository;

    public Previewer(Context context, SupportAttachmentsRepository attachmentsRepository,
                     IFileSystemRepository fileSystemRepository) {
        mContext = context;
        mAttachmentsRepository = attachmentsRepository;
        mFileSystemRepository = fileSystemRepository;
    }

    public Bitmap generatePreviewForNote(NBNote note) {
        Resources res = mContext.getResources();
        // getDimension gives pixels for the device density, and the cast drops the fraction, so
        // 15.75 becomes 15. The same value sets the parser's default size and the paint's text
        // size, so unstyled text matches the editor's.
        int defaultSize = (int) res.getDimension(R.dimen.editor_default_font_size);
        HtmlParser parser = new HtmlParser();
        parser.setExtraOptions(new ParserOptions(mContext).setFontRange(
                (int) res.getDimension(R.dimen.editor_min_font_size),
                (int) res.getDimension(R.dimen.editor_max_font_size), defaultSize));
        int width = PREVIEW_SIZE - 2 * PADDING;
        // Pictures are looked up for this note's id, and the width handed over is the same
        // 304-pixel line width that the layout uses.
        AttachmentGetter attachments = new AttachmentGetter(mContext, mAttachmentsRepository, mFileSystemRepository,
                note.getId(), new AttachmentProperties(R.drawable.img_resize, R.drawable.img_delete,
                R.drawable.audio_delete, R.color.image_attachment_border, width, -1));
        String body = note.getBody() == null ? null : note.getBody().getData();
        // not editable: the attachments are drawn without their close icons
        SpannedString text = new SpannedString(parser.parse(body, attachments));

        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(defaultSize);
        // The layout wraps at 304 pixels, and its height grows with the text without limit.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();

        // ARGB_8888 takes 4 bytes per pixel, so each preview holds 320 × 320 × 4 = 409,600 bytes.
        Bitmap bitmap = Bitmap.createBitmap(PREVIEW_SIZE, PREVIEW_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Translating before clipping puts the clip rectangle (0, 0, 304, 304) in shifted
        // coordinates. It therefore covers device pixels 8 to 312 on both axes and leaves a white
        // margin all round.
        canvas.translate(PADDING, PADDING);
        canvas.clipRect(0, 0, width, PREVIEW_SIZE - 2 * PADDING);
        // Only the top 304 pixels of the laid-out text show; lines below are clipped away.
        layout.draw(canvas);
        return bitmap;
    }
}
