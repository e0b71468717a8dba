package com.lormevio.notate.service;

import android.content.Context;

import com.valmelix.transformer.wrapper.FileRef;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class NotateImageDownloader implements ImageDownloader {

    public static final String PREVIEWS = "n_previews://";
    protected static final int BUFFER_SIZE = 8192; // 8 Kb

    private final Context mContext;
    private final IFileSystemRepository mFileSystemRepository;

    public NotateImageDownloader(Context context, IFileSystemRepository fileSystemRepository) {
        mContext = context;
        mFileSystemRepository = fileSystemRepository;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        if (imageUri.startsWith(PREVIEWS)) {
            // Wraps the repository stream in an 8192-byte buffer.
            return new BufferedInputStream(getInputStream(imageUri), BUFFER_SIZE);
        } else {
            // Creates a new BaseImageDownloader on each call for URIs that are not previews.
            return new BaseImageDownloader(mContext).getStream(imageUri, extra);
        }
    }

    private InputStream getInputStream(String fileUri) throws FileNotFoundException {
        return mFileSystemRepository.getFileInputStream(new FileRef(fileUri.substring(PREVIEWS.length())));
    }
}
