/*
 * Serves MediaDataSource reads from a FileChannel that subclasses supply through openChannel,
 * which may create the channel lazily.
 */
package com.valmelix.transformer.wrapper.media;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

abstract class ChannelDataSource extends ReleasableDataSource {
	@Override
	synchronized public long getSize() throws IOException {
		return this.openChannel().size();
	}
	
	@Override
	synchronized public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
		FileChannel channel = this.openChannel();
		// The channel position is shared, which is why readAt is synchronized: another thread
		// moving it between this seek and the read below would make the read start at the wrong
		// offset.
		channel.position(position);
		
		ByteBuffer buffer_ = ByteBuffer.wrap(buffer, offset, size);
		return channel.read(buffer_);
	}
	
	static FileChannel channelOf(FileDescriptor input) {
		FileInputStream stream = new FileInputStream(input);
		return stream.getChannel();
	}
	
	protected abstract FileChannel openChannel() throws IOException;
}
