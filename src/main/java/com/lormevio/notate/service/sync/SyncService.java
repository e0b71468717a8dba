/*
 * Runs the Exchange sync for one folder class. Subclasses supply the server, sharing service,
 * class and enabled flag, and SyncServiceHandler supplies the repositories and on-way marks. The
 * sync command works through the root folder, then the folder tree pulled then pushed, then shared
 * folders, then each folder's items; syncFolder and syncItem run parts of that path, and
 * clearLocked only restores statuses. Item sync pulls server changes batch by batch until the last
 * is included, then pushes every local item and hands notes' attachments to the SyncItems pool.
 * continueQ is asked between server steps, and its InterruptedException breaks the account sync
 * off into aborted.
 */
package com.lormevio.notate.service.sync;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;

import com.fenrobex.ews.SyncAttachmentTask;
import com.lormevio.notate.model.ExchangeSyncStatus;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.NBNote;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.NBNotebookItem;
import com.lormevio.notate.model.SharedStatus;
import com.lormevio.notate.model.SyncStatus;
import com.lormevio.notate.service.ews.SyncCallbackReceiver;
import com.lormevio.notate.service.sharing.ISharingService;
import com.lormevio.notate.service.sync.e.ServerConflictException;
import com.lormevio.notate.service.sync.e.ServerException;
import com.lormevio.notate.service.sync.e.ServerFolderUploadException;
import com.lormevio.notate.service.sync.e.ServerNetworkException;
import com.lormevio.notate.service.sync.e.ServerNotFoundException;
import com.lormevio.notate.service.sync.i.HierarchySyncStatus;
import com.lormevio.notate.service.sync.i.IServer;
import com.lormevio.notate.service.sync.i.IServerFolder;
import com.lormevio.notate.service.sync.i.IServerId;
import com.lormevio.notate.service.sync.i.IServerItem;
import com.lormevio.notate.service.sync.i.ISharesFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import microsoft.exchange.webservices.data.enumeration.ExchangeServerVersion;
import timber.log.Timber;

/**
 * The sync engine of one folder class (notes or tasks) of an Exchange account. Each folder is
 * brought up to date both ways: the server's changes since the folder's sync state are applied
 * first, then the local changes are sent. An item changed on both sides becomes a CONFLICT and is
 * left alone until it is resolved; an item being edited (locked) is left for the next sync.
 */
public abstract class SyncService extends SyncServiceHandler {

    private static final String TAG = "SyncService";

    /**
     * There is one pool holder per service, shared by every command it runs; syncAttachments is
     * its only user in this class.
     */
    private final SyncItems mSyncItems = new SyncItems();

    public SyncService(String name) {
        super(name);
    }

    protected abstract IServer getServer(NBNotebook notebook);

    protected abstract ISharingService getSharingService(IServer server);

    protected abstract FolderClass getFolderClass();

    protected abstract boolean isEnabled();

    public SyncItems getSyncItems() {
        return mSyncItems;
    }

    /**
     * The attachment transfers started by one command: they run beside the item sync and the
     * command waits for them before it ends.
     */
    public static class SyncItems {
        /**
         * Null until the first submit and again after each await; every access holds this object's
         * lock.
         */
        private ExecutorService mExecutor;

        public synchronized void prepare() {
            if (mExecutor == null) {
                // Two threads, so at most two attachment tasks run at once and later ones queue.
                mExecutor = Executors.newFixedThreadPool(2);
            }
        }

        public synchronized void submit(Runnable task) {
            // A task submitted after await lands on a new pool rather than the shut one, which
            // would reject it.
            prepare();
            mExecutor.execute(task);
        }

        public void await() {
            ExecutorService executor;
            // The pool is detached under the lock but waited on outside it, so a submit during the
            // wait starts the next pool without blocking.
            synchronized (this) {
                executor = mExecutor;
                mExecutor = null;
            }
            if (executor == null) {
                return;
            }
            executor.shutdown();
            try {
                // Waits at most ten minutes, then await returns even if tasks are still running.
                executor.awaitTermination(10, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                // The flag is set again so the caller still sees the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---- commands ------------------------------------------------------------------------------

    /**
     * The whole account: its folder tree both ways, then the items of every folder.
     */
    public void sync(long serverId, NBNotebook notebook) throws ServerException {
        // With no notebook nothing runs, not even the on-way mark.
        if (notebook == null) {
            return;
        }
        // Cleared again by finishEWSonWay at the end of syncAccount or in aborted.
        addEWSOnWay(notebook.getId());
        try {
            syncAccount(notebook);
        } catch (InterruptedException e) {
            // Only the break-off is handled here; a ServerException goes on to the caller.
            aborted(notebook);
        }
    }

    /**
     * A sync broken off in continueQ: stopped, or its account removed meanwhile, which is then
     * deleted here.
     */
    private void aborted(NBNotebook notebook) {
        // Thread.interrupted() reads and clears the flag. An interrupted thread means the sync was
        // stopped, and the account stays. An InterruptedException with no flag set is taken as the
        // account having been removed, so it is deleted and the lists are told.
        if (!Thread.interrupted()) {
            Timber.tag(TAG).d("account %d removed during its sync", notebook.getId());
            // Both folder classes are marked DELETED, not only this service's, before the notebook
            // is deleted.
            notebook.setSyncStatus(ExchangeSyncStatus.DELETED, FolderClass.StickyNote);
            notebook.setSyncStatus(ExchangeSyncStatus.DELETED, FolderClass.Task);
            getExchangeAccountRepository().deleteNotebook(notebook);
            removeNBFromDeletingQueue(notebook.getId());
            SyncCallbackReceiver.sendEWSRemoved(this);
        }
        // Both on-way marks are cleared whether the account was kept or deleted.
        finishEWSonWay(notebook.getId());
        finishNotebookOnWay(notebook.getId());
    }

    private void syncAccount(NBNotebook notebook) throws ServerException, InterruptedException {
        FolderClass folderClass = getFolderClass();
        // SYNCING is stored for this folder class only.
        setAccountStatus(notebook, ExchangeSyncStatus.SYNCING);
        IServer server = getServer(notebook);

        Pair<IServerFolder, ExchangeServerVersion> root = server.getRootFolder(folderClass);
        // The version is stored only when the server reports one.
        if (root.second != null) {
            notebook.setServerVersion(root.second.name());
            getExchangeAccountRepository().updateNotebook(notebook);
        }
        // The root comes first because pullFolders keeps the hierarchy sync state on it and hangs
        // top-level folders under it.
        NBFolder localRoot = localRootFolder(server, notebook, root.first);
        continueQ(notebook.getId());

        // Pull runs before push. A folder renamed on both sides takes the server's name and is set
        // SYNCED, so pushFolders then leaves it alone. A folder made on the server already has its
        // id and is not sent back.
        pullFolders(server, notebook, localRoot);
        pushFolders(server, notebook, localRoot);
        pullSharedFolders(server, notebook);

        // Read after the folder steps, so folders just pulled or shared are included, the root
        // among them.
        for (NBFolder folder : getFoldersRepository().getFolders(notebook.getId(), folderClass)) {
            continueQ(notebook.getId());
            syncFolderItems(server, notebook, folder);
        }

        // Reached only when every folder went through; a ServerException from any step skips the
        // SYNCED status, the on-way marks and the broadcast.
        setAccountStatus(notebook, ExchangeSyncStatus.SYNCED);
        finishEWSonWay(notebook.getId());
        finishNotebookOnWay(notebook.getId());
        SyncCallbackReceiver.sendEWSSynced(this);
    }

    /**
     * The items of one folder; a folder made here and not yet on the server is created first.
     */
    public void syncFolder(long folderId, NBNotebook notebook) throws ServerException {
        try {
            // A null folder or notebook ends the command quietly, yet finally still clears the
            // folder's on-way mark.
            NBFolder folder = getFoldersRepository().getFolderById(folderId);
            if (folder == null || notebook == null) {
                return;
            }
            IServer server = getServer(notebook);
            if (!server.hasServerId(folder)) {
                // The root is looked up on the server here, since this command does not pass
                // through syncAccount.
                NBFolder localRoot = localRootFolder(server, notebook, server.getRootFolder(getFolderClass()).first);
                createFolderOnServer(server, notebook, folder, localRoot);
            }
            syncFolderItems(server, notebook, folder);
            SyncCallbackReceiver.sendEWSSynced(this);
        } catch (InterruptedException e) {
            // The flag is cleared and nothing else is done: unlike sync, this command never calls
            // aborted, so the account is not deleted here.
            Thread.interrupted();
        } finally {
            finishFolderOnWay(folderId);
        }
    }

    /**
     * One item, as its folder's sync would treat it.
     */
    public void syncItem(FolderClass folderClass, long itemId, NBNotebook notebook, Bundle extras)
            throws ServerException {
        // Push only, with no continueQ and no pull, so server-side changes to this item wait for a
        // folder sync.
        NBNotebookItem item = getItemsRepository().getItemById(folderClass, itemId);
        if (item == null || notebook == null) {
            return;
        }
        NBFolder folder = getItemsRepository().getFolderByItem(item);
        IServer server = getServer(notebook);
        pushItem(server, notebook, folder, item);
        // Sent even when pushItem skipped a locked or conflicted item; the command's extras go
        // back so the receiver can open the item.
        SyncCallbackReceiver.sendItemSynced(this, extras);
    }

    /**
     * After a crash or a kill while items were being edited: every locked folder and item of the
     * account gets back the status it had before it was locked.
     */
    public void clearLocked(NBNotebook notebook) {
        if (notebook == null) {
            return;
        }
        for (NBFolder folder : getFoldersRepository().getFolders(notebook.getId(), getFolderClass())) {
            // A non-null before-lock status is what marks a folder or item as locked; clearing it
            // lets the next sync handle it again.
            if (folder.getSyncStatusBeforeLock() != null) {
                folder.setSyncStatus(folder.getSyncStatusBeforeLock());
                folder.setSyncStatusBeforeLock(null);
                getFoldersRepository().updateFolder(folder);
            }
            for (NBNotebookItem item : itemsOf(folder)) {
                if (item.getSyncStatusBeforeLock() != null) {
                    item.setSyncStatus(item.getSyncStatusBeforeLock());
                    item.setSyncStatusBeforeLock(null);
                    getItemsRepository().updateItem(item);
                }
            }
        }
    }

    // ---- folders -------------------------------------------------------------------------------

    private void setAccountStatus(NBNotebook notebook, ExchangeSyncStatus status) {
        notebook.setSyncStatus(status, getFolderClass());
        // Stored per folder class, so the notes and tasks services keep separate statuses on one
        // notebook.
        getExchangeAccountRepository().updateNotebookSyncStatus(notebook, getFolderClass());
    }

    /** The local folder bound to the server's root folder of this class, made on the first sync. */
    private NBFolder localRootFolder(IServer server, NBNotebook notebook, IServerFolder root) {
        NBFolder local = server.getLocalFolder((IServerId) root, notebook.getId());
        if (local == null) {
            // createFolder returns the new id, so the folder is read back to get the object.
            local = getFoldersRepository().getFolderById(
                    getFoldersRepository().createFolder(notebook.getId(), root.getName(), getFolderClass()));
            server.setServerId(local, (IServerId) root);
            server.setServerChangeKey(local, root);
            local.setJustCreated(false);
            // Stored as SYNCED with the root's server id and change key, so no later step sends it
            // back as new.
            local.setSyncStatus(SyncStatus.SYNCED);
            getFoldersRepository().updateFolder(local);
        }
        return local;
    }

    /** The folders made, renamed or removed on the server under the root since the last sync. */
    private void pullFolders(IServer server, NBNotebook notebook, NBFolder localRoot) throws ServerException {
        List<IServerFolder> creates = new ArrayList<>();
        List<IServerFolder> updates = new ArrayList<>();
        List<IServerId> deletes = new ArrayList<>();
        // The new state is stored on the root only after every change is applied, so a failure
        // midway leaves the old state and the next sync asks for the same changes again.
        String state = server.syncFolderHierarchy(localRoot, creates, updates, deletes);
        // Creates and updates take one path: a folder missing here is made, and one already here
        // is refreshed.
        creates.addAll(updates);
        for (IServerFolder remote : creates) {
            // The root itself can appear among the changes and is skipped.
            if (server.equalsServerIds(localRoot, (IServerId) remote)) {
                continue;
            }
            NBFolder local = server.getLocalFolder((IServerId) remote, notebook.getId());
            if (local == null) {
                local = getFoldersRepository().getFolderById(
                        getFoldersRepository().createFolder(notebook.getId(), remote.getName(), getFolderClass()));
                server.setServerId(local, (IServerId) remote);
                local.setJustCreated(false);
            } else if (server.equalsServerChangeKeys(local, remote)) {
                // An equal change key means the folder has not changed since its key was last
                // stored.
                continue;
            }
            NBFolder parent = server.getLocalParentFolder(remote, notebook.getId());
            // Parent 0 marks a top-level folder. A parent not found here, or equal to the root,
            // gives 0, and createFolderOnServer reads 0 back as the root.
            local.setParentFolderId(parent == null || parent.getId() == localRoot.getId() ? 0 : parent.getId());
            local.setName(remote.getName());
            server.setServerChangeKey(local, remote);
            local.setSyncStatus(SyncStatus.SYNCED);
            getFoldersRepository().updateFolder(local);
        }
        for (IServerId deleted : deletes) {
            // Looked up before the delete so its id can still be broadcast.
            NBFolder local = server.getLocalFolder(deleted, notebook.getId());
            server.deleteLocalFolder(notebook.getId(), deleted);
            if (local != null) {
                SyncCallbackReceiver.sendFolderDeleted(this, local.getId());
            }
        }
        localRoot.setExchangeHierarchySyncStatus(state);
        getFoldersRepository().updateFolder(localRoot);
    }

    /** Folders made or renamed here. */
    private void pushFolders(IServer server, NBNotebook notebook, NBFolder localRoot)
            throws ServerException, InterruptedException {
        for (NBFolder folder : getFoldersRepository().getFolders(notebook.getId(), getFolderClass())) {
            // The root and locked folders are skipped; a locked one waits for a sync after its
            // lock is lifted.
            if (folder.getId() == localRoot.getId() || folder.getSyncStatusBeforeLock() != null) {
                continue;
            }
            continueQ(notebook.getId());
            if (!server.hasServerId(folder)) {
                createFolderOnServer(server, notebook, folder, localRoot);
            } else if (folder.getSyncStatus() == SyncStatus.SYNCING_TO_EXCHANGE) {
                try {
                    server.updateFolder(folder, true);
                    // The change key is read back from the server, so the next pullFolders finds
                    // it equal and leaves the folder alone.
                    server.setServerChangeKey(folder, server.getFolder(server.getServerId(folder), getFolderClass()));
                    folder.setSyncStatus(SyncStatus.SYNCED);
                } catch (ServerNotFoundException e) {
                    // Gone from the server: the server's delete wins.
                    server.deleteLocalFolder(notebook.getId(), server.getServerId(folder));
                    // continue skips updateFolder, since the folder is already gone here.
                    SyncCallbackReceiver.sendFolderDeleted(this, folder.getId());
                    continue;
                }
                getFoldersRepository().updateFolder(folder);
            }
        }
    }

    /**
     * The folders that other users share with this account, where the sharing service lists them
     * ahead: each is added here (named as on the server) and marked shared with me, accepted as
     * the sharing service says.
     */
    private void pullSharedFolders(IServer server, NBNotebook notebook) throws ServerException {
        ISharingService sharingService = getSharingService(server);
        // Services that cannot list shared folders ahead skip this step.
        if (!sharingService.supportPreloadSharedFolders()) {
            return;
        }
        List<ISharesFolder> sharedWithMe;
        try {
            sharedWithMe = sharingService.getFoldersSharedWithMe(getFolderClass());
        } catch (ServerNetworkException e) {
            // A network failure is not an error for the account sync: the shared folders wait and
            // the item sync still runs.
            Timber.tag(TAG).d("sharing service out of reach, shared folders left for the next sync");
            return;
        }
        for (ISharesFolder shared : sharedWithMe) {
            NBFolder local = server.getLocalFolder(shared, notebook.getId());
            if (local == null) {
                IServerFolder remote;
                try {
                    remote = server.getFolder(shared, getFolderClass());
                } catch (ServerNotFoundException e) {
                    // The shared folder is gone from Exchange.
                    continue;
                }
                local = getFoldersRepository().getFolderById(
                        getFoldersRepository().createFolder(notebook.getId(), remote.getName(), getFolderClass()));
                server.setServerId(local, shared);
                server.setServerChangeKey(local, remote);
                local.setJustCreated(false);
                local.setSyncStatus(SyncStatus.SYNCED);
            }
            // Set on new and existing shared folders alike on every sync, so a share accepted
            // since then is no longer pending.
            local.setSharedStatus(SharedStatus.WITH_ME);
            local.setShareAccepted(!shared.isPending());
            getFoldersRepository().updateFolder(local);
        }
    }

    private void createFolderOnServer(IServer server, NBNotebook notebook, NBFolder folder, NBFolder localRoot)
            throws ServerException, InterruptedException {
        // A parent of 0, one not found, or one not yet on the server sends the folder under the
        // root; for example, the child of a folder whose upload failed is created at the top.
        NBFolder parent = folder.getParentFolderId() == 0 ? localRoot
                : getFoldersRepository().getFolderById(folder.getParentFolderId());
        if (parent == null || !server.hasServerId(parent)) {
            parent = localRoot;
        }
        try {
            server.setServerId(folder, server.createFolder(folder, server.getServerId(parent)));
            server.setServerChangeKey(folder, server.getFolder(server.getServerId(folder), getFolderClass()));
        } catch (ServerFolderUploadException e) {
            // An upload failure passes through unchanged. Any other ServerException marks this
            // folder failed, saves it and becomes an upload failure naming it, which ends the
            // account sync.
            throw e;
        } catch (ServerException e) {
            SyncUtils.setFailStatus(folder);
            getFoldersRepository().updateFolder(folder);
            throw new ServerFolderUploadException(folder);
        }
        folder.setJustCreated(false);
        folder.setSyncStatus(SyncStatus.SYNCED);
        getFoldersRepository().updateFolder(folder);
    }

    // ---- items ---------------------------------------------------------------------------------

    private List<NBNotebookItem> itemsOf(NBFolder folder) {
        List<NBNotebookItem> items = new ArrayList<>();
        // The cursor gives only ids. Each item is read in full, items gone meanwhile are left out,
        // and the cursor is closed in finally.
        Cursor cursor = getItemsRepository().getAllItem(folder);
        try {
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                NBNotebookItem item = getItemsRepository().getItemById(folder.getFolderClass(), cursor.getLong(idColumn));
                if (item != null) {
                    items.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private void syncFolderItems(IServer server, NBNotebook notebook, NBFolder folder)
            throws ServerException, InterruptedException {
        // A folder never uploaded has no server id, and its items are left alone.
        if (!server.hasServerId(folder)) {
            return;
        }
        // The status is saved before any server call; on a ServerException the folder is marked
        // failed and the error goes on up.
        folder.setSyncStatus(SyncStatus.SYNCING_FROM_EXCHANGE);
        getFoldersRepository().updateFolder(folder);
        try {
            syncItemsBothWays(server, notebook, folder);
        } catch (ServerException e) {
            SyncUtils.setFailStatus(folder);
            getFoldersRepository().updateFolder(folder);
            throw e;
        }
    }

    private void syncItemsBothWays(IServer server, NBNotebook notebook, NBFolder folder)
            throws ServerException, InterruptedException {
        HierarchySyncStatus<IServerItem, IServerId> changes;
        // Each round fetches one batch from the folder's current sync state, applies it and stores
        // the new state, until the server says the last batch is included.
        do {
            continueQ(notebook.getId());
            changes = server.syncItemHierarchy(folder);
            List<IServerItem> changed = new ArrayList<>(changes.getCreates());
            changed.addAll(changes.getUpdates());
            for (IServerItem remote : changed) {
                pullItem(server, notebook, folder, remote);
            }
            for (IServerId deleted : changes.getDeletes()) {
                NBNotebookItem local = server.getLocalItemFor(notebook.getId(), deleted, folder.getFolderClass());
                // A server delete wins only over an item that is not in conflict, not locked and
                // holds no unsent change; an item edited here stays and is left for pushItem.
                if (local != null && local.getSyncStatus() != SyncStatus.CONFLICT && local.getSyncStatusBeforeLock() == null
                        && local.getSyncStatus() != SyncStatus.SYNCING_TO_EXCHANGE
                        && local.getSyncStatus() != SyncStatus.SYNC_TO_EXCHANGE_FAIL) {
                    getItemsRepository().deleteItem(local);
                }
            }
            // Stored after each batch, so batches already applied survive a break-off or a later
            // error.
            server.applySyncState(folder, changes.getSyncState());
        } while (!changes.isIncludesLast());

        boolean conflict = false;
        // Read after the pull, so items just pulled are included; they carry a server id and no
        // unsent change, so pushItem leaves them as they are.
        for (NBNotebookItem item : itemsOf(folder)) {
            continueQ(notebook.getId());
            pushItem(server, notebook, folder, item);
            // One conflicted item makes the whole folder CONFLICT; for example, three items with
            // one in conflict give a CONFLICT folder.
            conflict |= item.getSyncStatus() == SyncStatus.CONFLICT;
        }
        folder.setSyncStatus(conflict ? SyncStatus.CONFLICT : SyncStatus.SYNCED);
        getFoldersRepository().updateFolder(folder);
    }

    /** A server item created or changed since the last sync. */
    private void pullItem(IServer server, NBNotebook notebook, NBFolder folder, IServerItem remote) throws ServerException {
        NBNotebookItem local = server.getLocalItemFor(notebook.getId(), (IServerId) remote, folder.getFolderClass());
        // There is nothing to take when the change key is unchanged, and conflicted or locked
        // items are not overwritten.
        if (local != null && (server.equalsServerChangeKeys(local, remote)
                || local.getSyncStatus() == SyncStatus.CONFLICT || local.getSyncStatusBeforeLock() != null)) {
            return;
        }
        boolean created = local == null;
        if (created) {
            local = getItemsRepository().createItem(folder, "", false);
            // The server id is set before the read below, which finds the server copy through the
            // local item.
            server.setServerId(local, (IServerId) remote);
        }
        IServerItem full;
        try {
            full = server.getServerItem(local);
        } catch (ServerNotFoundException e) {
            // Gone again before it was read.
            if (created) {
                // Only an item made just now is removed; an existing one stays as it was.
                getItemsRepository().deleteItem(local);
            }
            return;
        }
        // With unsent local changes the server copy is never applied: equal content takes the new
        // change key and becomes SYNCED, and different content becomes CONFLICT.
        if (local.getSyncStatus() == SyncStatus.SYNCING_TO_EXCHANGE || local.getSyncStatus() == SyncStatus.SYNC_TO_EXCHANGE_FAIL) {
            // Changed here and there: the same content is no conflict.
            if (server.equalsItems(local, full)) {
                server.setServerChangeKey(local, full);
                local.setSyncStatus(SyncStatus.SYNCED);
            } else {
                local.setSyncStatus(SyncStatus.CONFLICT);
            }
            getItemsRepository().updateItem(local);
            return;
        }
        server.applyServerItemToLocal(local, full);
        // Stays SYNCING_FROM_EXCHANGE until syncAttachments settles it: other items become SYNCED
        // at once, and notes go to the attachment task.
        local.setSyncStatus(SyncStatus.SYNCING_FROM_EXCHANGE);
        getItemsRepository().updateItem(local);
        syncAttachments(server, notebook, local, full);
    }

    /** A local item created, changed or deleted (put in the trash) since the last sync. */
    private void pushItem(IServer server, NBNotebook notebook, NBFolder folder, NBNotebookItem item) throws ServerException {
        // Locked and conflicted items are left as they are.
        if (item.getSyncStatusBeforeLock() != null || item.getSyncStatus() == SyncStatus.CONFLICT) {
            return;
        }
        if (item.inTrash()) {
            // An item never uploaded is only deleted here. A server NotFound is ignored, and the
            // local delete follows in any case.
            if (server.hasServerId(item)) {
                try {
                    server.deleteItemOnServer(server.getServerId(item));
                } catch (ServerNotFoundException e) {
                    // Already gone.
                }
            }
            getItemsRepository().deleteItem(item);
            return;
        }
        // Read before the calls below change anything.
        boolean toServer = item.getSyncStatus() == SyncStatus.SYNCING_TO_EXCHANGE
                || item.getSyncStatus() == SyncStatus.SYNC_TO_EXCHANGE_FAIL;
        try {
            // An item with no server id is created in its folder on the server, whatever its
            // status.
            if (!server.hasServerId(item)) {
                server.setServerId(item, server.createItemOnServer(item, server.getServerId(folder)));
                item.setJustCreated(false);
            } else if (toServer) {
                server.setServerChangeKey(item, server.updateItemOnServer(item));
            } else {
                // Already on the server with nothing to send.
                return;
            }
        } catch (ServerConflictException e) {
            // The conflict is stored, and the attachment step is not reached.
            item.setSyncStatus(SyncStatus.CONFLICT);
            getItemsRepository().updateItem(item);
            return;
        } catch (ServerNotFoundException e) {
            // Deleted on the server while changed here: it is made again.
            server.setServerId(item, server.createItemOnServer(item, server.getServerId(folder)));
        }
        // Every pushed item passes through SYNCING_TO_EXCHANGE. Notes get a fresh server copy for
        // their attachments; other items end as SYNCED in syncAttachments.
        item.setSyncStatus(SyncStatus.SYNCING_TO_EXCHANGE);
        getItemsRepository().updateItem(item);
        syncAttachments(server, notebook, item, item instanceof NBNote ? server.getServerItem(item) : null);
    }

    /**
     * A note's attachments go the way its body went (its status says which) on the attachment
     * pool; other items are done here.
     */
    private void syncAttachments(IServer server, NBNotebook notebook, NBNotebookItem item, IServerItem remote) {
        // Only notes have attachments here; any other item is finished on the spot.
        if (!(item instanceof NBNote)) {
            item.setSyncStatus(SyncStatus.SYNCED);
            getItemsRepository().updateItem(item);
            return;
        }
        SyncAttachmentTask task = new SyncAttachmentTask(this, getExchangeAccountRepository(), getFoldersRepository(),
                getNotesRepository(), getTasksRepository(), getAttachmentsRepository(), getReminderNotificationRepository(),
                getHttpRepository(), getPolicyRepository(), getFileSystemRepository(), getExchangeCoroutineDispatcher());
        // The note is read again as a StickyNote item so the task gets the stored state; the
        // server's attachment list is fetched only when a server copy is given.
        task.set(getItemsRepository().getItemById(FolderClass.StickyNote, item.getId()),
                remote == null ? null : server.getAttachmentsForItem(remote), notebook.getId());
        Timber.tag(TAG).d("attachments of %s", item);
        // Runs on the pool; this method returns without waiting for it.
        getSyncItems().submit(task);
    }
}
