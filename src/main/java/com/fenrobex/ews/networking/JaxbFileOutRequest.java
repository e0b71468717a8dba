/*
 * Sends a SOAP request that carries a file without passing its base64 through the composer:
 * writeBody composes the XML, splits it at the placeholder, and writes the head, then the file
 * encoded while it is read, then the tail. NTLMFileOutStack calls writeBody instead of getBody.
 * Both setFileToPush and setPattern must be set before the request is sent.
 */
package com.fenrobex.ews.networking;

import com.android.volley.Response;
import com.fenrobex.android.jaxb.library.composer.Composer;
import com.fenrobex.android.jaxb.library.composer.providers.ProviderTypes;
import com.fenrobex.android.jaxb.library.parser.Parser;
import com.fenrobex.ews.networking.base64.Base64OutputStream;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.valmelix.transformer.wrapper.FileRef;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A request that pushes a file: the composed XML holds a placeholder (the pattern) where the
 * file's content goes, and the body is written with the file streamed there in base64.
 */
public class JaxbFileOutRequest<T> extends JaxbRequest<T> {

    private FileRef mFileToPush;
    private String mPattern;

    protected JaxbFileOutRequest(int method, String url, Response.Listener<T> listener) {
        super(method, url, listener);
    }

    public void writeBody(OutputStream out, IFileSystemRepository fileSystemRepository) throws IOException {
        String xml = composeBody();
        // Only the first occurrence is used. Example: xml "<a>PH</a>" with pattern "PH" gives at
        // 3, head "<a>" and tail "</a>" from index 5.
        int at = xml.indexOf(mPattern);
        if (at < 0) {
            throw new IOException("No placeholder " + mPattern + " in the request");
        }
        out.write(xml.substring(0, at).getBytes(StandardCharsets.UTF_8));
        // Bulk writes pass straight through rather than byte by byte, and close only flushes.
        // Closing the encoder also closes the stream it wraps, so this keeps out open for the
        // tail.
        OutputStream base64 = new Base64OutputStream(new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        }, 0, true);
        // The file stream is closed even when a read or a write fails.
        try (InputStream in = fileSystemRepository.getFileInputStream(mFileToPush)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                base64.write(buffer, 0, n);
            }
        }
        // Writes the last partial group with its padding; without this, up to two trailing bytes
        // of the file would be lost.
        base64.close();
        out.write(xml.substring(at + mPattern.length()).getBytes(StandardCharsets.UTF_8));
    }

    public static class FileOutBuilder<T> extends JaxbRequest.Builder<T> {

        public FileOutBuilder(int method, String url, Response.Listener<T> listener) {
            super(new JaxbFileOutRequest<>(method, url, listener));
        }

        /**
         * The cast holds because the only constructor hands the base builder a JaxbFileOutRequest.
         */
        private JaxbFileOutRequest<T> request() {
            return (JaxbFileOutRequest<T>) mRequest;
        }

        /**
         * These overrides only narrow the return type, so a chain can still reach setFileToPush
         * and setPattern after a base setter.
         */
        @Override
        public FileOutBuilder<T> setResponseClass(Class<T> responseClass) {
            super.setResponseClass(responseClass);
            return this;
        }

        @Override
        public FileOutBuilder<T> setParserType(ProviderTypes parserType) {
            super.setParserType(parserType);
            return this;
        }

        @Override
        public FileOutBuilder<T> setRequestObject(Object requestObject) {
            super.setRequestObject(requestObject);
            return this;
        }

        @Override
        public FileOutBuilder<T> setComposer(Composer composer) {
            super.setComposer(composer);
            return this;
        }

        @Override
        public FileOutBuilder<T> setParser(Parser parser) {
            super.setParser(parser);
            return this;
        }

        public FileOutBuilder<T> setFileToPush(FileRef file) {
            request().mFileToPush = file;
            return this;
        }

        public FileOutBuilder<T> setPattern(String pattern) {
            request().mPattern = pattern;
            return this;
        }

        /**
         * Returns the same instance that the setters filled in place.
         */
        @Override
        public JaxbFileOutRequest<T> build() {
            return request();
        }
    }
}
