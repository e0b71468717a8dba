/*
 * Reads media through a FileChannel over a duplicate of the caller's file descriptor, so the
 * caller can close its own descriptor without ending these reads.
 */
package com.valmelix.transformer.wrapper.media;

import android.os.ParcelFileDescriptor;

import com.valmelix.util.IoUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.channels.FileChannel;

class DescriptorDataSource extends ChannelDataSource {
	private final ParcelFileDescriptor descriptor;
	private FileChannel channel;
	
	DescriptorDataSource(FileDescriptor fileDescriptor) throws IOException {
		descriptor = ParcelFileDescriptor.dup(fileDescriptor);
	}

	@Override
	protected synchronized FileChannel openChannel() throws IOException {
		checkNotReleased();
		
		// The channel is built once, on first use; after release, checkNotReleased throws before
		// the cached channel can be returned.
		if (this.channel == null) this.channel = channelOf(descriptor.getFileDescriptor());
		return this.channel;
	}
	
	@Override
	public void release() {
		super.release();
		IoUtils.closeQuietly(descriptor);
	}
}
