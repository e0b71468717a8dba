/*
 * Reads media from a local path through a read-only RandomAccessFile that is opened on first use
 * and closed by release or finalization.
 */
package com.valmelix.transformer.wrapper.media;

import com.valmelix.util.IoUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

class FileDataSource extends ReleasableDataSource {
	private final String path;
	private RandomAccessFile file;
	
	FileDataSource(String path) {
		if (path.startsWith("file://")) {
			this.path = path.substring("file://".length());
		} else {
			this.path = path;
		}
	}
	
	@Override
	public long getSize() throws IOException {
		return openFile().length();
	}
	
	@Override
	public synchronized int readAt(long position, byte[] buffer, int offset, int length) throws IOException {
		RandomAccessFile file = openFile();
		// Seek and read both use the file's single pointer, so they must stay together under the
		// lock.
		file.seek(position);
		return file.read(buffer, offset, length);
	}
	
	private synchronized RandomAccessFile openFile() throws IOException {
		checkNotReleased();
		
		if (this.file == null) this.file = new RandomAccessFile(this.path, "r");
		return this.file;
	}
	
	@Override
	public synchronized void release() {
		super.release();
		
		RandomAccessFile file = this.file;
		// The field is cleared before closing, so a repeated release, such as the one from
		// finalize, finds null and returns early.
		this.file = null;
		if (file == null) return;
		IoUtils.closeQuietly(file);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
	}
}
