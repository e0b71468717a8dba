package com.lormevio.notate.service.sync.e;

import com.lormevio.notate.model.NBFolder;

/**
 * A local folder could not be created on the server.
 */
public class ServerFolderUploadException extends ServerException {

    private final NBFolder folder;

    public ServerFolderUploadException(NBFolder folder) {
        this.folder = folder;
    }

    public NBFolder getFolder() {
        return folder;
    }
}
