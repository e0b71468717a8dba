/*
 * Reads media from a MediaFile that a subclass opens through openFile on first use; the file is
 * cached and closed by release or finalization.
 */
package com.valmelix.transformer.wrapper.media;

import com.valmelix.transformer.wrapper.MediaFile;
import com.valmelix.util.IoUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class LazyFileDataSource extends ReleasableDataSource {
	private MediaFile file;
	
	@Override
	public long getSize() throws IOException {
		return this.ensureFile().length();
	}
	
	@Override
	public synchronized int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
		MediaFile file = this.ensureFile();
		// Seek and read share the file pointer, so they stay together under the lock.
		file.seek(position);
		
		return file.read(buffer, offset, size);
	}
	
	private synchronized MediaFile ensureFile() throws IOException {
		checkNotReleased();
		
		if (this.file == null) this.file = openFile();
		return this.file;
	}

	@Override
	public synchronized void release() {
		super.release();
		
		MediaFile file = this.file;
		// Clearing the field first turns a repeated release, such as finalize after an explicit
		// release, into a no-op.
		this.file = null;
		if (file == null) return;
		IoUtils.closeQuietly(file);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		release();
	}
	
	protected abstract MediaFile openFile() throws FileNotFoundException;
}
