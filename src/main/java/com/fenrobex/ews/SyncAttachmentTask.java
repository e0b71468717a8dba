/*
 * Reconciles one note's local attachments with the attachment list an Exchange server reports for
 * it, in the direction the note's sync status selects. A caller first calls set to choose the
 * note, the server and the notebook, and then calls run, which pairs the two sides by upper-cased
 * external ID. When pulling, local attachments the server lacks are deleted and the unmatched
 * server ones are downloaded. When pushing, unmatched local ones are uploaded and unmatched server
 * ones are deleted from the server. Each successful server write returns a change key that is
 * stored on the note, and the note then ends as SYNCED or as a failure status for that direction.
 */
package com.fenrobex.ews;

import android.content.Context;
import android.text.TextUtils;

import com.valmelix.transformer.wrapper.FileRef;
import com.fenrobex.ews.attachments.AttachmentFileProvider;
import com.fenrobex.ews.attachments.FileEwsAttachment;
import com.lormevio.notate.db.SupportAttachmentsRepository;
import com.lormevio.notate.db.SupportExchangeAccountRepository;
import com.lormevio.notate.db.SupportFoldersRepository;
import com.lormevio.notate.db.SupportNotesRepository;
import com.lormevio.notate.db.SupportTasksRepository;
import com.lormevio.notate.model.NBAttachment;
import com.lormevio.notate.model.NBNote;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.NBNotebookItem;
import com.lormevio.notate.model.SyncStatus;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.lormevio.notate.repository.http.IHttpRepository;
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository;
import com.lormevio.notate.repository.policy.IPolicyRepository;
import com.lormevio.notate.service.ews.ExchangeServer;
import com.lormevio.notate.service.ews.SyncCallbackReceiver;
import com.lormevio.notate.service.sync.e.ServerAuthException;
import com.lormevio.notate.service.sync.i.IAttachment;
import com.lormevio.notate.service.sync.i.IServer;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlinx.coroutines.CoroutineDispatcher;

import timber.log.Timber;

/**
 * Runs as a Runnable so it can be handed to a worker thread; the fields set assigns are volatile
 * so a thread calling run sees the values another thread wrote.
 */
public class SyncAttachmentTask implements Runnable {
    private final Context mContext;

    private final SupportExchangeAccountRepository mExchangeAccountRepository;
    private final SupportFoldersRepository mFoldersRepository;
    private final SupportNotesRepository mNotesRepository;
    private final SupportTasksRepository mTasksRepository;
    private final SupportAttachmentsRepository mAttachmentsRepository;
    private final ReminderNotificationsRepository mReminderNotificationsRepository;
    private final IHttpRepository mHttpRepository;
    private final IPolicyRepository mPolicyRepository;
    private final IFileSystemRepository mFileSystemRepository;
    private final CoroutineDispatcher mCoroutineDispatcher;

    /**
     * Client for the notebook's Exchange account, rebuilt on each call to set.
     */
    private volatile IServer mServer;
    /**
     * Attachments the server reports for the note; run treats null the same as an empty list.
     */
    private volatile List<IAttachment> serverAttachments;
    /**
     * Assigned only when the item given to set is an NBNote; any other item type leaves the
     * previous value in place.
     */
    private volatile NBNote note;
    private long mNotebookId;

    public SyncAttachmentTask(final Context context,
                              final SupportExchangeAccountRepository exchangeRepository,
                              final SupportFoldersRepository foldersRepository,
                              final SupportNotesRepository notesRepository,
                              final SupportTasksRepository tasksRepository,
                              final SupportAttachmentsRepository attachmentsRepository, final ReminderNotificationsRepository notificationsRepository,
                              IHttpRepository httpRepository, IPolicyRepository policyRepository, IFileSystemRepository fileSystemRepository, final CoroutineDispatcher coroutineDispatcher) {
        this.mContext = context;
        this.mExchangeAccountRepository = exchangeRepository;
        this.mFoldersRepository = foldersRepository;
        this.mNotesRepository = notesRepository;
        this.mTasksRepository = tasksRepository;
        this.mAttachmentsRepository = attachmentsRepository;
        this.mReminderNotificationsRepository = notificationsRepository;
        this.mHttpRepository = httpRepository;
        this.mPolicyRepository = policyRepository;
        this.mFileSystemRepository = fileSystemRepository;
        this.mCoroutineDispatcher = coroutineDispatcher;
    }

    /**
     * Must be called before run. Looks up the notebook by id first, because the server client is
     * built from that notebook.
     */
    public void set(NBNotebookItem item, List<IAttachment> serverAttachments, long notebookId) {
        mServer = getServer(mExchangeAccountRepository.getNotebookById(notebookId));
        if (item instanceof NBNote)
            this.note = (NBNote) item;
        this.serverAttachments = serverAttachments;
        mNotebookId = notebookId;
    }

    /**
     * Builds an ExchangeServer from the notebook and the shared repositories; being protected, a
     * subclass can return a different IServer.
     */
    protected IServer getServer(NBNotebook notebook) {
        return ExchangeServer.fromNotebook(mContext, mExchangeAccountRepository, mFoldersRepository, mNotesRepository, mTasksRepository, mHttpRepository, mFileSystemRepository, mReminderNotificationsRepository, mPolicyRepository, notebook, mCoroutineDispatcher);
    }

    @Override
    public void run() {
        // Server IDs are upper-cased here and local IDs below, so IDs that differ only in letter
        // case pair up, e.g. "aB1" on the server matches "AB1" locally.
        Map<String, IAttachment> serverAttachmentsById = new HashMap<String, IAttachment>();
        if(serverAttachments != null) {
            for (IAttachment att : serverAttachments) {
                serverAttachmentsById.put(att.getExternalID().toUpperCase(), att);
            }
        }

        try {
            List<NBAttachment> localAttachments = note.getAttachments();
            if (note.getSyncStatus() == SyncStatus.SYNCING_FROM_EXCHANGE) {
                Timber.d("Pulling attachments from exchange");

                // first we delete not needed attachments
                for (NBAttachment i : localAttachments) {
                    // A missing external ID gives a null key, and no map key is ever null, so such
                    // an attachment counts as absent on the server and is deleted.
                    final String localKey = i.getExternalId() != null ? i.getExternalId().toUpperCase() : null;
                    if (!serverAttachmentsById.containsKey(localKey)) {
                        mAttachmentsRepository.deleteAttachment(i);
                    } else {
                        // Removing each matched entry leaves the map holding only server
                        // attachments with no local copy, which are exactly the ones downloaded
                        // next.
                        serverAttachmentsById.remove(localKey);
                    }
                }

                // download new attachments only
                boolean success = pullAttachments(serverAttachmentsById.values());

                // One failed download among several is enough to mark the whole note
                // SYNC_FROM_EXCHANGE_FAIL.
                note.setSyncStatus(success ? SyncStatus.SYNCED : SyncStatus.SYNC_FROM_EXCHANGE_FAIL);

                mNotesRepository.updateNoteSyncStatusAndChangeKey(note);
            } else if (note.getSyncStatus() == SyncStatus.SYNCING_TO_EXCHANGE) {
                Timber.d("Pushing attachments to exchange");

                List<NBAttachment> toPushAttachments = new ArrayList<NBAttachment>();
                for (NBAttachment i : localAttachments) {
                    // A null key never matches, so a local attachment that has no external ID yet
                    // is queued for upload.
                    final String localKey = i.getExternalId() != null ? i.getExternalId().toUpperCase() : null;
                    if (!serverAttachmentsById.containsKey(localKey)) {
                        toPushAttachments.add(i);
                    } else {
                        // After this loop the map holds the server attachments with no local
                        // counterpart; they are treated as deleted locally and removed from the
                        // server below.
                        serverAttachmentsById.remove(localKey);
                    }
                }

                boolean successPush = pushAttachments(toPushAttachments); // pushing new attachments to server
                boolean successDelete = deleteAttachments(serverAttachmentsById.values()); // remove deleted attachments from exchange
                // Push and delete have both already run by this point, so a failed push does not
                // skip the deletes; either step failing gives SYNC_TO_EXCHANGE_FAIL.
                boolean success = successPush & successDelete;

                note.setSyncStatus(success ? SyncStatus.SYNCED : SyncStatus.SYNC_TO_EXCHANGE_FAIL);

                mNotesRepository.updateNoteSyncStatusAndChangeKey(note);
            } else {
                // Any other status leaves the note and its attachments untouched.
                Timber.e("Wrong sync status on SyncAttachments task");
            }
        } catch (ServerAuthException e) {
            // An auth failure stops the loops part-way without saving a final status; the notebook
            // is reloaded by id so the auth problem can be broadcast for it.
            Timber.e(e);
            final NBNotebook notebook = mExchangeAccountRepository.getNotebookById(mNotebookId);
            SyncCallbackReceiver.sendEWSAuthProblem(mContext, notebook);
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the run, for example with no note assigned, is
            // only logged and the run ends.
            Timber.e(e);
        }
    }

    /**
     * @throws com.lormevio.notate.service.sync.e.ServerAuthException if the server rejects the authentication
     */
    private boolean pushAttachments(Collection<NBAttachment> toPushAttachments) throws ServerAuthException {
        // Uploads each attachment's local file, located by note id and internal id. A non-empty
        // change key is stored on the note through the server, and both the note and the
        // attachment are saved after every upload. An empty or null key marks failure, and the
        // loop carries on with the remaining attachments.
        boolean success = true;
        for (final NBAttachment i: toPushAttachments) {
            final FileRef file = AttachmentFileProvider.getFileForAttachment(mFileSystemRepository, note.getId(), i.getInternalId());
            String chKey;
            try {
                chKey = mServer.createAttachment(note, file, i);
                if (!TextUtils.isEmpty(chKey)) {
                    mServer.setServerChangeKey(note, chKey);
                    mNotesRepository.updateNoteSyncStatusAndChangeKey(note);
                    mAttachmentsRepository.updateAttachment(i);
                } else {
                    success = false;
                }
            } catch (FileNotFoundException e) {
                // A local file that has vanished is skipped and does not count as a failure.
                Timber.e(e, "Attachment was removed before was synced");
                // do nothing
            }
        }

        return success;
    }

    /**
     * @throws com.lormevio.notate.service.sync.e.ServerAuthException if the server rejects the authentication
     */
    private boolean deleteAttachments(Collection<IAttachment> toDeleteAttachments) throws ServerAuthException {
        // Each non-empty change key replaces the note's Exchange change key and is saved at once,
        // so the newest key is kept even if a later delete fails.
        boolean success = true;
        String chKey;
        for (final IAttachment i: toDeleteAttachments) {
            chKey = mServer.deleteAttachment(i);
            if (!TextUtils.isEmpty(chKey)) {
                note.setExchangeChangeKey(chKey);
                mNotesRepository.updateNoteSyncStatusAndChangeKey(note);
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * @return true if all attachments were pulled successfully
     * @throws com.lormevio.notate.service.sync.e.ServerAuthException if the server rejects the authentication
     */
    private boolean pullAttachments(Collection<IAttachment> toDownloadAttachments) throws ServerAuthException {
        // Downloads each server attachment into the note's attachment directory, creating or
        // reusing the database row first and then filling in its details from the download.
        boolean success = true;
        for (final IAttachment i : toDownloadAttachments) {
            final String externalID = i.getAttachmentId();
            // Uses the server content ID as the internal ID, or a random UUID when there is none;
            // upper-cased so it produces the same file name on every later lookup.
            String internalID = i.getContentId() != null ? i.getContentId() : UUID.randomUUID().toString();
            internalID = internalID.toUpperCase();

            // Reuses an existing row for this external ID and note, so a retried download does not
            // duplicate it; otherwise creates one with three empty string fields.
            NBAttachment nbAtt = mAttachmentsRepository.getAttachment(externalID, note.getId());
            if (nbAtt == null) {
                nbAtt = mAttachmentsRepository.createAttachment(externalID, i.getName(), internalID, note.getId(), "", "", "");
            }

            // getFileForAttachment also creates the attachment directory
            final FileRef f = AttachmentFileProvider.getFileForAttachment(mFileSystemRepository, note.getId(), internalID);
            // Any stale file at the target path is removed before the download writes it.
            if (f.exists()) {
                f.delete();
            }

            FileEwsAttachment fEwsAtt = new FileEwsAttachment();
            fEwsAtt.attachmentId = i.getAttachmentId();
            // A failed download deletes the row, so no attachment record remains for it.
            if (!mServer.getAttachment(fEwsAtt, f, i)) {
                Timber.e("getAttachmentFailed for note:" + note + "att:" + nbAtt);
                mAttachmentsRepository.deleteAttachment(nbAtt);
                success = false;
            } else {
                Timber.d("Note " + note + " Attachment synced " + nbAtt);
                // Name, location and content type reported by the server replace the values the
                // row was created with.
                nbAtt.setName(fEwsAtt.name);
                nbAtt.setLocation(fEwsAtt.contentLocation);
                nbAtt.setType(fEwsAtt.contentType);
                mAttachmentsRepository.updateAttachment(nbAtt);
            }
        }

        return success;
    }

    /**
     * Notebook id from the last set call; 0 if set has never been called.
     */
    public long getNotebookId() {
        return mNotebookId;
    }
}
