/*
 * Declares the folder-sharing operations a backend provides. They cover contact search, accepting
 * or rejecting an incoming share, sharing and unsharing with a list of email hashes, reading share
 * state in either direction, and updating editor permissions. Failures surface as ServerException
 * or its network subtype rather than as a false return.
 */
package com.lormevio.notate.service.sharing;

import com.lormevio.notate.model.EwsContact;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.service.ews.sharing.EmailHash;
import com.lormevio.notate.service.sync.e.ServerException;
import com.lormevio.notate.service.sync.e.ServerNetworkException;
import com.lormevio.notate.service.sync.i.EmailIdentifiable;
import com.lormevio.notate.service.sync.i.ISharedFolder;
import com.lormevio.notate.service.sync.i.ISharesFolder;

import java.util.List;

public interface ISharingService {

    List<EwsContact> searchContacts(String query) throws ServerNetworkException;
    boolean acceptSharedFolder(NBFolder folder) throws ServerNetworkException;
    boolean rejectSharedFolder(NBFolder folder) throws ServerNetworkException;
    boolean shareFolder(NBFolder folder, List<EmailHash> shareTo) throws ServerException;
    boolean unshareFolder(NBFolder folder, List<EmailHash> shareTo) throws ServerException;
    ISharedFolder getFolderSharedByMe(NBFolder folder) throws ServerException;
    ISharesFolder getFolderSharesWithMe(NBFolder folder) throws ServerException;
    /**
     * Returns the incoming shares that belong to a single folder class.
     */
    List<ISharesFolder> getFoldersSharedWithMe(FolderClass folderClass) throws ServerException;
    boolean updateFolderPermissions(List<EmailIdentifiable> editors, NBFolder folder) throws ServerException;
    /**
     * Tells callers whether the backend can load the list of incoming shared folders ahead of
     * time.
     */
    boolean supportPreloadSharedFolders();

}
