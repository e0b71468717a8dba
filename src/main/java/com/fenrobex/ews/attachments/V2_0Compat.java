/*
 * Finds a note's HTML body among files named "attachment_<letters or digits>" plus a suffix. It
 * reads the first 512 bytes of each candidate and looks for "<html" or "<HTML". The first match
 * gets a new upper-case UUID as its internal id and is renamed to that id's file, and the record
 * is saved. Returns null when no file matches.
 */
package com.fenrobex.ews.attachments;

import com.valmelix.transformer.wrapper.FileRef;
import com.valmelix.transformer.wrapper.FileRefFilter;
import com.lormevio.notate.db.SupportAttachmentsRepository;
import com.lormevio.notate.model.NBAttachment;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Pattern;

import timber.log.Timber;

public class V2_0Compat {

	public static FileRef getBodyAttachmentFile(SupportAttachmentsRepository rep,
												IFileSystemRepository fileSystemRepository,
												NBAttachment attachment) {
		// finds the HTML body among the note's attachment files and moves it to a new internal id
		FileRef noteDir = AttachmentFileProvider.getNoteDir( fileSystemRepository, attachment.getNoteId());
		String[] attatchmentsFiles = noteDir.list( new FileRefFilter() {
			Pattern p = Pattern.compile( "(attachment_)([a-zA-Z0-9]*)(.attch)" );

			@Override
			public boolean accept(FileRef dir,String name) {
				// matches() needs the whole name to fit, e.g. "attachment_A1b2.attch".
				return p.matcher( name ).matches();
			}
		} );
		Pattern pattern = Pattern.compile("(<html)|(<HTML)");
		// One buffer is reused; a single read may fill less of it, and only the bytes read are
		// checked.
		byte[] fileStart = new byte[ 512 ];
		for (String fileName : attatchmentsFiles) {
			FileRef file = fileSystemRepository.getFile(fileName, noteDir);
			try {
				InputStream in = fileSystemRepository.getFileInputStream( file );
				int readed;
				try {
					readed = in.read(fileStart);
				} finally {
					in.close();
				}
				// An empty file reads -1 and becomes "", which never matches; bytes are decoded
				// with the platform default charset.
				String startAsString = readed > 0 ? new String( fileStart, 0, readed ) : "";

				if(pattern.matcher(startAsString).find()) {
					// The id is set before renaming so the new path and the saved record agree.
					String uid = UUID.randomUUID().toString().toUpperCase();
					attachment.setInternalId(uid );
					FileRef newFile = AttachmentFileProvider.getFileForAttachment(fileSystemRepository, attachment.getNoteId(), uid );
					file.renameTo( newFile );
					rep.updateAttachment( attachment );
					return newFile;
				}
			}
			catch (FileNotFoundException e) {
				// Unreadable files are logged and skipped so the search continues.
				Timber.e( e, "Body Att retriving" );
			}
			catch (IOException e) {
				Timber.e( e, "Body Att retriving" );
			}
		}
		return null;
	}
}
