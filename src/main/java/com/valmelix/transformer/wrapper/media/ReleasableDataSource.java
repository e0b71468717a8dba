/*
 * Base MediaDataSource with a random UUID that names it in bridge URIs and a released flag that
 * subclasses check before opening files; close only calls release.
 */
package com.valmelix.transformer.wrapper.media;

import android.media.MediaDataSource;

import java.io.IOException;
import java.util.UUID;

public abstract class ReleasableDataSource extends MediaDataSource {
	private String uuid = UUID.randomUUID().toString();
	String getUuid() {
		return uuid;
	}
	
	/**
	 * Once set, the flag is never cleared, so a released source can't open its file again.
	 */
	private boolean released;
	
	public void release() {
		released = true;
	}
	
	public final void checkNotReleased() throws IOException {
		if (released) throw new IOException("data source is already released");
	}
	
	@Override
	public void close() throws IOException {
		release();
	}
}
