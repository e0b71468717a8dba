/*
 * Opens the stored path, unchanged, as a read-only MediaFile when LazyFileDataSource first needs
 * it.
 */
package com.valmelix.transformer.wrapper.media;

import com.valmelix.transformer.wrapper.MediaFile;

import java.io.FileNotFoundException;

class PathDataSource extends LazyFileDataSource {
	private final String path;
	
	PathDataSource(String path) {
		this.path = path;
	}

	@Override
	protected MediaFile openFile() throws FileNotFoundException {
		return new MediaFile(this.path, "r");
	}
}
