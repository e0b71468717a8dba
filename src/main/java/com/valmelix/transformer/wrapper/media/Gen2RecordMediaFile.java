/*
 * Follows the same recording-file contract as the Java-based variant, but creates, copies and
 * deletes files in native code, passing raw descriptor numbers together with each side's jailed
 * flag. A descriptor is either made lazily by nativeCreateFile from the path or duplicated from a
 * caller's descriptor. It is held as a ParcelFileDescriptor, which discard closes. The copy runs
 * inside nativeCopy and is steered through a native signal object whose handle RecordStopSignal
 * owns.
 */
package com.valmelix.transformer.wrapper.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.valmelix.logger.Logger;
import com.valmelix.util.IoUtils;

import java.io.FileDescriptor;
import java.io.IOException;

class Gen2RecordMediaFile extends RecordMediaFile {
	private static final String tag = "Gen2RecordMediaFile";
	
	private String path;
	/**
	 * True only for temporary copies; it is cleared after the first unlink, so a later discard,
	 * including the one from finalize, doesn't unlink again.
	 */
	private boolean deleteOnClose;
	private ParcelFileDescriptor descriptor;

	Gen2RecordMediaFile(Context context, String path, boolean jailed) {
		this(context, path, jailed, false);
	}
	
	private Gen2RecordMediaFile(Context context, String path, boolean jailed, boolean deleteOnClose) {
		super(context, jailed);
		this.path = path;
		this.deleteOnClose = deleteOnClose;
	}
	
	/**
	 * Jailed, with path left null, so unlinkFile on this instance only logs an error.
	 */
	@TargetApi(13)
	Gen2RecordMediaFile(Context context, FileDescriptor descriptor) {
		super(context, true);
		try {
			this.descriptor = ParcelFileDescriptor.dup(descriptor);
		} catch (IOException e) {
			throw new IllegalStateException("can't dup file descriptor");
		}
	}
	
	@Override
	void copyInto(RecordMediaFile out, RecordSignal stopSignal) {
		Gen2RecordMediaFile rhs = (Gen2RecordMediaFile) out;
		RecordStopSignal stopSignal_ = (RecordStopSignal) stopSignal;
		
		copyInternal(rhs, stopSignal_);
	}
	
	private void copyInternal(Gen2RecordMediaFile rhs, RecordStopSignal stopSignal) {
		// Both descriptors are created on demand if their files aren't open yet.
		int rhsFDNum = rhs.getFd2();
		int fdNum = this.getFd2();
		
		long stopSignalHandle = stopSignal.getNativeHandle();
		
		// rhs goes in nativeCopy's outFp slot and this file in its inFp slot, following the native
		// signature.
		nativeCopy(rhsFDNum, rhs.isJailed(), fdNum, this.isJailed(), stopSignalHandle);
	}

	// Lazily creates the backing file through native code and adopts its descriptor
	@TargetApi(13)
	private synchronized ParcelFileDescriptor getParcelDescriptor() {
		if (this.descriptor == null) {
			int fd = nativeCreateFile(path, this.isJailed());
			
			// Any value of zero or below counts as failure, so descriptor 0 is rejected too.
			if (fd <= 0) {
				throw new IllegalStateException("can't create temporary file");
			}
			
			// adoptFd takes ownership of the raw descriptor, so closing the ParcelFileDescriptor
			// in discard also closes it.
			this.descriptor = ParcelFileDescriptor.adoptFd(fd);
		}
		
		return this.descriptor;
	}
	
	@TargetApi(12)
	private int getFd2() {
		// getFd returns the raw int that the native methods expect, while the ParcelFileDescriptor
		// keeps ownership.
		return this.getParcelDescriptor().getFd();
	}
	
	@Override
	synchronized FileDescriptor getFileDescriptor2() {
		return this.getParcelDescriptor().getFileDescriptor();
	}

	@Override
	RecordMediaFile createTemporaryCopy() {
		final String path2 = this.createTempPath();
		return new Gen2RecordMediaFile(this.getContext(), path2, false, true);
	}
	
	@Override
	void discard() {
//		Close internal file descriptor, if it was opened
		IoUtils.closeQuietly(this.descriptor);
		// Clearing the field makes the next getParcelDescriptor call go through nativeCreateFile
		// again.
		this.descriptor = null;
		
//		Unlink trash internal file if required
		if (this.deleteOnClose) {
			this.unlinkFile();
			this.deleteOnClose = false;
		}
	}
	
	private void unlinkFile() {
		if (this.path != null) {
			nativeUnlinkFile(this.path, this.isJailed());
		} else {
			Logger.e(tag, "unlink: path is null");
		}
	}

	@Override
	RecordSignal createStopSignal() {
		return new RecordStopSignal();
	}
	
	static native int nativeCreateFile(String path, boolean jailed);
	
	static native boolean nativeUnlinkFile(String path, boolean jailed);
	
	static native void nativeCopy(int outFp, boolean outJailed, int inFp, boolean inJailed, long stopSignalHandle);
	
	private static class RecordStopSignal extends RecordSignal {
		/**
		 * Zero means there is no native object, either because nativeInit returned 0 or because
		 * dispose has run; each method below then does nothing.
		 */
		private long nativeHandle;
		
		RecordStopSignal() {
			super();
			
			nativeHandle = nativeInit();
		}

		private native long nativeInit();
		
		private native void nativeStop(long handle);
		
		private native void nativeInterrupt(long handle);
		
		private native void nativeDeinit(long handle);
		
		long getNativeHandle() {
			return nativeHandle;
		}
		
		@Override
		void stop() {
			if (nativeHandle == 0) return;
			nativeStop(nativeHandle);
		}
		
		@Override
		void interrupt() {
			if (nativeHandle == 0) return;
			nativeInterrupt(nativeHandle);
		}
		
		@Override
		void dispose() {
			if (nativeHandle == 0) return;
			nativeDeinit(nativeHandle);
			// Zeroing the handle turns repeated dispose calls into no-ops, so finalize after an
			// explicit dispose doesn't deinit the same native object twice.
			nativeHandle = 0;
		}
		
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			
			dispose();
		}
	}
}
