/*
 * Reconstructs a note's attachments from the HTML body backup stored among the note's attachments.
 * The constructor reads and parses that body once into spans, using an AttachmentGetter with fixed
 * properties: width 120, height -1. The parsed result is then searched on each query, both to tell
 * whether a content id appears in the backup and to choose the parser for a given source. When the
 * note has no body attachment, the parsed backup stays null, so haveAttachment returns false and
 * getParser returns a LinkParser.
 */
package com.fenrobex.ews.attachments;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;

import com.sytevel.richtexteditor.AttachmentProperties;
import com.sytevel.richtexteditor.attachment.AudioAttachment;
import com.sytevel.richtexteditor.attachment.FileAttachment;
import com.sytevel.richtexteditor.attachment.ImageAttachment;
import com.sytevel.richtexteditor.converter.parser.AbstractParser;
import com.sytevel.richtexteditor.converter.parser.HtmlParser;
import com.sytevel.richtexteditor.converter.parser.ParserOptions;
import com.sytevel.richtexteditor.converter.parser.attachment.AudioAttachmentParser;
import com.sytevel.richtexteditor.converter.parser.attachment.FileAttachmentParser;
import com.sytevel.richtexteditor.converter.parser.attachment.IAttachmentRepair;
import com.sytevel.richtexteditor.converter.parser.attachment.ImageAttachmentParser;
import com.sytevel.richtexteditor.converter.parser.attachment.VideoAttachmentParser;
import com.sytevel.richtexteditor.converter.parser.character.LinkParser;
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan;
import com.sytevel.richtexteditor.span.attachment.VideoSpan;
import com.lormevio.notate.R;
import com.lormevio.notate.db.SupportAttachmentsRepository;
import com.lormevio.notate.model.NBAttachment;
import com.lormevio.notate.model.NBNote;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;

public class AttachmentRepair implements IAttachmentRepair {

	private final NBNote mNote;
	private final Context mContext;
	private final IFileSystemRepository mFileSystemRepository;
	/**
	 * Null when the note has no body attachment; every query checks this first.
	 */
	private Spanned mNoteBuckupParsed;

	public AttachmentRepair(Context context, SupportAttachmentsRepository rep, IFileSystemRepository fileSystemRepository, NBNote note) {

		mNote = note;
		mContext = context;
		mFileSystemRepository = fileSystemRepository;

		NBAttachment bodyAtt = rep.getAttachmentByType( mNote, FileEwsAttachment.Type.BODY_TYPE.getType() );
		if (bodyAtt != null) {

			String noteBackup = AttachmentFileProvider.getBodyAttachmentAsString( rep, mFileSystemRepository, bodyAtt );
			AttachmentProperties attachmentProps = new AttachmentProperties(
				R.drawable.img_resize, R.drawable.img_delete, R.drawable.audio_delete, R.color.image_attachment_border, 120, -1 );
			AttachmentGetter attachmentGetter = new AttachmentGetter( mContext, rep,mFileSystemRepository,
				mNote.getId(), attachmentProps );
			// Parsing happens during construction, so building this object includes reading the
			// backup and loading its images.
			mNoteBuckupParsed = getHtmlParser().parse( noteBackup, attachmentGetter );
		}
	}

	private HtmlParser getHtmlParser() {

		HtmlParser parser = new HtmlParser();
		ParserOptions options = new ParserOptions( mContext );

		Resources res = mContext.getResources();

		// getDimension returns pixels as a float; the casts truncate toward zero.
		int maxSize = (int) res.getDimension( R.dimen.editor_max_font_size );
		int minSize = (int) res.getDimension( R.dimen.editor_min_font_size );
		int defSize = (int) res.getDimension( R.dimen.editor_default_font_size );

		options.setFontRange( minSize, maxSize, defSize );
		parser.setExtraOptions( options );

		return parser;
	}

	/**
	 * Linear scan over every attachment span, comparing cid to the id extracted from each span's
	 * source; a null cid never matches.
	 */
	public boolean haveAttachmentWithCID(String cid) {
		if (mNoteBuckupParsed == null) {
			return false;
		}

		AttachmentSpan[] spans
			= mNoteBuckupParsed.getSpans( 0, mNoteBuckupParsed.length(), AttachmentSpan.class );

		for (AttachmentSpan span : spans) {
			String bCid = AttachmentFileProvider.getAttachmentIdFromAttachmentSrc(
				span.getAttachment().getCid() );
			if (cid != null && cid.equals( bCid )) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean haveAttachment(String cid) {
		if (cid == null || !cid.contains( ":" )) {
			return false;
		}

		String[] cidParts = cid.split( ":" );
		if (cidParts.length == 2) {
			String type = cidParts[0];
			if ("cid".equals( type )) {
				return haveAttachmentWithCID( cidParts[1] );
			}
		}
		return false;
	}

	@Override
	public AbstractParser getParser(String cid) {
		if (mNoteBuckupParsed == null) {
			return new LinkParser();
		}
		// Unlike haveAttachmentWithCID, the incoming source is reduced to an id before comparing.
		String aid = AttachmentFileProvider.getAttachmentIdFromAttachmentSrc( cid );
		AttachmentSpan[] spans = mNoteBuckupParsed.getSpans( 0, mNoteBuckupParsed.length(), AttachmentSpan.class );

		for (AttachmentSpan span : spans) {
			String bCid = AttachmentFileProvider.getAttachmentIdFromAttachmentSrc(
				span.getAttachment().getCid() );
			if (aid != null && aid.equals( bCid )) {

				// The first matching span of a known kind decides. Attachment class checks run
				// before the VideoSpan check, so a video span holding an image or audio attachment
				// gets that parser. A match of none of these kinds keeps scanning and ends in a
				// LinkParser.
				if (span.getAttachment() instanceof ImageAttachment) {
					return new ImageAttachmentParser();
				}
				else if (span.getAttachment() instanceof AudioAttachment) {
					return new AudioAttachmentParser();
				}
				else if (span instanceof VideoSpan) {
					return new VideoAttachmentParser();
				}
				else if (span.getAttachment() instanceof FileAttachment) {
					return new FileAttachmentParser();
				}
			}
		}
		return new LinkParser();
	}
}
