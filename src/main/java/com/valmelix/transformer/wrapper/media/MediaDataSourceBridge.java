/*
 * Keeps one ReleasableDataSource per consumer object and gives each a URI made from an
 * HttpServer's base URL and the source's UUID; the server maps request paths back to sources
 * through resolve. The bridge methods pick a source type for their input and all go through
 * register. One shared instance is created lazily, and the methods that touch the map are
 * synchronized.
 */
package com.valmelix.transformer.wrapper.media;

import android.content.Context;
import android.media.MediaDataSource;
import android.net.Uri;

import com.valmelix.locksmith.JNIUtils;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.OriginalHolder;
import com.valmelix.transformer.wrapper.OriginalHolderDataSource;
import com.valmelix.transformer.wrapper.UriDataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.HashMap;

final class MediaDataSourceBridge implements MediaDataSourceResolver {
	private static final String tag = "DataSourceHttpBridge";
	private static MediaDataSourceBridge instance;
	
	/**
	 * Keys are held strongly, so an entry stays until its consumer is released.
	 */
	private final HashMap<Object, ReleasableDataSource> sources = new HashMap<>();
	private final HttpServer cleaner = new HttpServer(this);
	
	private MediaDataSourceBridge() {}
	
	static synchronized MediaDataSourceBridge getInstance() {
		if (instance == null) instance = new MediaDataSourceBridge();
		return instance;
	}
	
	BridgeEntry bridgePath(String path, Object consumer) {
		// JNIUtils.USE_VFS chooses between RandomAccessFile access and MediaFile access for the
		// path.
		ReleasableDataSource source = JNIUtils.USE_VFS ? new FileDataSource(path) : new PathDataSource(path);
		return register(source, consumer);
	}

	BridgeEntry bridgeDescriptor(FileDescriptor fp, Object consumer) throws IOException {
		ReleasableDataSource source = new DescriptorDataSource(fp);
		return register(source, consumer);
	}
	
	BridgeEntry bridgeSource(OriginalHolder originalHolder, Object consumer) {
		ReleasableDataSource source = new OriginalHolderDataSource(originalHolder);
		return register(source, consumer);
	}
	
	BridgeEntry bridgeUri(Context context, Uri mediaUri, Object consumer) {
		ReleasableDataSource source = JNIUtils.USE_VFS ? new ContentUriChannelSource(context, mediaUri) : new UriDataSource(context, mediaUri);
		return register(source, consumer);
	}
	
	public BridgeEntry bridgeHttp(String url, Map<String, String> headers, Object consumer) {
		ReleasableDataSource source = new HttpDataSource(url, headers);
		return register(source, consumer);
	}
	
	/**
	 * The server is started only when the map is still empty before the put, that is, for the
	 * first registered source.
	 */
	private synchronized BridgeEntry register(ReleasableDataSource source, Object consumer) {
//		start server
		if (this.sources.isEmpty()) cleaner.start();
		
//		register source
		ReleasableDataSource oldSource = this.sources.put(consumer, source);
		// A consumer keeps at most one source, and the one it replaces is released here.
		if (oldSource != null) oldSource.release();
		
//		create request map
		Map<String, String> requestMap = new TreeMap<String, String>();
		
//		create server uri
		String baseUrl = this.cleaner.getUrl();
		
		// The UUID is appended directly to the base URL, which is why resolve strips a leading
		// slash; the header map returned to callers is always empty.
		String uri = baseUrl + source.getUuid();
		return new BridgeEntry(uri, requestMap, source);
	}
	
	synchronized void releaseConsumer(Object consumer) {
		Logger.d(tag, "releasing...");
		
		// If this removal empties the map, the server is stopped, and the removed source is
		// released only after that.
		ReleasableDataSource source = this.sources.remove(consumer);
		if (source == null) {
			Logger.d(tag, "unknown consumer in release");
			return;
		}
		
//		release server
		if (this.sources.isEmpty()) this.cleaner.stop();
		
//		release source
		source.release();
	}
	
	@Override
	public synchronized MediaDataSource resolve(String uuid) {
		if (uuid == null) return null;
		
		// A request path such as "/abc" is matched as "abc".
		if (uuid.charAt(0) == '/') uuid = uuid.substring(1);
		// Linear search by UUID over all registered sources.
		for (Map.Entry<Object, ReleasableDataSource> entry : this.sources.entrySet()) {
			ReleasableDataSource source = entry.getValue();
			
			if (uuid.equals(source.getUuid())) return source;
		}
		
		return null;		
	}
	
	static final class BridgeEntry {
		private final String uri;
		private final Map<String, String> headers;
		private final MediaDataSource source;
		
		private BridgeEntry(String uri, Map<String, String> headers, MediaDataSource source) {
			this.uri = uri;
			this.headers = headers;
			this.source = source;
		}
		
		String getUri() {
			return this.uri;
		}
		
		Uri getParsedUri() {
			return Uri.parse(this.uri);
		}
		
		Map<String, String> getHeaders() {
			return this.headers;
		}

		MediaDataSource getSource() {
			return this.source;
		}
	}
}
