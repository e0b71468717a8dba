/*
 * Supplies the rich text editor with everything it needs to draw one note's attachments: icons, a
 * border colour, size limits, view padding and the attachment objects themselves. The icons and
 * colour in AttachmentProperties are resolved from resources once, in the constructor. The audio,
 * video and extension stubs are instead loaded fresh on each call and sized to their natural
 * dimensions. Image attachments are built by loading a resized bitmap of the note's stored file,
 * with a placeholder image used when loading fails. The typed lookup also copies the stored name
 * and type from the attachments repository onto the result.
 */
package com.fenrobex.ews.attachments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.valmelix.transformer.wrapper.BitmapDrawableWrapper;
import com.sytevel.richtexteditor.AttachmentHandler;
import com.sytevel.richtexteditor.AttachmentProperties;
import com.sytevel.richtexteditor.attachment.Attachment;
import com.sytevel.richtexteditor.attachment.AudioAttachment;
import com.sytevel.richtexteditor.attachment.FileAttachment;
import com.sytevel.richtexteditor.attachment.ImageAttachment;
import com.sytevel.richtexteditor.exception.AttachmentReadException;
import com.lormevio.notate.R;
import com.lormevio.notate.db.SupportAttachmentsRepository;
import com.lormevio.notate.model.NBAttachment;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.lormevio.notate.util.BitmapUtil;

import java.io.FileNotFoundException;

import timber.log.Timber;

public class AttachmentGetter implements AttachmentHandler {

    /**
     * Extensions compared case-insensitively in getDrawableByExtension; anything else gets the
     * generic icon.
     */
    private static final String EXTENSION_DOC = "doc";
    private static final String EXTENSION_DOCX = "docx";
    private static final String EXTENSION_PDF = "pdf";
    private static final String EXTENSION_PPT = "ppt";
    private static final String EXTENSION_PPTX = "pptx";
    private static final String EXTENSION_XLS = "xls";
    private static final String EXTENSION_XLSX = "xlsx";

    private final Context mContext;

    private final IFileSystemRepository mFileSystemRepository;

    private final SupportAttachmentsRepository mAttachmentsRepository;

    /**
     * Stays null until setViewPadding is called; getViewPadding hides that from callers.
     */
    private Rect mPaddings;

    /**
     * Identifies the note whose files and repository records every lookup reads.
     */
    private long mNoteId;

    private BitmapDrawable mPinDrawable;
    private BitmapDrawable mCloseImageDrawable;
    private BitmapDrawable mCloseAudioDrawable;

    private int mBorderColor;

    /**
     * A height of zero or less means image lookups reuse the width for both limits.
     */
    private int mMaxAttachmentWidth;
    private int mMaxAttachmentHeight;

    /**
     * Each icon resource must be a bitmap, since the casts to BitmapDrawable throw
     * ClassCastException otherwise.
     */
    public AttachmentGetter(Context context, SupportAttachmentsRepository attachmentsRepository,
                            IFileSystemRepository fileSystemRepository, long noteId, AttachmentProperties props) {

        mContext = context;
        mAttachmentsRepository = attachmentsRepository;
        mFileSystemRepository = fileSystemRepository;

        mNoteId = noteId;

        Resources res = context.getResources();

        mPinDrawable = (BitmapDrawable) res.getDrawable(props.getPinResource());
        mCloseImageDrawable = (BitmapDrawable) res.getDrawable(props.getCloseImgIconResource());
        mCloseAudioDrawable = (BitmapDrawable) res.getDrawable(props.getCloseAudioIconResource());
        mBorderColor = res.getColor(props.getBorderColorRes());

        mMaxAttachmentWidth = props.getMaxWidth();
        mMaxAttachmentHeight = props.getMaxHeight();
    }

    @Override
    public Context getContext() { return mContext; }

    @Override
    public BitmapDrawable getPinIcon() { return mPinDrawable; }

    @Override
    public BitmapDrawable getCloseImgIcon() { return mCloseImageDrawable; }

    @Override
    public BitmapDrawable getCloseAudioIcon() { return mCloseAudioDrawable; }

    @Override
    public int getImageBorderColor() { return mBorderColor; }

    @Override
    public int getMaxAttachmentWidth() { return mMaxAttachmentWidth; }

    @Override
    public int getMaxAttachmentHeight() { return mMaxAttachmentHeight; }

    @Override
    public BitmapDrawable getAudioStub() {

        BitmapDrawable audioDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.ic_audio);
        // Bounds are set to the intrinsic size so the drawable has a drawing area when the editor
        // places it.
        audioDrawable.setBounds(0, 0, audioDrawable.getIntrinsicWidth(), audioDrawable.getIntrinsicHeight());

        return audioDrawable;
    }

    @Override
    public BitmapDrawable getVideoStub() {

        BitmapDrawable videoDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.attachment_video);
        videoDrawable.setBounds(0, 0, videoDrawable.getIntrinsicWidth(), videoDrawable.getIntrinsicHeight());

        return videoDrawable;
    }

    @Override
    public BitmapDrawable getDrawableByExtension(String extension) {

        // Stays generic for a null or unrecognised extension; calling equalsIgnoreCase on the
        // constants means null input cannot throw, e.g. "PDF" gives attachment_pdf and "zip" gives
        // attachment_generic.
        int resourceId = R.drawable.attachment_generic;

        if (EXTENSION_DOC.equalsIgnoreCase(extension)) {
            resourceId = R.drawable.attachment_doc;
        }
        else if (EXTENSION_DOCX.equalsIgnoreCase(extension)) {
            resourceId = R.drawable.attachment_docx;
        }
        else if (EXTENSION_PDF.equalsIgnoreCase(extension)) {
            resourceId = R.drawable.attachment_pdf;
        }
        else if (EXTENSION_PPT.equalsIgnoreCase(extension)) {
            resourceId = R.drawable.attachment_ppt;
        }
        else if (EXTENSION_PPTX.equalsIgnoreCase(extension)) {
            resourceId = R.drawable.attachment_pptx;
        }
        else if (EXTENSION_XLS.equalsIgnoreCase(extension)) {
            resourceId = R.drawable.attachment_xls;
        }
        else if (EXTENSION_XLSX.equalsIgnoreCase(extension)) {
            resourceId = R.drawable.attachment_xlsx;
        }

        BitmapDrawable attachmentDrawable = (BitmapDrawable) mContext.getResources().getDrawable(resourceId);
        attachmentDrawable.setBounds(0, 0, attachmentDrawable.getIntrinsicWidth(), attachmentDrawable.getIntrinsicHeight());

        return attachmentDrawable;
    }

    @Override
    public Rect getViewPadding() {
        if (mPaddings == null) {
            // A new empty Rect is returned on every call while no padding is set, so edits to it
            // are not kept.
            return new Rect();
        }

        return mPaddings;
    }

    @Override
    public void setViewPadding(Rect paddings) {
        mPaddings = paddings;
    }

    @Override
    public ImageAttachment getAttachmentByCid(String cid) {

        Bitmap bm = null;

        try {
            // With props of width 120 and height -1, both limits passed here are 120.
            bm = BitmapUtil.getResizedBitmap( mContext, mFileSystemRepository,
                                              mNoteId, cid, mMaxAttachmentWidth, mMaxAttachmentHeight > 0 ? mMaxAttachmentHeight : mMaxAttachmentWidth );
        }
        catch(AttachmentReadException | FileNotFoundException e) {

            // A read failure is only logged; bm stays null and the placeholder below is used.
            Timber.tag("Parser").e(e);

        }

        // The placeholder covers both a caught failure and a null result, so an ImageAttachment
        // always gets a bitmap.
        if (bm == null) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_image);
        }

        BitmapDrawableWrapper dr = new BitmapDrawableWrapper(mContext.getResources(), bm);
        return new ImageAttachment(mContext, cid, dr, this);
    }

    /**
     * Picks the attachment class by comparing type by identity, so subclasses of the handled
     * classes fall through to FileAttachment. The cast to T is unchecked: a caller whose T differs
     * from the class built here fails at its own assignment.
     */
    @Override
    public <T> T getAttachmentByCid(String cid, Class<T> type) {

        Attachment result;

        if (type == AudioAttachment.class) {
            // Audio attachments show the shared stub icon rather than reading the file.
            BitmapDrawable audioDrawable = getAudioStub();
            result = new AudioAttachment( getContext(), cid, audioDrawable, this );
        }
        else if (type == ImageAttachment.class) {

            Bitmap bm = null;

            try {
                bm = BitmapUtil.getResizedBitmap( mContext, mFileSystemRepository,
                                                  mNoteId, cid, mMaxAttachmentWidth, mMaxAttachmentHeight > 0 ? mMaxAttachmentHeight : mMaxAttachmentWidth );
            }
            catch(AttachmentReadException | FileNotFoundException e) {

                Timber.tag("Parser").e(e);

            }

            if (bm == null) {
                bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_image);
            }

            BitmapDrawableWrapper dr = new BitmapDrawableWrapper(mContext.getResources(), bm);
            result = new ImageAttachment(mContext, cid, dr, this);
        }
        else {
            // Any other type becomes a FileAttachment with no drawable.
            result = new FileAttachment(getContext(), cid, null, this);
        }

        // The cid is turned into the repository's attachment id. When no record exists, name and
        // type stay as the constructors left them.
        String aid = AttachmentFileProvider.getAttachmentIdFromAttachmentSrc(cid);
        NBAttachment file = mAttachmentsRepository.getAttachment(aid, mNoteId);

        if (file != null) {
            result.setName(file.getName());
            result.setType(file.getType());
        }

        return (T) result;
    }
}
