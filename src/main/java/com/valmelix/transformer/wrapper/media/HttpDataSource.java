/*
 * Exposes an HTTP resource as a MediaDataSource over one open connection that is read
 * sequentially. readAt keeps reading the current stream while each request continues where the
 * last one ended; otherwise it reconnects with a Range header at the new offset. openConnection
 * follows and checks redirects itself, takes the total size from Content-Range on a 206 answer or
 * from Content-Length on a 200 answer, and on any failure leaves the source disconnected with size
 * and position at -1. Public methods are synchronized because they share the connection, stream
 * and position fields.
 */
package com.valmelix.transformer.wrapper.media;

import com.valmelix.locksmith.tunnel.RequestExecutor;
import com.valmelix.logger.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

class HttpDataSource extends ReleasableDataSource {
	private static final String tag = "HttpDataSource";
	private static final boolean debugEnabled = false;
	private static final int CONNECT_TIMEOUT_MS = 30 * 1000;
	private static final int HTTP_TEMPORARY_REDIRECT = 307;
	private static final int MAX_REDIRECTS = 20;
	
	private Map<String, String> requestHeaders;
	/**
	 * Also passed to setInstanceFollowRedirects, so HttpURLConnection follows same-protocol
	 * redirects itself and only the remaining 3xx responses reach the loop in openConnection;
	 * while this is true, cross-host redirects are allowed.
	 */
	private boolean followRedirects = true;
	private boolean allowCrossProtocolRedirects = true;
	
	/**
	 * Null when the string couldn't be parsed; the error is only logged.
	 */
	private final URL originalUrl;
	private URL url;
	private HttpURLConnection connection;
	private InputStream stream;
	
	private long contentLength = -1L;
	/**
	 * Stays at -1 while no stream is open; that value never equals a requested offset, so the next
	 * readAt reconnects.
	 */
	private long position = -1L;

	HttpDataSource(String url, Map<String, String> requestMap) {
		this.requestHeaders = requestMap;
		
		URL parsedUrl = null;
		try {
			parsedUrl = new URL(url);
		} catch (MalformedURLException e) {
			Logger.e(tag, "can't parse url", e);
		}
		
		this.url = parsedUrl;
		this.originalUrl = parsedUrl;
	}

	@Override
	public synchronized long getSize() throws IOException {
		if (connection == null) {
			// Opening at 0 also leaves the stream at offset 0, so a following readAt(0) reuses
			// this connection.
			openConnection(0);
		}
		return this.contentLength;
	}
	
	@Override
	public synchronized int readAt(long position, byte[] buffer, int offset, int length) throws IOException {
    	// Example: after readAt(0, ..., 4096) returns 4096, position is 4096, so readAt(4096)
    	// continues on the same stream; readAt(0) reconnects instead, and because 0 isn't above 0
    	// it sends no Range header.
    	if (position != this.position) {
			openConnection(position);
    	}
    	
    	int bytesRead = this.stream.read(buffer, offset, length);
    	// End of stream is returned as 0 and leaves position unchanged.
    	if (bytesRead == -1) bytesRead = 0;
    	
    	this.position += bytesRead;
		return bytesRead;
	}
	
	@Override
	public synchronized void release() {
		disconnect();
		requestHeaders = null;
		url = null;
		
		super.release();
	}

	/**
	 * Closes the current connection quietly, if there is one.
	 */
	private void disconnect() {
		if (connection != null) {
			stream = null;
			connection.disconnect();
			connection = null;
			position = -1L;
		}
	}
	
    private void openConnection(long position) throws IOException {
    	disconnect();
    	
    	int responseCode;
        int redirectCount = 0;
        
        try {
			URL url = this.url;
			
            while (true) {
				if (connection != null) {
					connection.disconnect();
				}
				connection = (HttpURLConnection) RequestExecutor.openConnection(url);
				connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
				connection.setInstanceFollowRedirects(followRedirects);
				
            	if (requestHeaders != null) {
                	for (Map.Entry<String, String> property : requestHeaders.entrySet()) {
                    	connection.setRequestProperty(property.getKey(), property.getValue());
                    }
                }
                
                if (position > 0) {
                	// Example: position 1000 sends "Range: bytes=1000-", asking for everything
                	// from that byte on.
                	connection.setRequestProperty("Range", "bytes=" + position + "-");
                }
                
                responseCode = connection.getResponseCode();
                
				if (responseCode == HttpURLConnection.HTTP_MULT_CHOICE
				|| responseCode == HttpURLConnection.HTTP_MOVED_PERM  
		        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
		        || responseCode == HttpURLConnection.HTTP_SEE_OTHER
		        || responseCode == HTTP_TEMPORARY_REDIRECT) {
					int responseCode_ = redirectCount + 1;
					redirectCount = responseCode_;
					
	                if (redirectCount > MAX_REDIRECTS) {
	                    throw new IOException("Too many redirects: " + redirectCount);
	                }
	                
					String method = connection.getRequestMethod();
	                // A 307 answer requires resending the same method and body, so it is followed
	                // only for GET and HEAD.
	                if (responseCode == HTTP_TEMPORARY_REDIRECT 
	                && !method.equals("GET") && !method.equals("HEAD")) {
	                    throw new IOException("Invalid redirect");
	                }
	                
	                String location = connection.getHeaderField("Location");
	                if (location == null) {
	                    throw new IOException("Invalid redirect");
	                }
	                
	                url = new URL(this.url, location);
	                if (!url.getProtocol().equals("https") && !url.getProtocol().equals("http")) {
	                    throw new IOException("Unsupported protocol redirect");
	                }
	                
	                boolean sameProtocol = this.url.getProtocol().equals(url.getProtocol());
	                if (!allowCrossProtocolRedirects && !sameProtocol) {
	                    throw new IOException("Cross-protocol redirects are disallowed");
	                }
	                
	                
	                boolean sameHost = this.url.getHost().equals(url.getHost());
	                if (!followRedirects && !sameHost) {
	                	throw new IOException("Cross-domain redirects are disallowed");
	                }
	                
	                // A 307 answer leaves this.url as the base for the next hop, while the other
	                // codes make the new URL the base.
	                if (responseCode != HTTP_TEMPORARY_REDIRECT) {
	                    // Update the request state for next iteration.
	                    this.url = url;
	                }
	            } else {
	            	break;
	            }
            }
            
            if (followRedirects) {
                // Each later reconnect for a new offset therefore starts again from the original
                // URL and repeats the redirects.
                this.url = originalUrl; // Restore the original URL
            }
            
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
				String contentRange = connection.getHeaderField("Content-Range");
				this.contentLength = -1L;
				
	            if (contentRange != null) {
	                // Example: "bytes 1000-1999/5000" yields 5000; a total of "*" fails to parse,
	                // is logged, and leaves the size at -1.
	                int lastSlashIndex = contentRange.lastIndexOf('/');
	                
	                if (lastSlashIndex >= 0) {
						String contentLengthString = contentRange.substring(lastSlashIndex + 1);
						
	                    try {
							this.contentLength = Long.parseLong(contentLengthString);
	                    } catch (NumberFormatException e) {
	                        Logger.e(tag, "can't parse total size", e);
	                    }
	                }
	            }
            } else if (responseCode != HttpURLConnection.HTTP_OK) {
            	
            	throw new IOException();
            } else {
            	// getContentLength gives -1 when the length is unknown or above Integer.MAX_VALUE.
            	this.contentLength = connection.getContentLength();
            }
            
            // A 200 answer to a Range request would restart at byte 0, and reads would then return
            // bytes from the wrong offset.
            if (position > 0 && responseCode != HttpURLConnection.HTTP_PARTIAL) {
            	throw new IOException("expected partial response");
            }

			this.stream = new BufferedInputStream(connection.getInputStream());
			// Set only once the stream is open, so readAt's offset tracking starts from the first
			// byte the server sent.
			this.position = position;
        } catch (IOException e) {
         	// Any failure, including the redirect checks above, resets the source to the
         	// disconnected state before rethrowing.
         	contentLength = -1L;
			stream = null;
			if (connection != null) {
				connection.disconnect();
			}
			connection = null;
			this.position = -1L;
			
			throw e;
        }		
    }
}
