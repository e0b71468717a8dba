/*
 * Callback side of SyncCallbackReceiver: each method answers one broadcast action, and ids arrive
 * as -1, or the notebook and folder as null, when the sender left the extra out.
 */
package com.lormevio.notate.service.ews;

import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.NBNotebook;

/**
 * What the lists hear from the sync services, through SyncCallbackReceiver.
 */
public interface SyncCallbacks {

    void onEWSSynced();

    void onEWSRemoved();

    void onFolderDeleted(long folderId);

    void onFolderAccepted();

    void onItemHasChanged(boolean openOnFinish, long itemId);

    void onEWSEmailError(NBNotebook notebook);

    void onEWSAuthError(NBNotebook notebook);

    void onFolderUploadError(NBFolder folder);

    void onEWSTimeout();
}
