/*
 * Implements the sync engine's IServer contract against an Exchange mailbox over EWS, with one
 * instance per notebook built by fromNotebook from the notebook's URL and login. Each operation
 * builds a Requests object and sends it through call or callChecked, which turn transport failures
 * and EWS error codes into the ServerException family, so callers can tell not-found, conflict,
 * auth, mailbox and network cases apart. Ids travel between the engine and EWS as IServerId
 * wrappers around EWSId, an id plus change key, and the change key kept on each local row is what
 * item and folder requests carry. Local lookups go through the folder, note and task repositories;
 * applyServerItemToLocal and the id and change-key setters only change rows in memory, while
 * applySyncState and deleteLocalFolder write to the database.
 */
package com.lormevio.notate.service.ews;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvirel.ews_requests.create_contact.interfaces.ICreateContactModel;
import com.fenrobex.ews.AbstractEWS;
import com.fenrobex.ews.EWSAuthFailure;
import com.fenrobex.ews.attachments.FileEwsAttachment;
import com.fenrobex.ews.networking.ISNetworkResponse;
import com.fenrobex.ews.requests.EWSRequest;
import com.fenrobex.ews.requests.impl.EWSResponse;
import com.fenrobex.ews.requests.impl.GetFolderPermissionsResponse;
import com.fenrobex.ews.requests.impl.GetItemResponse;
import com.fenrobex.ews.requests.impl.Permission;
import com.fenrobex.ews.requests.impl.Requests;
import com.fenrobex.ews.requests.impl.ResolveNames;
import com.fenrobex.ews.requests.impl.ResolveNamesResponse;
import com.fenrobex.ews.requests.impl.SyncFolderItemsResponse;
import com.fenrobex.ews.requests.impl.UserId;
import com.fenrobex.ews.requests.impl.support.AttachmentHandler;
import com.fenrobex.ews.requests.impl.support.EWSId;
import com.lormevio.notate.db.SupportExchangeAccountRepository;
import com.lormevio.notate.db.SupportFoldersRepository;
import com.lormevio.notate.db.SupportNotesRepository;
import com.lormevio.notate.db.SupportTasksRepository;
import com.lormevio.notate.model.EwsContact;
import com.lormevio.notate.model.ExchangeCredential;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.NBAttachment;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.NBNote;
import com.lormevio.notate.model.NBNoteBody;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.NBNotebookItem;
import com.lormevio.notate.model.NBTask;
import com.lormevio.notate.model.TaskStatus;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.lormevio.notate.repository.http.IHttpRepository;
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository;
import com.lormevio.notate.repository.policy.IPolicyRepository;
import com.lormevio.notate.service.ews.sharing.EmailHash;
import com.lormevio.notate.service.ews.sharing.FolderPermissions;
import com.lormevio.notate.service.sync.e.ServerAuthException;
import com.lormevio.notate.service.sync.e.ServerConflictException;
import com.lormevio.notate.service.sync.e.ServerEmailException;
import com.lormevio.notate.service.sync.e.ServerException;
import com.lormevio.notate.service.sync.e.ServerNetworkException;
import com.lormevio.notate.service.sync.e.ServerNotFoundException;
import com.lormevio.notate.service.sync.i.EmailIdentifiable;
import com.lormevio.notate.service.sync.i.HierarchySyncStatus;
import com.lormevio.notate.service.sync.i.IAttachment;
import com.lormevio.notate.service.sync.i.IServer;
import com.lormevio.notate.service.sync.i.IServerFolder;
import com.lormevio.notate.service.sync.i.IServerId;
import com.lormevio.notate.service.sync.i.IServerItem;
import com.valmelix.transformer.wrapper.FileRef;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import kotlinx.coroutines.CoroutineDispatcher;
import microsoft.exchange.webservices.data.enumeration.ExchangeServerVersion;
import timber.log.Timber;

/**
 * The Exchange side of sync for one notebook (account): every IServer operation as an EWS call
 * to the notebook's server, and the copying of server state onto local rows.
 */
public class ExchangeServer extends AbstractEWS implements IServer {

    private static final String TAG = "ExchangeServer";
    /** Stands in the CreateAttachment request for the file's base64 until it is sent. */
    private static final String FILE_CONTENT_PATTERN = "##FILE-CONTENT##";

    /**
     * Used only for local work: listing folders by account and class, resolving folder ids for
     * queries, and deleting and saving folders.
     */
    private final SupportFoldersRepository mFoldersRepository;
    private final SupportNotesRepository mNotesRepository;
    private final SupportTasksRepository mTasksRepository;
    /**
     * Read only for the account's e-mail address.
     */
    private final NBNotebook mNotebook;

    /**
     * Private, so instances come from fromNotebook, which derives the URL and credential from the
     * notebook.
     */
    private ExchangeServer(SupportFoldersRepository foldersRepository,
                           SupportNotesRepository notesRepository,
                           SupportTasksRepository tasksRepository,
                           IHttpRepository httpRepository,
                           IFileSystemRepository fileSystemRepository,
                           NBNotebook notebook,
                           ExchangeCredential credential,
                           CoroutineDispatcher dispatcher) {
        // The transport pieces go to AbstractEWS; getMFileSystemRepository later hands the file
        // repository back for attachment downloads.
        super(httpRepository, fileSystemRepository, credential, dispatcher);
        mFoldersRepository = foldersRepository;
        mNotesRepository = notesRepository;
        mTasksRepository = tasksRepository;
        mNotebook = notebook;
    }

    /**
     * A server for the notebook's account: its user ("DOMAIN\\user" or "user"), password and EWS
     * URL. The context and the account, reminder and policy repositories are not needed for
     * the server calls.
     */
    public static IServer fromNotebook(Context context,
                                       SupportExchangeAccountRepository exchangeAccountRepository,
                                       SupportFoldersRepository foldersRepository,
                                       SupportNotesRepository notesRepository,
                                       SupportTasksRepository tasksRepository,
                                       IHttpRepository httpRepository,
                                       IFileSystemRepository fileSystemRepository,
                                       ReminderNotificationsRepository reminderNotificationsRepository,
                                       IPolicyRepository policyRepository,
                                       NBNotebook notebook,
                                       CoroutineDispatcher dispatcher) {
        // A malformed external URL, such as one with no scheme, is reported as
        // IllegalArgumentException: unchecked and outside the ServerException family.
        URL url;
        try {
            url = new URL(notebook.getExternalUrl());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Bad Exchange URL " + notebook.getExternalUrl(), e);
        }
        // The user string is passed as stored, so a DOMAIN\\ prefix stays part of it.
        ExchangeCredential credential = new ExchangeCredential(
                new ExchangeCredential.Credential(notebook.getExternalUser(), notebook.getExternalPassword()), url);
        return new ExchangeServer(foldersRepository, notesRepository, tasksRepository, httpRepository,
                fileSystemRepository, notebook, credential, dispatcher);
    }

    // ---- calls ---------------------------------------------------------------------------------

    private <T> T call(EWSRequest request, Class<T> clazz) throws ServerAuthException, ServerNetworkException {
        // Only transport outcomes are mapped here: an EWSAuthFailure becomes ServerAuthException,
        // and a VolleyError or a response without success becomes ServerNetworkException.
        // EWS-level errors inside a successful answer are returned as they are, for callers to
        // check.
        try {
            Response<T> response = makeRequest(request, clazz);
            // A Volley Response holds either a result or an error; with an error there is no
            // result to return.
            if (!response.isSuccess()) {
                Timber.tag(TAG).e(response.error, "unreadable answer");
                throw new ServerNetworkException();
            }
            return response.result;
        } catch (EWSAuthFailure e) {
            throw new ServerAuthException();
        } catch (VolleyError e) {
            Timber.tag(TAG).e(e);
            throw new ServerNetworkException();
        }
    }

    /**
     * Runs an operation that answers with a generic response message, and turns an error answer
     * into the matching exception.
     */
    private EWSResponse.ResponseMessage callChecked(EWSRequest request) throws ServerException {
        EWSResponse response = call(request, EWSResponse.class);
        EWSResponse.ResponseMessage message = response.getMessage();
        // An answer with no response message is treated like a broken transfer.
        if (message == null) {
            throw new ServerNetworkException();
        }
        // Only the exact response class Success passes. Warning and Error both go through failure;
        // for example, class Error with code ErrorItemNotFound throws ServerNotFoundException.
        if (!"Success".equals(message.responseClass)) {
            throw failure(message.responseCode);
        }
        return message;
    }

    /**
     * Maps the four not-found codes to ServerNotFoundException, the conflict code to
     * ServerConflictException, a missing mailbox to ServerEmailException and access denied to
     * ServerAuthException. Any other code, null included, gives a plain ServerException. It
     * returns rather than throws, so callers write throw failure(code).
     */
    private static ServerException failure(String code) {
        Timber.tag(TAG).w("EWS error %s", code);
        if ("ErrorItemNotFound".equals(code) || "ErrorFolderNotFound".equals(code)
                || "ErrorInvalidIdNotAnItemAttachmentId".equals(code) || "ErrorParentFolderNotFound".equals(code)) {
            return new ServerNotFoundException();
        }
        if ("ErrorIrresolvableConflict".equals(code)) {
            return new ServerConflictException();
        }
        if ("ErrorNonExistentMailbox".equals(code)) {
            return new ServerEmailException();
        }
        if ("ErrorAccessDenied".equals(code)) {
            return new ServerAuthException();
        }
        return new ServerException();
    }

    /**
     * The cast requires an id made by this class (an IEwsId such as EwsIdWrapper); any other
     * IServerId gives ClassCastException.
     */
    private static EWSId ewsId(IServerId serverId) {
        return ((IEwsId) serverId).getId();
    }

    /**
     * Pairs the row's stored id with its stored change key, so requests built from it refer to the
     * version last seen locally.
     */
    private static EWSId ewsId(NBNotebookItem item) {
        return new EWSId(item.getExternalId(), item.getExternalChangeKey());
    }

    /**
     * Tasks are NBTask rows or folders of class Task; everything else is written with the
     * sticky-note and plain Item choices made in fieldsOf, createItemOnServer and createFolder.
     */
    private static boolean isTask(NBNotebookItem item) {
        return item instanceof NBTask
                || item instanceof NBFolder && ((NBFolder) item).getFolderClass() == FolderClass.Task;
    }

    // ---- account -------------------------------------------------------------------------------

    @Override
    public String getUserEmail() {
        return mNotebook.getExternalEmail();
    }

    @Override
    public EmailHash getUserEmailHash() {
        // Computed from the e-mail on every call, not cached.
        return EmailHash.Companion.calculate(getUserEmail());
    }

    @Override
    public Pair<IServerFolder, ExchangeServerVersion> getRootFolder(FolderClass folderClass)
            throws ServerAuthException, ServerEmailException, ServerNetworkException {
        // The distinguished folder is tasks for the Task class and notes for any other class; for
        // example, StickyNote asks for notes.
        EWSResponse response = call(new Requests.GetFolder(
                Requests.FolderRef.distinguished(folderClass == FolderClass.Task ? "tasks" : "notes"), false),
                EWSResponse.class);
        EWSResponse.ResponseMessage message = response.getMessage();
        // Any failure other than a missing mailbox, including a Success answer with no folders, is
        // reported as a network error.
        if (message == null || !"Success".equals(message.responseClass)
                || message.folders == null || message.folders.isEmpty()) {
            if (message != null && "ErrorNonExistentMailbox".equals(message.responseCode)) {
                throw new ServerEmailException();
            }
            throw new ServerNetworkException();
        }
        // When the answer has no version info, the server is taken to be Exchange2010_SP2.
        EWSResponse.ServerVersionInfo info = response.getServerVersionInfo();
        ExchangeServerVersion version = info != null
                ? ExchangeServerVersion.fromServerInfo(info.majorVersion, info.minorVersion)
                : ExchangeServerVersion.Exchange2010_SP2;
        // Only the first returned folder is used.
        return new Pair<>(message.folders.get(0), version);
    }

    // ---- ids and change keys -------------------------------------------------------------------

    @Override
    public boolean hasServerId(NBNotebookItem item) {
        // A null or empty external id counts as having no server id.
        return !TextUtils.isEmpty(item.getExternalId());
    }

    @Override
    public IServerId getServerId(NBNotebookItem item) {
        // The wrapper holds a new EWSId built from the row's current strings, so later setter
        // calls on the row do not change it.
        return new EwsIdWrapper(ewsId(item));
    }

    @Override
    public void setServerId(NBNotebookItem item, IServerId serverId) {
        // Both the id and the change key are copied onto the row; nothing is saved here.
        EWSId id = ewsId(serverId);
        item.setExchangeId(id.f1_id);
        item.setExchangeChangeKey(id.f2_changeKey);
    }

    @Override
    public boolean equalsServerIds(NBFolder localFolder, IServerId serverId) {
        // Folders match by id alone, so two versions of the same folder, with different change
        // keys, compare equal.
        return TextUtils.equals(localFolder.getExternalId(), ewsId(serverId).f1_id);
    }

    @Override
    public boolean equalsServerChangeKeys(NBNotebookItem localItem, IServerFolder serverFolder) {
        // TextUtils.equals treats two nulls as equal, so a row with no key matches a server folder
        // with no key.
        return TextUtils.equals(localItem.getExternalChangeKey(), serverFolder.getChangeKey());
    }

    @Override
    public boolean equalsServerChangeKeys(NBNotebookItem localItem, IServerItem serverItem) {
        return TextUtils.equals(localItem.getExternalChangeKey(), serverItem.getChangeKey());
    }

    @Override
    public void setServerChangeKey(NBNotebookItem localItem, String changeKey) {
        // This overload and the two below only set the field in memory; nothing is saved here.
        localItem.setExchangeChangeKey(changeKey);
    }

    @Override
    public void setServerChangeKey(NBNotebookItem localItem, IServerItem remoteItem) {
        localItem.setExchangeChangeKey(remoteItem.getChangeKey());
    }

    @Override
    public void setServerChangeKey(NBFolder localFolder, IServerFolder remoteFolder) {
        localFolder.setExchangeChangeKey(remoteFolder.getChangeKey());
    }

    // ---- items ---------------------------------------------------------------------------------

    /**
     * The item's fields as EWS writes them: a note is an IPM.StickyNote Item with its name as
     * subject and its HTML as body; a task carries its dates, status, importance and reminder.
     */
    private static Requests.ItemFields fieldsOf(NBNotebookItem item) {
        Requests.ItemFields fields = new Requests.ItemFields();
        fields.f02_subject = item.getName();
        if (item instanceof NBTask) {
            NBTask task = (NBTask) item;
            // Importance is sent as the enum constant's name; a null importance sends no value.
            fields.f04_importance = task.getImportance() != null ? task.getImportance().name() : null;
            // The reminder time is sent only while the reminder is on, and ReminderIsSet is true
            // only when a time exists too: a reminder switched on with no due date gives
            // ReminderIsSet false and no ReminderDueBy.
            fields.f05_reminderDueBy = task.isReminder() ? task.getReminderDueDate() : null;
            fields.f06_reminderIsSet = task.isReminder() && task.getReminderDueDate() != null;
            // CompleteDate is sent only for Completed tasks. Every other TaskStatus value is
            // written as NotStarted on the line below, so no other status reaches the server.
            fields.f09_completeDate = task.getTaskStatus() == TaskStatus.Completed ? task.getCompleteDate() : null;
            fields.f10_dueDate = task.getDueDate();
            fields.f11_startDate = task.getStartDate();
            fields.f12_status = task.getTaskStatus() == TaskStatus.Completed ? "Completed" : "NotStarted";
        } else {
            // Notes get the sticky-note item class; the Task element chosen in createItemOnServer
            // marks tasks instead.
            fields.f01_itemClass = "IPM.StickyNote";
        }
        fields.setBody(bodyOf(item));
        return fields;
    }

    /**
     * A task's body, or a note's HTML; null when there is none.
     */
    private static String bodyOf(NBNotebookItem item) {
        // Folders and any other item type have no body and give null.
        if (item instanceof NBTask) {
            return ((NBTask) item).getBody();
        }
        NBNoteBody body = item instanceof NBNote ? ((NBNote) item).getBody() : null;
        return body != null ? body.getData() : null;
    }

    @Override
    public IServerId createItemOnServer(NBNotebookItem item, IServerId remoteFolderId) throws ServerException {
        // The item is created in the given server folder, as a Task element for tasks and a plain
        // Item otherwise. The returned wrapper carries the new id and its first change key, ready
        // for setServerId.
        Requests.ItemFields fields = fieldsOf(item);
        EWSResponse.ResponseMessage message = callChecked(new Requests.CreateItem(
                Requests.FolderRef.of(ewsId(remoteFolderId)), isTask(item) ? "Task" : "Item", fields));
        // A Success answer that names no item is still a failure and throws a plain
        // ServerException.
        if (message.items == null || message.items.isEmpty()) {
            throw new ServerException();
        }
        return new EwsIdWrapper(message.items.get(0).itemId);
    }

    /**
     * An item that is already gone counts as deleted.
     */
    @Override
    public void deleteItemOnServer(IServerId remoteItem) throws ServerException {
        // Not-found is swallowed, so deleting an item twice does not fail; auth, conflict and
        // other errors still propagate.
        try {
            callChecked(new Requests.DeleteItem(ewsId(remoteItem)));
        } catch (ServerNotFoundException e) {
            Timber.tag(TAG).i("item already deleted on the server");
        }
    }

    /**
     * Sends every field of the item, based on its stored change key: a server change since then
     * gives ServerConflictException. Returns the new change key.
     */
    @Override
    public String updateItemOnServer(NBNotebookItem item) throws ServerAuthException, ServerConflictException, ServerException {
        // Each property goes in its own ItemFields holding just that value. Subject, Body,
        // Importance, ReminderDueBy, DueDate and StartDate are passed null when they have no
        // value, ReminderIsSet and Status always get one, and CompleteDate gets a set call only
        // when present.
        boolean task = isTask(item);
        Requests.ItemFields all = fieldsOf(item);
        Requests.UpdateItem update = new Requests.UpdateItem(ewsId(item), task);
        Requests.ItemFields subject = new Requests.ItemFields();
        subject.f02_subject = all.f02_subject;
        update.set("item:Subject", all.f02_subject != null ? subject : null);
        Requests.ItemFields body = new Requests.ItemFields();
        body.setBody(bodyOf(item));
        // The body is taken again from the row, and a null body passes null for item:Body.
        update.set("item:Body", bodyOf(item) != null ? body : null);
        if (task) {
            Requests.ItemFields f;
            f = new Requests.ItemFields();
            f.f04_importance = all.f04_importance;
            update.set("item:Importance", all.f04_importance != null ? f : null);
            f = new Requests.ItemFields();
            f.f06_reminderIsSet = all.f06_reminderIsSet;
            // ReminderIsSet always goes, as false when the reminder is off or has no time, so
            // switching a reminder off is part of the update.
            update.set("item:ReminderIsSet", f);
            f = new Requests.ItemFields();
            f.f05_reminderDueBy = all.f05_reminderDueBy;
            update.set("item:ReminderDueBy", all.f05_reminderDueBy != null ? f : null);
            f = new Requests.ItemFields();
            f.f10_dueDate = all.f10_dueDate;
            update.set("task:DueDate", all.f10_dueDate != null ? f : null);
            f = new Requests.ItemFields();
            f.f11_startDate = all.f11_startDate;
            update.set("task:StartDate", all.f11_startDate != null ? f : null);
            f = new Requests.ItemFields();
            f.f12_status = all.f12_status;
            // Status always goes, either Completed or NotStarted.
            update.set("task:Status", f);
            // Unlike the other fields, CompleteDate gets no set call at all unless the task is
            // Completed and has a date.
            if (all.f09_completeDate != null) {
                f = new Requests.ItemFields();
                f.f09_completeDate = all.f09_completeDate;
                update.set("task:CompleteDate", f);
            }
        }
        EWSResponse.ResponseMessage message = callChecked(update);
        if (message.items == null || message.items.isEmpty()) {
            throw new ServerException();
        }
        // Only the new change key is returned; the row keeps its id.
        return message.items.get(0).itemId.f2_changeKey;
    }

    @Override
    public IServerItem getServerItem(NBNotebookItem item)
            throws ServerNetworkException, ServerNotFoundException, ServerAuthException {
        // Only the row's id is sent; the change key is left null.
        GetItemResponse response = call(new Requests.GetItem(new EWSId(item.getExternalId(), null)), GetItemResponse.class);
        if (!"Success".equals(response.getResponseClass()) || response.getId() == null) {
            // Only ErrorItemNotFound becomes not-found. Any other non-Success answer, or one
            // without an id, counts as a network error.
            if ("ErrorItemNotFound".equals(response.getResponseCode())) {
                throw new ServerNotFoundException();
            }
            throw new ServerNetworkException();
        }
        // The response object itself is the IServerItem, and it carries the task fields that
        // applyServerItemToLocal reads from a GetItemResponse.
        return response;
    }

    @Override
    public HierarchySyncStatus<IServerItem, IServerId> syncItemHierarchy(NBFolder folder) throws ServerException {
        // Asks for the folder's item changes since the items sync state stored on it; the folder
        // id goes without a change key.
        SyncFolderItemsResponse response = call(new Requests.SyncFolderItems(
                new EWSId(folder.getExternalId(), null), folder.getExtItemsSyncStatus()), SyncFolderItemsResponse.class);
        // Error codes map through failure, as in callChecked.
        if (!"Success".equals(response.getResponseClass())) {
            throw failure(response.getResponseCode());
        }
        HierarchySyncStatus<IServerItem, IServerId> status = new HierarchySyncStatus<>();
        // Any of the three lists may be missing from the answer; a missing one just leaves that
        // part empty.
        if (response.getCreateList() != null) {
            status.getCreates().addAll(response.getCreateList());
        }
        if (response.getUpdateList() != null) {
            status.getUpdates().addAll(response.getUpdateList());
        }
        if (response.getDeleteList() != null) {
            status.getDeletes().addAll(response.getDeleteList());
        }
        // The new state is handed back, not stored; applySyncState writes it. In EWS,
        // IncludesLastItemInRange false means more changes remain, so another round is needed.
        status.setSyncState(response.getSyncState());
        status.setIncludesLast(response.isIncludeLastItemInRange());
        return status;
    }

    @Override
    public boolean equalsItems(NBNotebookItem localItem, IServerItem serverItem) {
        // Only name/subject and body are compared, with null treated as empty; dates, status and
        // change keys are not compared. For example, a task whose due date alone changed still
        // compares equal.
        String localBody = bodyOf(localItem);
        return TextUtils.equals(nonNull(localItem.getName()), nonNull(serverItem.getSubject()))
                && TextUtils.equals(nonNull(localBody), nonNull(serverItem.getBody()));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Copies the server item's subject, body, creation date and change key onto the local row,
     * and for a task its importance, status, dates and reminder. Nothing is saved here.
     */
    @Override
    public void applyServerItemToLocal(NBNotebookItem localItem, IServerItem remoteItem) {
        localItem.setName(remoteItem.getSubject());
        // A missing server creation date keeps the local one.
        if (remoteItem.getDataCreate() != null) {
            localItem.setCreatedDate(remoteItem.getDataCreate());
        }
        localItem.setExchangeChangeKey(remoteItem.getChangeKey());
        if (localItem instanceof NBNote) {
            NBNote note = (NBNote) localItem;
            // A note without a body gets a new NBNoteBody before the server body is copied into
            // it.
            if (note.getBody() == null) {
                note.setBody(new NBNoteBody());
            }
            note.getBody().setData(remoteItem.getBody());
        } else if (localItem instanceof NBTask) {
            NBTask task = (NBTask) localItem;
            task.setBody(remoteItem.getBody());
            // Task fields are copied only from a full GetItemResponse; any other IServerItem
            // updates just the name, body, creation date and change key.
            if (remoteItem instanceof GetItemResponse) {
                GetItemResponse item = (GetItemResponse) remoteItem;
                task.setImportance(item.getImportance());
                // Any status other than Completed, null included, becomes NotStarted.
                task.setTaskStatus("Completed".equals(item.getStatus()) ? TaskStatus.Completed : TaskStatus.NotStarted);
                task.setDueDate(item.getDueDate());
                task.setStartDate(item.getStartDate());
                task.setCompleteDate(item.getCompleteDate());
                task.setReminder(item.isReminderSet());
                task.setReminderDueDate(item.getReminderDueDate());
            }
        }
    }

    @Override
    public NBNotebookItem getLocalItemFor(long notebookId, IServerId itemId, FolderClass folderClass) {
        // Linear scan: for each folder of the class in the notebook, every row is loaded by id and
        // its external id compared, so the cost grows with the notebook's whole size.
        String externalId = ewsId(itemId).f1_id;
        for (NBFolder folder : mFoldersRepository.getFolders(notebookId, folderClass)) {
            boolean tasks = folderClass == FolderClass.Task;
            // Each folder's id goes through resolveUniId before the query.
            Cursor cursor = tasks
                    ? mTasksRepository.getTasks(mFoldersRepository.resolveUniId(folder.getId()), null, null, true)
                    : mNotesRepository.getNotes(mFoldersRepository.resolveUniId(folder.getId()), null, null, true);
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no _id
                // column.
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    NBNotebookItem item = tasks ? mTasksRepository.getTaskById(id) : mNotesRepository.getNoteById(id);
                    // A null external id never matches, so a server id without an id string finds
                    // nothing.
                    if (item != null && externalId != null && externalId.equals(item.getExternalId())) {
                        return item;
                    }
                }
            } finally {
                // Closed in finally, which also covers the early return on a match.
                cursor.close();
            }
        }
        // Null when no row in any folder carries the id.
        return null;
    }

    // ---- folders -------------------------------------------------------------------------------

    @Override
    public IServerFolder getFolder(IServerId serverId, FolderClass folderClass)
            throws ServerNotFoundException, ServerAuthException, ServerNetworkException {
        // Only ErrorFolderNotFound becomes not-found; other failures, and a Success answer without
        // a folder, count as network errors.
        EWSResponse.ResponseMessage message = call(new Requests.GetFolder(
                Requests.FolderRef.of(ewsId(serverId)), false), EWSResponse.class).getMessage();
        if (message == null || !"Success".equals(message.responseClass) || message.folders == null || message.folders.isEmpty()) {
            if (message != null && "ErrorFolderNotFound".equals(message.responseCode)) {
                throw new ServerNotFoundException();
            }
            throw new ServerNetworkException();
        }
        return message.folders.get(0);
    }

    @Override
    public boolean isFolderExistsOnServer(NBFolder folder) throws ServerAuthException, ServerNetworkException {
        // Existence is probed by reading the folder: not-found gives false, while auth and network
        // failures propagate instead of giving an answer.
        try {
            getFolder(new EwsIdWrapper(ewsId(folder)), folder.getFolderClass());
            return true;
        } catch (ServerNotFoundException e) {
            return false;
        }
    }

    @Override
    public NBFolder getLocalParentFolder(IServerFolder folder, long accountId) {
        // The parent id is cast to EWSId, so getParentId must return one, or the cast fails.
        return getLocalFolder(new EwsIdWrapper((EWSId) folder.getParentId()), accountId);
    }

    @Override
    public NBFolder getLocalFolder(IServerId folderId, long accountId) {
        // A null server id, or one wrapping a null EWSId, gives null at once.
        String externalId = folderId != null && ewsId(folderId) != null ? ewsId(folderId).f1_id : null;
        if (externalId == null) {
            return null;
        }
        // Note folders are searched first, then task folders; the first folder whose external id
        // matches is returned.
        for (FolderClass folderClass : new FolderClass[]{FolderClass.StickyNote, FolderClass.Task}) {
            for (NBFolder folder : mFoldersRepository.getFolders(accountId, folderClass)) {
                if (externalId.equals(folder.getExternalId())) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Fills the lists with the folders created, changed and deleted under localFolder since its
     * stored hierarchy sync state, and returns the new state.
     */
    @Override
    public String syncFolderHierarchy(NBFolder localFolder, List<IServerFolder> folderCreates,
                                      List<IServerFolder> folderUpdates, List<IServerId> folderDeletes) throws ServerException {
        // Starts from the hierarchy sync state stored on the folder, and any EWS error throws
        // through callChecked. The three lists are only appended to, so whatever the caller
        // already put in them stays.
        EWSResponse.ResponseMessage message = callChecked(new Requests.SyncFolderHierarchy(
                Requests.FolderRef.of(new EWSId(localFolder.getExternalId(), null)), localFolder.getExtHierarchySyncStatus()));
        if (message.folderCreates != null) {
            for (EWSResponse.FolderChange change : message.folderCreates) {
                folderCreates.add(change.folder);
            }
        }
        if (message.folderUpdates != null) {
            for (EWSResponse.FolderChange change : message.folderUpdates) {
                folderUpdates.add(change.folder);
            }
        }
        if (message.folderDeletes != null) {
            for (EWSResponse.FolderDelete delete : message.folderDeletes) {
                folderDeletes.add(new EwsIdWrapper(delete.folderId));
            }
        }
        // The new state is returned, not stored on the folder.
        return message.syncState;
    }

    @Override
    public IServerId createFolder(NBFolder localFolder, IServerId parentServerId)
            throws ServerException, InterruptedException, ServerAuthException {
        // Task folders are created as IPF.Task and all others as IPF.StickyNote, under the given
        // parent.
        boolean tasks = isTask(localFolder);
        Requests.FolderFields fields = new Requests.FolderFields();
        fields.f1_folderClass = tasks ? "IPF.Task" : "IPF.StickyNote";
        fields.f2_displayName = localFolder.getName();
        EWSResponse.ResponseMessage message = callChecked(new Requests.CreateFolder(
                Requests.FolderRef.of(ewsId(parentServerId)), fields, tasks));
        if (message.folders == null || message.folders.isEmpty()) {
            throw new ServerException();
        }
        // The id, with its change key, comes from the first returned folder.
        return new EwsIdWrapper(message.folders.get(0).getId());
    }

    /**
     * Renames the folder on the server. With selfCheck the server folder is read first, and a
     * folder that already has the local name is left as it is.
     */
    @Override
    public IServerId updateFolder(NBFolder localFolder, boolean selfCheck)
            throws ServerException, InterruptedException, ServerAuthException {
        if (selfCheck) {
            IServerFolder remote = getFolder(new EwsIdWrapper(ewsId(localFolder)), localFolder.getFolderClass());
            if (TextUtils.equals(remote.getName(), localFolder.getName())) {
                // The server's id is returned as it is, so the caller gets its current change key
                // without a write.
                return new EwsIdWrapper((EWSId) remote.getId());
            }
        }
        // The name is the only value passed; the slot that updateFolderPermissions fills with
        // permissions stays null here.
        EWSResponse.ResponseMessage message = callChecked(new Requests.UpdateFolder(
                ewsId(localFolder), isTask(localFolder), localFolder.getName(), null, null));
        if (message.folders == null || message.folders.isEmpty()) {
            throw new ServerException();
        }
        return new EwsIdWrapper(message.folders.get(0).getId());
    }

    @Override
    public void deleteFolder(IServerId folderId)
            throws InterruptedException, ServerAuthException, ServerNotFoundException, ServerNetworkException {
        // Auth, not-found and network errors pass through unchanged; any other EWS error, such as
        // a conflict, is reported as a network error.
        try {
            callChecked(new Requests.DeleteFolder(ewsId(folderId)));
        } catch (ServerAuthException | ServerNotFoundException | ServerNetworkException e) {
            throw e;
        } catch (ServerException e) {
            throw new ServerNetworkException();
        }
    }

    @Override
    public void deleteLocalFolder(long accountId, IServerId folderId) {
        // Does nothing when no local folder has that server id.
        NBFolder folder = getLocalFolder(folderId, accountId);
        if (folder != null) {
            mFoldersRepository.deleteFolder(folder.getId());
        }
    }

    @Override
    public void applySyncState(NBFolder localFolder, String syncState) {
        // Sets the items sync state and saves the folder right away.
        localFolder.setExchangeItemsSyncStatus(syncState);
        mFoldersRepository.updateFolder(localFolder);
    }

    // ---- permissions ---------------------------------------------------------------------------

    /**
     * The people the folder is shared with: the permission entries that name an SMTP address.
     */
    @Override
    public List<FolderPermissions> getFolderPermissions(NBFolder folder) throws ServerException {
        // The same GetFolder request as in getFolder, but with true, and the answer is read as
        // GetFolderPermissionsResponse.
        GetFolderPermissionsResponse response = call(new Requests.GetFolder(
                Requests.FolderRef.of(ewsId(folder)), true), GetFolderPermissionsResponse.class);
        List<Permission> permissions = response.getPermissionsForFirst();
        // A missing permission list is reported as not-found, whatever the cause.
        if (permissions == null) {
            throw new ServerNotFoundException();
        }
        List<FolderPermissions> result = new ArrayList<>();
        for (Permission p : permissions) {
            UserId user = p.getUserId();
            // Entries without an SMTP address are skipped, and the display name falls back to the
            // address.
            if (user != null && user.getPrimarySmtpAddress() != null) {
                String name = user.getDisplayName() != null ? user.getDisplayName() : user.getPrimarySmtpAddress();
                result.add(new FolderPermissions(name, user.getPrimarySmtpAddress()));
            }
        }
        return result;
    }

    /**
     * Replaces the folder's permission set: the kept recipients become editors, everyone else
     * (Default and Anonymous) gets none.
     */
    @Override
    public boolean updateFolderPermissions(Collection<EmailIdentifiable> keptRecipients, NBFolder localFolder) throws ServerException {
        // The list is built from scratch, so an empty collection leaves only the Default and
        // Anonymous entries, both with None.
        List<Permission> permissions = new ArrayList<>();
        permissions.add(new Permission(UserId.getDistinguishedUser("Default"), "None"));
        permissions.add(new Permission(UserId.getDistinguishedUser("Anonymous"), "None"));
        for (EmailIdentifiable recipient : keptRecipients) {
            // A recipient listed twice gives two Editor entries.
            permissions.add(new Permission(UserId.getSmtpUser(recipient.getUserEmail()), "Editor"));
        }
        // The name and middle argument are null, so only the permissions change. Errors throw, so
        // true means success.
        callChecked(new Requests.UpdateFolder(ewsId(localFolder), isTask(localFolder), null, null, permissions));
        return true;
    }

    // ---- attachments ---------------------------------------------------------------------------

    @Override
    public List<IAttachment> getAttachmentsForItem(IServerItem serverItem) {
        // Only a full GetItemResponse carries attachments; any other IServerItem gives an empty
        // list, never null.
        List<IAttachment> result = new ArrayList<>();
        if (serverItem instanceof GetItemResponse && ((GetItemResponse) serverItem).getAttachments() != null) {
            result.addAll(((GetItemResponse) serverItem).getAttachments());
        }
        return result;
    }

    /**
     * Streams the file into a new attachment of the item; the attachment takes the server's id.
     * Returns the item's new change key, or null when the server refused.
     */
    @Override
    public String createAttachment(NBNotebookItem notebookItem, FileRef file, NBAttachment attachment)
            throws FileNotFoundException, ServerAuthException {
        // A missing local file fails before any request is made.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        // The request carries the placeholder instead of the content; makeFilePushRequest gets
        // both the file and the placeholder to put the file in its place.
        Requests.CreateAttachment request = new Requests.CreateAttachment(ewsId(notebookItem),
                attachment.getName(), attachment.getType(), attachment.getInternalId(), FILE_CONTENT_PATTERN);
        try {
            Response<?> response = makeFilePushRequest(request, EWSResponse.class, file, FILE_CONTENT_PATTERN);
            // Each refusal (failed transfer, non-success answer, no attachment in the answer)
            // gives null rather than an exception, as does a VolleyError; only an auth failure
            // throws.
            EWSResponse result = response.isSuccess() ? (EWSResponse) response.result : null;
            if (result == null || !result.isSuccess() || result.getMessage().attachments == null
                    || result.getMessage().attachments.isEmpty()) {
                return null;
            }
            EWSResponse.AttachmentId id = result.getMessage().attachments.get(0).attachmentId;
            // The server's attachment id is set on the NBAttachment in memory; the change key
            // returned is the parent item's, which EWS changes when an attachment is added.
            attachment.setExternalId(id.id);
            return id.rootItemChangeKey;
        } catch (EWSAuthFailure e) {
            throw new ServerAuthException();
        } catch (VolleyError e) {
            Timber.tag(TAG).e(e);
            return null;
        }
    }

    /**
     * Returns the item's new change key, or null when the server refused.
     */
    @Override
    public String deleteAttachment(IAttachment attachment) throws ServerAuthException {
        try {
            // Any EWS error except auth, not-found included, gives null.
            EWSResponse.ResponseMessage message = callChecked(new Requests.DeleteAttachment(attachment.getAttachmentId()));
            // The parent item's new change key comes from the root item id in the answer, or null
            // if the answer has none.
            return message.rootItemId != null ? message.rootItemId.rootItemChangeKey : null;
        } catch (ServerAuthException e) {
            throw e;
        } catch (ServerException e) {
            return null;
        }
    }

    /**
     * Streams the attachment's content into the file and its name, type and content id into
     * attachment. False when the server had no such attachment or the transfer failed.
     */
    @Override
    public boolean getAttachment(FileEwsAttachment attachment, FileRef file, IAttachment serverAttachment)
            throws ServerAuthException {
        AttachmentHandler handler = null;
        InputStream in = null;
        try {
            // The answer is read as a raw stream, and the SAX handler writes the content into file
            // while parsing.
            NetworkResponse response = makeISRequest(new Requests.GetAttachment(attachment.attachmentId));
            in = ((ISNetworkResponse) response).data;
            // The handler fills these from the answer; a name tells that an attachment came.
            attachment.name = null;
            attachment.contentType = null;
            attachment.contentId = null;
            attachment.contentLocation = null;
            handler = new AttachmentHandler(getMFileSystemRepository(), attachment, file);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // EWS answers are namespaced XML, so the factory is made namespace-aware for the
            // handler.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(in, handler);
            return attachment.name != null;
        } catch (EWSAuthFailure e) {
            throw new ServerAuthException();
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "getAttachment");
            return false;
        } finally {
            // The handler is closed first, then the stream, each only if it was made; a failing
            // stream close is logged, not thrown.
            if (handler != null) {
                handler.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    Timber.tag(TAG).e(e);
                }
            }
        }
    }

    // ---- contacts ------------------------------------------------------------------------------

    @Override
    public List<EwsContact> searchContacts(String name) throws ServerNetworkException {
        ResolveNamesResponse response;
        try {
            response = call(new ResolveNames(name), ResolveNamesResponse.class);
        } catch (ServerAuthException e) {
            throw new ServerNetworkException();
        }
        List<EwsContact> result = new ArrayList<>();
        // The mailbox and contact at the same index describe one result; entries without an e-mail
        // address are skipped.
        for (int i = 0; i < response.mailboxSize(); i++) {
            ResolveNamesResponse.Mailbox mailbox = response.mailboxGet(i);
            ResolveNamesResponse.Contact contact = response.contactGet(i);
            if (mailbox == null || mailbox.f1EmailAddress == null) {
                continue;
            }
            // The display name is the contact's display name, else the mailbox name, else the
            // address; a mailbox with only an address shows the address.
            String display = contact != null && contact.f1DisplayName != null ? contact.f1DisplayName
                    : mailbox.f1Name != null ? mailbox.f1Name : mailbox.f1EmailAddress;
            result.add(new EwsContact(display, mailbox.f1EmailAddress));
        }
        return result;
    }

    @Override
    public boolean createContact(ICreateContactModel model) throws Exception {
        // The contact goes into the distinguished contacts folder, not into the notebook's
        // folders, and each model value is copied as given.
        Requests.ItemFields fields = new Requests.ItemFields();
        fields.f07_displayName = model.getDisplayName();
        fields.f07a_givenName = model.getGivenName();
        fields.f07b_companyName = model.getCompanyName();
        fields.setEmail(model.getEmail());
        fields.setAddress(model.getStreet(), model.getPostalCode());
        fields.addPhone("BusinessPhone", model.getBusinessPhone());
        fields.addPhone("HomePhone", model.getHomePhone());
        fields.addPhone("MobilePhone", model.getMobilePhone());
        fields.addPhone("BusinessFax", model.getBusinessFax());
        fields.f08c_businessHomePage = model.getBusinessHomePage();
        fields.f08d_department = model.getDepartment();
        fields.f08e_jobTitle = model.getJobTitle();
        fields.f08f_surname = model.getSurname();
        fields.setNotes(model.getNotes());
        // Errors throw from callChecked, so true means Success.
        callChecked(new Requests.CreateItem(Requests.FolderRef.distinguished("contacts"), "Contact", fields));
        return true;
    }
}
