package com.lormevio.notate.db;

import android.text.TextUtils;

import com.lormevio.notate.data.storage.db.AppDatabase;
import com.lormevio.notate.data.storage.db.model.Folder;
import com.lormevio.notate.data.storage.db.model.Note;
import com.lormevio.notate.data.storage.db.model.Notebook;
import com.lormevio.notate.data.storage.db.model.Task;
import com.lormevio.notate.model.ExchangeSyncStatus;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.NotebookType;

/**
 * The notebooks, one for each Exchange account, with their credentials and sync statuses.
 */
public class SupportExchangeAccountRepository {

    private final AppDatabase database;
    private final SupportFoldersRepository foldersRepository;

    public SupportExchangeAccountRepository(AppDatabase database) {
        this(database, new SupportFoldersRepository(database));
    }

    public SupportExchangeAccountRepository(AppDatabase database, SupportFoldersRepository foldersRepository) {
        this.database = database;
        this.foldersRepository = foldersRepository;
    }

    /** The notebook, or null. */
    public NBNotebook getNotebookById(long notebookId) {
        return EntityMapper.toNotebook(database.notebookDao().findById(notebookId));
    }

    /** The notebook that holds the folder, or null. */
    public NBNotebook getNotebookByFolderId(long folderId) {
        Folder folder = database.folderDao().findById(folderId);
        return folder == null ? null : getNotebookById(folder.getNotebookId());
    }

    /** The notebook that holds the note or task (by [folderClass]) through its folder, or null. */
    public NBNotebook getNotebookByItemId(FolderClass folderClass, long itemId) {
        Long folderId = null;
        if (folderClass == FolderClass.StickyNote) {
            Note note = database.noteDao().findById(itemId);
            folderId = note == null ? null : note.getFolderId();
        } else if (folderClass == FolderClass.Task) {
            Task task = database.taskDao().findById(itemId);
            folderId = task == null ? null : task.getFolderId();
        }
        return folderId == null ? null : getNotebookByFolderId(folderId);
    }

    /** The Exchange account's notebook, or null before the user has signed in. */
    public NBNotebook getEWSNotebook() {
        for (Notebook notebook : database.notebookDao().findAll()) {
            if (notebook.getType() == NotebookType.EWS.ordinal()) {
                return EntityMapper.toNotebook(notebook);
            }
        }
        return null;
    }

    /** True when the Exchange notebook has a server address, a user and a password. */
    public boolean verifyCredentialsSetExist() {
        NBNotebook notebook = getEWSNotebook();
        return notebook != null && !TextUtils.isEmpty(notebook.getExternalUrl())
                && !TextUtils.isEmpty(notebook.getExternalUser()) && !TextUtils.isEmpty(notebook.getExternalPassword());
    }

    /** Stores a new notebook and returns its id, which is also set on it. */
    public long createNotebook(NBNotebook notebook) {
        notebook.setId(0);
        long id = database.notebookDao().insert(toRow(notebook));
        notebook.setId(id);
        return id;
    }

    /** Writes the notebook as it is. */
    public void updateNotebook(NBNotebook notebook) {
        database.notebookDao().update(toRow(notebook));
    }

    /** Writes only the sync status of [folderClass]. */
    public void updateNotebookSyncStatus(NBNotebook notebook, FolderClass folderClass) {
        database.runInTransaction(() -> {
            Notebook row = database.notebookDao().findById(notebook.getId());
            if (row == null) {
                return;
            }
            int status = status(notebook.getSyncStatus(folderClass));
            database.notebookDao().update(new Notebook(row.getId(), row.getExternalPassword(), row.getExternalUrl(),
                    row.getExternalUser(), row.getCreatedDate(), row.getLastModifiedDate(), row.getName(),
                    folderClass == FolderClass.StickyNote ? status : row.getSyncStatus(), row.getType(),
                    row.getExternalEmail(), folderClass == FolderClass.Task ? status : row.getTasksSyncStatus(),
                    row.getServerVersion()));
        });
    }

    /** Removes the notebook with its folders and everything in them. */
    public void deleteNotebook(NBNotebook notebook) {
        database.runInTransaction(() -> {
            for (Folder folder : database.folderDao().findByNotebookId(notebook.getId())) {
                foldersRepository.deleteFolder(folder.getId());
            }
            database.notebookDao().deleteById(notebook.getId());
        });
    }

    private static int status(ExchangeSyncStatus status) {
        return (status == null ? ExchangeSyncStatus.SYNCED : status).ordinal();
    }

    private static Notebook toRow(NBNotebook notebook) {
        String now = DbSupportKt.isoNow();
        String created = DbSupportKt.isoDate(notebook.getCreatedDate());
        String modified = DbSupportKt.isoDate(notebook.getLastModificationDate());
        NotebookType type = notebook.getType() == null ? NotebookType.EWS : notebook.getType();
        return new Notebook(notebook.getId(), notebook.getExternalPassword(), notebook.getExternalUrl(),
                notebook.getExternalUser(), created == null ? now : created, modified == null ? now : modified,
                notebook.getName() == null ? "" : notebook.getName(), status(notebook.getNotesSyncStatus()), type.ordinal(),
                notebook.getExternalEmail(), status(notebook.getTasksSyncStatus()),
                notebook.getExchangeServerVersion() == null ? "" : notebook.getExchangeServerVersion());
    }
}
