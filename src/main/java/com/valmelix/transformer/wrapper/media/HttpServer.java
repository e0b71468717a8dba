package com.valmelix.transformer.wrapper.media;

import android.annotation.TargetApi;
import android.media.MediaDataSource;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import com.valmelix.logger.Logger;
import com.valmelix.util.IoUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A simple HTTP server on localhost which serves {@link MediaDataSource} content.
 */
final class HttpServer {

    private static final String TAG = "HttpServer";

    /**
     * Shared by every handler, so it may be called from several pool threads at once.
     */
    private final MediaDataSourceResolver resolver;

    /**
     * Cached pool: each open connection gets its own thread, and idle threads are reused.
     */
    private final ExecutorService executor;

    /**
     * Created lazily by getOrCreateSocket() and set back to null by stop(), so the next start or
     * getUrl binds a fresh socket on a freshly chosen port.
     */
    private ServerSocket serverSocket;

    private Thread  serverThread;

    /**
     * Volatile because stop() writes it on the caller's thread while the accept thread reads it in
     * its loop.
     */
    private volatile boolean running;

    /**
     * An object to cancel server thread's blocking I/O operations.
     */
    private CancellationSignal cancellationSignal;

    HttpServer(MediaDataSourceResolver resolver) {
        this.resolver = resolver;
        executor = Executors.newCachedThreadPool();
    }
    

    String getUrl() {
        return "http://localhost:" + Integer.toString(getPort()) + "/";
    }

    private int getPort() {
        try {
            return getOrCreateSocket().getLocalPort();
        } catch (IOException e) {
            Logger.e(TAG, "can't get server socket", e);
            return -1;
        }
    }

    /**
     * Gets a server socket, if none, creates a new one bound to the loopback address.
     *
     * @return a server socket
     * @throws IOException if couldn't create {@link ServerSocket}.
     */
    private synchronized ServerSocket getOrCreateSocket() throws IOException {
        // The lock makes getUrl() and start() on different threads share one socket instead of
        // each binding its own.
        if (serverSocket == null) {
            InetAddress localAddress = InetAddress.getByAddress(
                    new byte[]{127, 0, 0, 1});
            // Port 0 lets the system pick a free port, and a backlog of 0 selects the default
            // queue length; binding to the loopback address accepts only local connections.
            serverSocket = new ServerSocket(0, 0, localAddress);
            serverSocket.setReuseAddress(true);
        }
        return serverSocket;
    }

    /**
     * Starts the server. Returns true if it was started, false otherwise.
     */
    synchronized boolean start() {
        // Only socket creation can throw here, so false means no accept thread was started.
        try {
            startAcceptThread();
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "start failed");
            return false;
        }
    }

    /**
     * Starts a new thread to wait for incoming requests and creates {@link RequestHandler} for each to
     * process them.
     *
     * @throws IOException if can't create a new {@link ServerSocket}.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startAcceptThread() throws IOException {
        Logger.d(TAG, "starting...");
        // Set before the thread starts so its loop condition holds on the first check.
        running = true;
        final ServerSocket listener = getOrCreateSocket();
        // A fresh signal per start; handlers keep the signal they were given, so stop() cancels
        // only handlers accepted since the most recent start.
        final CancellationSignal signal = cancellationSignal = new CancellationSignal();
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // Blocks until a client connects; stop() closing the socket makes this
                        // throw, and because running is then false the loop exits without logging
                        // or sleeping.
                        Socket s = listener.accept();
                        Log.d(TAG, "Client accepted");
                        // Constructing RequestHandler opens the socket streams, so an IOException
                        // there is caught below like an accept failure.
                        executor.execute(new RequestHandler(s, resolver, signal));
                    } catch (Exception e) {
                        if (running) {
                            Log.e(TAG, "accept fails with exception: ", e);
                            // The one-second pause keeps a repeatedly failing accept from spinning
                            // the CPU.
                            IoUtils.sleep(1, TimeUnit.SECONDS);
                        }
                    }
                }
                Logger.d(TAG, "terminated by shutdown");
            }
        });
        serverThread.start();
    }

    /**
     * Stops the accept thread and signals the running handlers to cancel.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    synchronized void stop() {
        Logger.d(TAG, "shutdown");
        // Cleared first so the accept thread, woken by the socket close below, sees it false and
        // ends.
        running = false;
        // A non-null thread means a start happened since the last stop, so the socket and signal
        // fields belong to that run.
        if (null != serverThread) {
            serverThread = null;
            IoUtils.closeQuietly(serverSocket);
            serverSocket = null;

            // signal blocking I/O to interrupt 
            cancellationSignal.cancel();
        }
    }


    /**
     * An HTTP request handler.
     */
    private static final class RequestHandler implements Runnable {

        private MediaDataSourceResolver resolver;

        /**
         * Holds the Range header values; run() sends 206 only when parsed is true, so a missing or
         * unparseable header yields a full 200 response.
         */
        private final RangeHeaderParser range;

        private Socket socket;

        private OutputStream output;

        private InputStream input;

        /**
         * Stays null when no GET line arrives before the blank line or end of stream, and then
         * nothing is written.
         */
        private String requestPath;

        /**
         * The signal from the start that accepted this socket; only the full-response loop polls
         * it.
         */
        private final CancellationSignal cancellationSignal;

        private RequestHandler(Socket socket, MediaDataSourceResolver resolver,
                CancellationSignal cancellationSignal) throws IOException {
            this.socket = socket;
            this.resolver = resolver;
            this.input =  socket.getInputStream();
            this.output = socket.getOutputStream();
            this.range = new RangeHeaderParser();
            this.cancellationSignal = cancellationSignal;
        }

        public void run() {
            try {
                parseRequest();
                if (null != requestPath) {
                    MediaDataSource source = resolver.resolve(requestPath);
                    if (null != source) {
                        if (range.parsed) {
                            writePartialResponse(source);
                        } else {
                            writeFullResponse(source);
                        }
                    } else {
                        Logger.d(TAG, requestPath + " is not resolved");
                    }
                } else {
                    Logger.d(TAG, "requestedPath is null");
                }

            } catch (Throwable e) {
                // Catching Throwable keeps any failure, including a NumberFormatException from an
                // oversized Range number, inside this pool thread while the finally still closes
                // the connection.
                Logger.e(TAG, "oops, got exception", e);
            } finally {
                // Each exit closes the socket and both streams, which matches the "Connection:
                // close" header every response sends.
                IoUtils.closeQuietly(socket);
                IoUtils.closeQuietly((Closeable) input);
                IoUtils.closeQuietly(output);
            }
            Logger.d(TAG, "Client processing finished");
        }

        /**
         * Parses HTTP request.
         * Looks for request path and range header.
         *
         * @throws IOException if reading the request fails
         */
        private void parseRequest() throws IOException {
            String line;
            BufferedReader reader  = new BufferedReader(new InputStreamReader(input));
            // Reads until a blank line or end of stream; "GET /media/1 HTTP/1.1" sets requestPath
            // to "/media/1" and "Range: bytes=0-" goes to the parser. Matching is case-sensitive
            // and other headers are ignored.
            while ((line=reader.readLine())  != null) {
                if (line.trim().length() == 0) {
                    // only the request line and headers are needed,
                    // so just terminate at the empty line ending the header
                    return;
                }
                StringTokenizer st = new StringTokenizer(line);
                // A line that isn't blank after trimming has at least one token; a bare "GET" line
                // makes the second nextToken throw NoSuchElementException, which run() catches.
                String token = st.nextToken();
                if ("GET".equals(token)) {
                    requestPath = st.nextToken();
                } else if ("Range:".equals(token)) {
                    range.parseRangeHeader(line);
                }
            }
        }

        private void writePartialResponse(MediaDataSource source) {
            long rangeStart = 0;
            try {
                final long fullSize = source.getSize();

                // compute positions from parsed overall range and available
                // data size in the system:

                final long firstPos = rangeStart = range.rangeStart;
                final long lastPos;
                // Example with fullSize 1000: "bytes=100-" or "bytes=100-5000" give lastPos 999
                // and contentSize 900, sent as "Content-Range: bytes 100-999/1000";
                // "bytes=100-199" gives lastPos 199 and contentSize 100.
                if (null == range.rangeEnd || range.rangeEnd >= fullSize) {
                    // missed end of range or an end is too big:
                    lastPos = fullSize - 1;
                } else {
                    lastPos = range.rangeEnd;
                }
                // When the start lies past the last byte, e.g. start 1200 of 1000 bytes, lastPos
                // 999 < 1200 gives Content-Length 0 and the copy loop below never runs.
                final long contentSize = lastPos < firstPos ? 0 : lastPos - firstPos + 1;
                Logger.d(TAG, "writePartialResponse: contentSize = " + contentSize + ", firstPos = " + firstPos
                        + ", lastPos = " + lastPos + ", fullSize = " + fullSize );
                final String headers = "HTTP/1.1 206 Partial Content\r\n"
                        + "Server: LocalHttpServer\r\n"
                        + "Accept-Ranges: bytes\r\n"
                        + "Content-Type: application/binary\r\n"
                        + "Content-Length: " + contentSize + "\r\n"
                        + "Content-Range: bytes " + firstPos + "-" + lastPos + "/" + fullSize + "\r\n"
                        + "Connection: close\r\n\r\n";

                output.write(headers.getBytes());

                final byte [] buffer = new byte[4*1024];
                // Equals contentSize when positive; rangeStart advances with each chunk so the
                // catch below can log how far the copy got.
                long remain = lastPos - rangeStart + 1;

                while (remain > 0)  {
                    // Each read asks for at most 4 KiB and no more than what remains of the range,
                    // so the cast to int can't overflow.
                    int read = source.readAt(rangeStart, buffer, 0,
                            (int) Math.min(buffer.length, remain));
                    // A non-positive result means the source has no more data, which ends the loop
                    // before remain reaches zero.
                    if (read <= 0) {
                        break;  // no more data
                    }
                    output.write(buffer, 0, read);
                    remain -= read;
                    rangeStart += read;
                }
                output.flush();
            } catch (IOException e) {
                Logger.e(TAG, "writing is terminated at position = " + Long.toString(rangeStart) + " due to " + e.getMessage());
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void writeFullResponse(MediaDataSource source) {
            long pos = 0;
            try {
                final long fullSize = source.getSize();
                final String headers = "HTTP/1.1 200 OK\r\n"
                        + "Server: LocalHttpServer\r\n"
                        + "Content-Type: application/binary\r\n"
                        + "Content-Length: " + fullSize + "\r\n"
                        + "Connection: close\r\n\r\n";
                Logger.d(TAG, "writeResponse: fullSize = " + fullSize );
                output.write(headers.getBytes());

                int read;
                final byte[] buffer = new byte[4*1024];
                // Reads 4 KiB chunks from position 0 until readAt returns 0 or less;
                // Content-Length comes from getSize(), not from the bytes actually copied.
                while ((read=source.readAt(pos, buffer, 0, buffer.length)) > 0) {
                    output.write(buffer, 0, read);
                    pos += read;
                    // Checked after each chunk so stop() ends a long transfer after at most one
                    // more write; the OperationCanceledException it throws is caught below and
                    // logged with the position reached.
                    cancellationSignal.throwIfCanceled();
                }
                output.flush();
            } catch (Exception e) {
                Logger.d(TAG,"writing is terminated at position = " + Long.toString(pos) + " due to " + e.getMessage());
            }
        }
    }
}
