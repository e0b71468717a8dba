/*
 * Base for recording files: it holds the application context and the jailed flag, builds temporary
 * paths in the cache directory, and discards any file still held when the object is finalized.
 */
package com.valmelix.transformer.wrapper.media;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.FileDescriptor;

abstract class RecordMediaFile {
	private static final boolean useExternalCache = shouldUseExternalCache();
	private Context context;
	private boolean jailed;
	
	RecordMediaFile(Context context, boolean jailed) {
		this.context = context.getApplicationContext();
		this.jailed = jailed;
	}
	
	Context getContext() {
		return this.context;
	}
	
	boolean isJailed() {
		return this.jailed;
	}
	
	String createTempPath() {
		long now = SystemClock.elapsedRealtime();
		File cacheDirectory = useExternalCache ? this.context.getExternalCacheDir() : this.context.getCacheDir();
		
		// Names come from milliseconds since boot, for example "media_123456" in the cache
		// directory; two calls in the same millisecond give the same path.
		return new File(cacheDirectory, "media_" + Long.toString(now)).getAbsolutePath();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		discard();
	}
	
	abstract void copyInto(RecordMediaFile out, RecordSignal stopSignal);
	
	abstract FileDescriptor getFileDescriptor2();
	
	private static boolean shouldUseExternalCache() {
		// Always false, so temporary files go to the internal cache.
		return false;
	}
	
	abstract RecordMediaFile createTemporaryCopy();
	
	abstract void discard();
	
	abstract RecordSignal createStopSignal();
}
