/*
 * Streams one file attachment from a SAX parse into a file while copying its metadata onto a
 * FileEwsAttachment. The constructor creates the file and opens the file stream and the base64
 * stream over it. startElement raises one flag per element of interest and clears the text buffer,
 * characters routes text by those flags, and endElement lowers them. Content text goes through the
 * base64 stream into the file, and the closing Content tag closes both streams; close releases
 * them when parsing ends before that tag.
 */
package com.fenrobex.ews.requests.impl.support;

import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.FileRef;
import com.fenrobex.ews.attachments.FileEwsAttachment;
import com.fenrobex.ews.networking.base64.Base64OutputStream;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class handles parsing of EWS file attachments.
 * It stores base64 decoded content in file.
 */
public class AttachmentHandler extends DefaultHandler {

    private static final String TAG = "AttachmentHandler";
    private FileEwsAttachment mFileAttachment;
    private final OutputStream mBase64Stream;
    private final OutputStream mOS;
    /**
     * Flags for the element currently open; characters tests Content first, so each chunk goes to
     * at most one target.
     */
    private boolean mIsContent = false;
    private boolean mIsContentType = false;
    private boolean mIsContentId = false;
    private boolean mIsName = false;
    private boolean mIsContentLocation = false;
    /**
     * Text of the current metadata element, cleared at every start tag. It grows across characters
     * calls because the parser may split one element's text into several chunks.
     */
    private final StringBuilder mText = new StringBuilder();

    public AttachmentHandler(IFileSystemRepository fileSystemRepository, FileEwsAttachment attachment, FileRef file) throws IOException {
        Logger.i(TAG, "AttachmentHandler(" + file.getAbsolutePath() + ")");
        file.createNewFile();
        mOS = fileSystemRepository.getFileOutputStream(file);
        mBase64Stream = new Base64OutputStream(mOS, 0, false);
        mFileAttachment = attachment;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        mText.setLength(0);
        if ("Content".equals(localName))
            mIsContent = true;
        else if ("ContentType".equals(localName))
            mIsContentType = true;
        else if ("ContentId".equals(localName))
            mIsContentId = true;
        else if ("Name".equals(localName))
            mIsName = true;
        else if ("ContentLocation".equals(localName))
            mIsContentLocation = true;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // At the closing Content tag both streams are closed; if that fails, close runs again and
        // the parse aborts with a SAXException.
        if ("Content".equals(localName)) {
            mIsContent = false;
            try {
                mBase64Stream.close();
                mOS.close();
            } catch (IOException e) {
                Logger.e(TAG, "", e);
                close();
                throw new SAXException(e);
            }
        } else if ("ContentType".equals(localName))
            mIsContentType = false;
        else if ("ContentId".equals(localName))
            mIsContentId = false;
        else if ("Name".equals(localName))
            mIsName = false;
        else if ("ContentLocation".equals(localName))
            mIsContentLocation = false;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        CharBuffer cb = null;
        if (mIsContent || mIsContentId || mIsContentType || mIsName || mIsContentLocation) {
            // The wrap covers the whole array, so subSequence keeps only the chunk from start to
            // start plus length.
            cb = CharBuffer.wrap(ch);
            cb = (CharBuffer) cb.subSequence(start, start + length);
        }
        // After a write failure both streams are closed and parsing stops with an error.
        if (mIsContent) {
            try {
                // the encoded bytes start at index 0 of the new buffer, not at the chars' offset
                ByteBuffer byteBuf = Charset.forName("UTF-8").encode(cb);
                mBase64Stream.write(byteBuf.array(), 0, byteBuf.limit());
            } catch (IOException e) {
                Logger.e(TAG, "", e);
                try {
                    mBase64Stream.close();
                    mOS.close();
                } catch (IOException e1) {
                    Logger.e(TAG, "", e1);
                }
                throw new SAXException(e);
            }
        } else if (mIsContentType) {
            // Each chunk rewrites the field with all text so far: a Name arriving as "re" and then
            // "port.txt" sets name first to "re", then to "report.txt".
            mFileAttachment.contentType = mText.append(cb).toString();
        } else if (mIsContentId) {
            // The whole accumulated id is upper-cased each time, so chunks "ab" and "cd" end as
            // "ABCD".
            mFileAttachment.contentId = mText.append(cb).toString().toUpperCase();
        } else if (mIsName) {
            mFileAttachment.name = mText.append(cb).toString();
        } else if (mIsContentLocation) {
            mFileAttachment.contentLocation = mText.append(cb).toString();
        }
    }

    /**
     * Closes each stream in its own try so that a failure on the base64 stream still lets the file
     * stream close; errors are only logged.
     */
    public void close() {
        try {
            mBase64Stream.close();
        } catch (IOException e) {
            Logger.e(TAG, "AttachmentHandler.close()", e);
        }
        try {
            mOS.close();
        } catch (IOException e) {
            Logger.e(TAG, "AttachmentHandler.close()", e);
        }
    }
}
