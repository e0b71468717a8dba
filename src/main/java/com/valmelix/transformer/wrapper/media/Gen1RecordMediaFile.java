/*
 * Copies a recording file into a jailed MediaFile using plain Java file I/O. An unjailed instance
 * reaches its file only through a cached RandomAccessFile, and a jailed one only through a cached
 * MediaFile; each accessor throws IllegalStateException for the other kind. copyInto runs on the
 * unjailed source with a jailed destination and a CopySignal from createStopSignal: it waits for
 * the stop flag, then copies the whole file in chunks. createTemporaryCopy makes an unjailed file
 * in the cache directory that discard deletes.
 */
package com.valmelix.transformer.wrapper.media;

import android.content.Context;

import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.MediaFile;
import com.valmelix.transformer.wrapper.OriginalHolder;
import com.valmelix.util.IoUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

class Gen1RecordMediaFile extends RecordMediaFile {
	private static final String tag = "Gen1RecordMediaFile";
	
	/**
	 * Set only for temporary copies; it is cleared after the first unlink, so a later discard,
	 * such as the one from finalize, doesn't delete the file again.
	 */
	private boolean unlinkOnDiscard;
	private String path;
	private MediaFile jailedFile;
	private RandomAccessFile randomAccessFile;

	Gen1RecordMediaFile(Context context, String path, boolean jailedState) {
		this(context, path, jailedState, false);
	}
	
	private Gen1RecordMediaFile(Context context, String path, boolean jailedState, boolean unlinkOnDiscard) {
		super(context, jailedState);
		
		this.path = path;
		this.unlinkOnDiscard = unlinkOnDiscard;
	}
	
	/**
	 * path stays null here; getJailedFile returns the holder's file because it is already cached.
	 */
	Gen1RecordMediaFile(Context context, OriginalHolder originalHolder) {
		super(context, true);
		jailedFile = originalHolder.getFile(false);
	}
	
	@Override
	void copyInto(RecordMediaFile out, RecordSignal stopSignal) {
		// Both casts throw ClassCastException if the destination or the signal comes from a
		// different RecordMediaFile subclass.
		Gen1RecordMediaFile rhs = (Gen1RecordMediaFile) out;
		CopySignal stopSignal_ = (CopySignal) stopSignal;
		
		try {
			copyInternal(rhs, stopSignal_);
		} catch (IOException e) {
			Logger.e(tag, "copyInternal interrupted by exception", e);
		}
	}
	
	private void copyInternal(Gen1RecordMediaFile rhs, CopySignal stopSignal) throws IOException {
		RandomAccessFile file = getRandomAccessFile();
		
		MediaFile rhsFile = rhs.getJailedFile();
		long bytesCopied = 0;
		byte[] chunk = new byte[4096];
		
		// Truncating first keeps bytes from a longer earlier file out of the result.
		rhsFile.setLength(0);
		
		// Wait until recording stops or the copy gets interrupted
		while (!stopSignal.isInterrupted()) {
			if (stopSignal.isStopped()) break;
			// Polled every 200 ms; interrupt ends this wait and, through the next loop's
			// condition, skips the copy entirely.
			IoUtils.sleep(200L, TimeUnit.MILLISECONDS);
		}
		
		while (!stopSignal.isInterrupted()) {
			file.seek(bytesCopied);
			// Example: a 10000-byte source is read as 4096, 4096 and 1808 bytes, then read returns
			// -1 and the loop ends with bytesCopied at 10000.
			int bytesRead = file.read(chunk);
			if (bytesRead <= 0) break;
			
			rhsFile.seek(bytesCopied);
			rhsFile.write(chunk, 0, bytesRead);
			
			bytesCopied += bytesRead;
		}
		
		Logger.d(tag, "copyToInternal: size = " + Long.toString(bytesCopied));
	}
	
	private MediaFile getJailedFile() {
		// Despite its name, forRead is true for unjailed instances, and those are refused here.
		boolean forRead = !this.isJailed();
		if (forRead) {
			Logger.e(tag, "getFPRandomAccessFile is called for unjailed media file");
			throw new IllegalStateException("getFPRandomAccessFile is called for unjailed media file");
		}
		
		try {
			synchronized (this) {
				if (jailedFile == null) {
					jailedFile = new MediaFile(path, "rw");
				}
				return jailedFile;
			}
		} catch (IOException e) {
			Logger.e(tag, "can't create file: " + path, e);
			throw new IllegalStateException("can't create file: " + path, e);
		}
	}
	
	private RandomAccessFile getRandomAccessFile() {
		boolean forRead = this.isJailed();
		if (forRead) {
			Logger.e(tag, "getRandomAccessFile is called for jailed media file");
			throw new IllegalStateException("getRandomAccessFile is called for jailed media file");
		}
		
		try {
			synchronized (this) {
				if (randomAccessFile == null) {
					randomAccessFile = new RandomAccessFile(path, "rw");
				}
				return randomAccessFile;
			}
		} catch (IOException e) {
			Logger.e(tag, "can't create file: " + path, e);
			throw new IllegalStateException("can't create file: " + path, e);
		}
	}
	
	@Override
	FileDescriptor getFileDescriptor2() {
		try {
			// The descriptor belongs to the cached RandomAccessFile, so it becomes invalid once
			// discard closes that file.
			return getRandomAccessFile().getFD();
		} catch (IOException e) {
			Logger.e(tag, "can't get file descriptor", e);
			throw new IllegalStateException("can't get file descriptor", e);
		}
	}

	@Override
	RecordMediaFile createTemporaryCopy() {
		String path2 = this.createTempPath();
		// The copy is unjailed and marked for deletion on discard.
		return new Gen1RecordMediaFile(this.getContext(), path2, false, true);
	}
	
	@Override
	void discard() {
//		Close internal file, if it was opened
		IoUtils.closeQuietly(randomAccessFile);
		IoUtils.closeQuietly(jailedFile);
		// Clearing the fields lets the accessors open the files afresh if the object is used after
		// discard.
		randomAccessFile = null;
		jailedFile = null;
		
//		Unlink trash internal file if required
		if (this.unlinkOnDiscard) {
			this.unlinkFile();
			this.unlinkOnDiscard = false;
		}
	}

	private void unlinkFile() {
		boolean forRead = this.isJailed();
		if (forRead) {
			Logger.e(tag, "unlink called for jailed file");
			throw new IllegalStateException("unlink called for jailed file");
		}
		
		File file = new File(path);
		boolean result = file.delete();
		
		if (!result) Logger.e(tag, "can't delete the file: " + file.getAbsolutePath());
	}

	@Override
	RecordSignal createStopSignal() {
		// Must be a CopySignal, because copyInto casts the signal to that type.
		return new CopySignal();
	}
	
	/**
	 * Volatile flags set by stop() and interrupt() and read by the copy loop. interrupt ends the copy
	 * even after stop.
	 */
	private static final class CopySignal extends RecordSignal {
		private volatile boolean stopped;
		private volatile boolean interrupted;
		
		@Override void stop() {
			this.stopped = true;
		}
		
		@Override void interrupt() {
			this.interrupted = true;
		}
		
		boolean isStopped() {
			return this.stopped;
		}
		
		boolean isInterrupted() {
			return this.interrupted;
		}
	}
}
