/*
 * Implements ISharingService by combining three pieces: a CloudSharingAPI built over the supplied
 * HTTP repository, an IServer that provides the user's email hash, contact search and permission
 * updates, and the local folder repository. Every cloud call identifies the user by
 * server.getUserEmailHash() and the folder by its external id and its class's share type. Any
 * IOException becomes a new ServerNetworkException that does not carry the original cause. Accept
 * and reject first look up the incoming share to learn the sharer's hash, then update local state
 * only when the server confirms.
 */
package com.lormevio.notate.service.sharing;

import android.content.Context;

import com.valmelix.FPReflect;
import com.lormevio.notate.db.SupportFoldersRepository;
import com.lormevio.notate.model.EwsContact;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.repository.http.IHttpRepository;
import com.lormevio.notate.service.ews.SyncCallbackReceiver;
import com.lormevio.notate.service.ews.sharing.CloudSharingAPI;
import com.lormevio.notate.service.ews.sharing.EmailHash;
import com.lormevio.notate.service.ews.sharing.models.SharesFolder;
import com.lormevio.notate.service.sync.e.ServerException;
import com.lormevio.notate.service.sync.e.ServerNetworkException;
import com.lormevio.notate.service.sync.i.EmailIdentifiable;
import com.lormevio.notate.service.sync.i.IServer;
import com.lormevio.notate.service.sync.i.ISharedFolder;
import com.lormevio.notate.service.sync.i.ISharesFolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LegacyCloudSharingService implements ISharingService {

    /**
     * Tag used on Timber log lines from this class.
     */
    private final String TAG = FPReflect.getSimpleName(LegacyCloudSharingService.class);

    private final Context context;
    private final CloudSharingAPI sharingAPI;
    private final SupportFoldersRepository foldersRepository;
    private final IServer server;
    /**
     * The CloudSharingAPI is created here from httpRepository, so each service instance has its
     * own API object.
     */
    public LegacyCloudSharingService(Context context, SupportFoldersRepository foldersRepository, IHttpRepository httpRepository, IServer server) {
        this.context = context;
        this.foldersRepository = foldersRepository;
        this.server = server;
        sharingAPI = new CloudSharingAPI(httpRepository);
    }


    @Override
    public List<EwsContact> searchContacts(String query) throws ServerNetworkException {
        return server.searchContacts(query);
    }

    @Override
    public boolean acceptSharedFolder(NBFolder folder) throws ServerNetworkException {
        if (folder == null) {
            return false;
        }
        try {
            ISharesFolder sharesFolder = sharingAPI.getFolderSharedWithMe(server.getUserEmailHash(),
                    folder.getExternalId(), folder.getFolderClass().shareType());
            if (sharesFolder == null) {
                return false;
            }
            boolean accepted = sharingAPI.acceptSharedFolder(folder.getExternalId(), sharesFolder.getSharedBy(), server.getUserEmailHash());
            if (accepted) {
                folder.setShareAccepted(true);
                foldersRepository.updateFolder(folder);
                SyncCallbackReceiver.sendFolderAccepted(context);
            }
            return accepted;
        } catch (IOException e) {
            throw new ServerNetworkException();
        }
    }

    @Override
    public boolean rejectSharedFolder(NBFolder folder) throws ServerNetworkException {
        if (folder == null) {
            return false;
        }
        try {
            ISharesFolder sharesFolder = sharingAPI.getFolderSharedWithMe(server.getUserEmailHash(),
                    folder.getExternalId(), folder.getFolderClass().shareType());
            if (sharesFolder == null) {
                return false;
            }
            boolean declined = sharingAPI.declineSharedFolder(folder.getExternalId(),
                    sharesFolder.getSharedBy(), server.getUserEmailHash());
            if (declined) {
                foldersRepository.deleteFolder(folder.getId());
            }
            return declined;
        } catch (IOException e) {
            throw new ServerNetworkException();
        }
    }

    @Override
    public boolean shareFolder(NBFolder folder, List<EmailHash> shareTo) throws ServerNetworkException {
        try {
            sharingAPI.createSharedFolder(folder.getExternalId(), server.getUserEmailHash(),
                    shareTo, folder.getFolderClass().shareType());
        } catch (IOException e) {
            throw new ServerNetworkException();
        }
        return true;
    }

    @Override
    public boolean unshareFolder(NBFolder folder, List<EmailHash> shareTo) throws ServerNetworkException {
        try {
            sharingAPI.deleteSharedFolder(folder.getExternalId(), server.getUserEmailHash(), shareTo);
        } catch (IOException e) {
            throw new ServerNetworkException();
        }
        return true;
    }

    @Override
    public ISharedFolder getFolderSharedByMe(NBFolder folder) throws ServerNetworkException {
        try {
            return sharingAPI.getFolderSharedByMe(server.getUserEmailHash(), folder.getExternalId(),
                    folder.getFolderClass().shareType());
        } catch (IOException e) {
            // Logs the underlying IOException here because the exception thrown next does not
            // carry it.
            Timber.tag(TAG).e(e,"Can't sharingAPI.getFolderSharedByMe");
            throw new ServerNetworkException();
        }
    }

    @Override
    public ISharesFolder getFolderSharesWithMe(NBFolder folder) throws ServerNetworkException {
        try {
            return sharingAPI.getFolderSharedWithMe(server.getUserEmailHash(),
                    folder.getExternalId(), folder.getFolderClass().shareType());
        } catch (IOException e) {
            throw new ServerNetworkException();
        }
    }

    @Override
    public List<ISharesFolder> getFoldersSharedWithMe(FolderClass folderClass) throws ServerException {
        try {
            List<SharesFolder> ifSharesFolderList = sharingAPI
                    .getFoldersListSharedWithMe(server.getUserEmailHash());
            List<ISharesFolder> ofClass = new ArrayList<>();
            if (ifSharesFolderList != null) {
                for (SharesFolder sharesFolder : ifSharesFolderList) {
                    if (folderClass.shareType().equals(sharesFolder.shareType)) {
                        ofClass.add(sharesFolder);
                    }
                }
            }
            return ofClass;
        } catch (IOException e) {
            Timber.tag(TAG).e(e,"fail sharingService.getFoldersListSharedWithMe()");
            throw new ServerNetworkException();
        }
    }

    @Override
    public boolean updateFolderPermissions(List<EmailIdentifiable> editors, NBFolder folder) throws ServerException {
        // Passes a new list built from editors to the server and reports true whenever the server
        // call returns normally.
        server.updateFolderPermissions(new ArrayList<>(editors), folder);
        return true;
    }

    @Override
    public boolean supportPreloadSharedFolders() {
        // Always true for this implementation.
        return true;
    }
}
