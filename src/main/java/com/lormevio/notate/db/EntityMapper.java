/*
 * Converts stored entity rows (notebooks, folders, smart folders, attachments, previews, notes and
 * tasks) and flagged e-mails into the NB model objects. Stored enums are ordinals, looked up by
 * index in values(). fillItem copies the columns that folders, notes and tasks share, and their
 * created and modified dates stay as ISO text, while preview and task dates are parsed to Date
 * through parseDate. toNote builds a note from its row together with its body, preview and
 * attachment rows, reusing toPreview and toAttachment.
 */
package com.lormevio.notate.db;

import com.lormevio.notate.data.storage.db.model.Attachment;
import com.lormevio.notate.data.storage.db.model.Folder;
import com.lormevio.notate.data.storage.db.model.Note;
import com.lormevio.notate.data.storage.db.model.NoteBody;
import com.lormevio.notate.data.storage.db.model.NotePreview;
import com.lormevio.notate.data.storage.db.model.Notebook;
import com.lormevio.notate.data.storage.db.model.SmartFolder;
import com.lormevio.notate.data.storage.db.model.Task;
import com.lormevio.notate.model.ExchangeSyncStatus;
import com.lormevio.notate.model.FlaggedEmail;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.ISO8601;
import com.lormevio.notate.model.Importance;
import com.lormevio.notate.model.NBAttachment;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.NBNote;
import com.lormevio.notate.model.NBNoteBody;
import com.lormevio.notate.model.NBNotePreview;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.NBNotebookItem;
import com.lormevio.notate.model.NBSmartFolder;
import com.lormevio.notate.model.NBTask;
import com.lormevio.notate.model.SharedStatus;
import com.lormevio.notate.model.SyncStatus;
import com.lormevio.notate.model.TaskStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Turns database rows into the model objects the app works with. Each method gives null for a
 * null row, so a missing id reads as null in Java and Kotlin callers alike.
 */
final class EntityMapper {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private EntityMapper() {
    }

    /**
     * Returns null both for a missing value and for text that ISO8601 cannot parse, so a malformed
     * stored date reads as unset and does not fail the whole row.
     */
    static Date parseDate(String iso) {
        if (iso == null) {
            return null;
        }
        try {
            return ISO8601.toCalendar(iso).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static SyncStatus syncStatus(Integer ordinal) {
        // The column holds the SyncStatus ordinal. A number outside the enum throws
        // ArrayIndexOutOfBoundsException, and reordering SyncStatus changes what the stored
        // numbers mean.
        return ordinal == null ? null : SyncStatus.values()[ordinal];
    }

    /**
     * Folders pass false for inTrash and null for both internalId and customJson. Notes and tasks
     * pass their own row values.
     */
    private static void fillItem(NBNotebookItem item, String name, String created, String modified,
                                 String externalId, String changeKey, boolean justCreated,
                                 Integer syncStatus, Integer syncStatusBeforeLock, boolean inTrash,
                                 Long cloudSyncId, String cloudSyncChangeKey, String internalId,
                                 String customJson) {
        item.setName(name);
        // The dates are handed over as the stored ISO text, without parsing.
        item.setCreatedDate(created);
        item.setLastModifiedDate(modified);
        item.setExchangeId(externalId);
        item.setExchangeChangeKey(changeKey);
        item.setJustCreated(justCreated);
        // NBFolder.setSyncStatus switches on the value, so null is left unset.
        if (syncStatus != null) {
            item.setSyncStatus(syncStatus(syncStatus));
        }
        // Unlike the current status, a null pre-lock status is passed on as null.
        item.setSyncStatusBeforeLock(syncStatus(syncStatusBeforeLock));
        item.setInTrash(inTrash);
        // The Long is narrowed to int. A null id leaves the item's default untouched.
        if (cloudSyncId != null) {
            item.setCloudSyncId(cloudSyncId.intValue());
        }
        item.setCloudSyncChangeKey(cloudSyncChangeKey);
        item.setInternalId(internalId);
        // Malformed JSON sets the custom JSON to null and does not fail the row, while a null
        // column leaves the item's existing value untouched.
        if (customJson != null) {
            try {
                item.setCustomJson(new JSONObject(customJson));
            } catch (JSONException e) {
                item.setCustomJson(null);
            }
        }
    }

    static NBNotebook toNotebook(Notebook row) {
        if (row == null) {
            return null;
        }
        NBNotebook notebook = new NBNotebook(row.getId(), row.getName());
        notebook.setExternalPassword(row.getExternalPassword());
        notebook.setExternalUrl(row.getExternalUrl());
        notebook.setExternalUser(row.getExternalUser());
        notebook.setExternalEmail(row.getExternalEmail());
        notebook.setCreatedDate(row.getCreatedDate());
        notebook.setLastModificationDate(row.getLastModifiedDate());
        notebook.setType(row.getType());
        notebook.setServerVersion(row.getServerVersion());
        // The notebook keeps one sync status per folder class: the notes status goes under
        // StickyNote and the tasks status under Task, both read as ExchangeSyncStatus ordinals.
        notebook.setSyncStatus(ExchangeSyncStatus.values()[row.getSyncStatus()], com.lormevio.notate.model.FolderClass.StickyNote);
        notebook.setSyncStatus(ExchangeSyncStatus.values()[row.getTasksSyncStatus()], com.lormevio.notate.model.FolderClass.Task);
        return notebook;
    }

    static NBFolder toFolder(Folder row) {
        if (row == null) {
            return null;
        }
        NBFolder folder = new NBFolder(row.getId());
        fillItem(folder, row.getName(), row.getCreatedDate(), row.getLastModifiedDate(), row.getExternalId(),
                row.getExternalChangeKey(), row.getJustCreated(), row.getSyncStatus(), row.getSyncStatusBeforeLock(),
                false, row.getCloudSyncId(), row.getCloudSyncChangeKey(), null, null);
        // A folder with no parent gets 0. The same null-to-0 rule applies to the note and folder
        // ids further down.
        folder.setParentFolderId(row.getParentFolderId() == null ? 0 : row.getParentFolderId());
        folder.setNotebookId(row.getNotebookId());
        folder.setExchangeHierarchySyncStatus(row.getExternalHierarchySyncStatus());
        folder.setExchangeItemsSyncStatus(row.getExternalItemsSyncStatus());
        folder.setUserCallUpdate(row.isUserCallUpdate());
        // The shared column holds a SharedStatus ordinal, the same numbers the sharing filters in
        // SmartFolderQuery compare against.
        folder.setSharedStatus(SharedStatus.values()[row.getShared()]);
        folder.setShareAccepted(row.getShareAccepted());
        folder.setFolderClass(row.getFolderClass());
        return folder;
    }

    static NBSmartFolder toSmartFolder(SmartFolder row) {
        if (row == null) {
            return null;
        }
        // Every filter is copied as stored. None is interpreted here; smartNotes and smartTasks in
        // SmartFolderQuery turn them into SQL.
        NBSmartFolder folder = new NBSmartFolder(row.getId());
        folder.setName(row.getName());
        folder.setSortCriteria(row.getSortCriteria());
        folder.setSortDirection(row.getSortDirection());
        folder.setFolderClass(row.getFolderClass());
        folder.setFilterText(row.getFilterText());
        folder.setFilterAudio(row.getFilterAudio());
        folder.setFilterImage(row.getFilterImage());
        folder.setFilterVideo(row.getFilterVideo());
        folder.setFilterDocument(row.getFilterDocument());
        folder.setFilterPdfDocument(row.getFilterPdfDocument());
        folder.setFilterFav(row.getFilterFavorites());
        folder.setFilterSharedByMe(row.getFilterSharedByMe());
        folder.setFilterSharedWithMe(row.getFilterSharedWithMe());
        folder.setFilterDate(row.getFilterDate());
        folder.setFilterDateRange(row.getFilterDateRange());
        folder.setFilterCompleted(row.getFilterCompleted());
        folder.setFilterIncompleted(row.getFilterIncompleted());
        folder.setFilterHighPriority(row.getFilterHighPriority());
        folder.setFilterNormalPriority(row.getFilterNormalPriority());
        folder.setFilterLowPriority(row.getFilterLowPriority());
        folder.setFilterWithReminder(row.getFilterWithReminder());
        folder.setFilterWithoutReminder(row.getFilterWithoutReminder());
        folder.setFilterFolderId(row.getFilterFolderId());
        return folder;
    }

    static NBAttachment toAttachment(Attachment row) {
        if (row == null) {
            return null;
        }
        NBAttachment attachment = new NBAttachment(row.getId());
        attachment.setInternalId(row.getInternalId());
        attachment.setExternalId(row.getExternalId());
        attachment.setName(row.getName());
        attachment.setDescription(row.getDescription());
        attachment.setLocation(row.getLocation());
        attachment.setType(row.getType());
        attachment.setNoteId(row.getNoteId() == null ? 0 : row.getNoteId());
        return attachment;
    }

    static NBNotePreview toPreview(NotePreview row) {
        if (row == null) {
            return null;
        }
        NBNotePreview preview = new NBNotePreview(row.getId());
        preview.setPreviewPath(row.getPath());
        // Unlike the item dates, the preview date becomes a Date, and an unparsable value becomes
        // null.
        preview.setCreatedDate(parseDate(row.getCreatedDate()));
        preview.setNoteId(row.getNoteId() == null ? 0 : row.getNoteId());
        return preview;
    }

    static NBNote toNote(Note row, NoteBody bodyRow, NotePreview previewRow, List<Attachment> attachmentRows) {
        if (row == null) {
            return null;
        }
        NBNote note = new NBNote(row.getId());
        fillItem(note, row.getName(), row.getCreatedDate(), row.getLastModifiedDate(), row.getExternalId(),
                row.getExternalChangeKey(), row.getJustCreated(), row.getSyncStatus(), row.getSyncStatusBeforeLock(),
                row.getInTrash(), row.getCloudSyncId(), row.getCloudSyncChangeKey(), row.getInternalId(), row.getCustomJson());
        note.setFolderId(row.getFolderId() == null ? 0 : row.getFolderId());
        // A null favourite column counts as not a favourite.
        note.setFavorite(Boolean.TRUE.equals(row.isFavorite()));
        note.setLocationLat(row.getLocationLat());
        note.setLocationLon(row.getLocationLon());
        note.setLocationName(row.getLocationName());
        note.setOwn(row.isOwn());
        note.setPrevExtFolderId(row.getPrevExtFolderId());
        // The note always receives a body object, left empty when there is no body row.
        NBNoteBody body = new NBNoteBody();
        if (bodyRow != null) {
            // The stored bytes are decoded as UTF-8, and a null blob stays null.
            body.setData(bodyRow.getData() == null ? null : new String(bodyRow.getData(), StandardCharsets.UTF_8));
            body.setPlainText(bodyRow.getPlainText());
            body.setType(bodyRow.getType());
            body.setDescriptions(bodyRow.getDescriptions());
        }
        note.setBody(body);
        // With no preview row, toPreview gives null and the note has no preview.
        note.setPreview(toPreview(previewRow));
        List<NBAttachment> attachments = new ArrayList<>();
        // attachmentRows must not be null; an empty list gives no attachments. The rows keep their
        // given order.
        for (Attachment a : attachmentRows) {
            attachments.add(toAttachment(a));
        }
        note.setAttachments(attachments);
        return note;
    }

    static NBTask toTask(Task row) {
        if (row == null) {
            return null;
        }
        NBTask task = new NBTask(row.getId());
        fillItem(task, row.getName(), row.getCreatedDate(), row.getLastModifiedDate(), row.getExternalId(),
                row.getExternalChangeKey(), row.getJustCreated(), row.getSyncStatus(), row.getSyncStatusBeforeLock(),
                row.getInTrash(), row.getCloudSyncId(), row.getCloudSyncChangeKey(), row.getInternalId(), row.getCustomJson());
        task.setFolderId(row.getFolderId() == null ? 0 : row.getFolderId());
        task.setBody(row.getBody());
        task.setPlainText(row.getPlainText());
        // Importance and status are read as ordinals, the same numbers smartTasks compares
        // task_importance and task_task_status with.
        task.setImportance(Importance.values()[row.getImportance()]);
        task.setTaskStatus(TaskStatus.values()[row.getTaskStatus()]);
        // The due, start, completion and reminder dates are parsed, and an unparsable value
        // becomes null just like a missing one.
        task.setDueDate(parseDate(row.getDueDate()));
        task.setStartDate(parseDate(row.getStartDate()));
        task.setCompleteDate(parseDate(row.getCompleteDate()));
        task.setReminder(row.isReminderSet());
        task.setReminderDueDate(parseDate(row.getReminderDueDate()));
        task.setOwn(row.isOwn());
        task.setOrderId(row.getOrderId());
        task.setPrevExtFolderId(row.getPrevExtFolderId());
        return task;
    }

    /** A flagged e-mail as the task lists and the task editor show it. */
    static NBTask toTask(FlaggedEmail email) {
        if (email == null) {
            return null;
        }
        NBTask task = new NBTask(email.getId().getValue());
        task.setName(email.getName());
        // fillItem is not used here, so only these dates are set and the sync, trash and id fields
        // keep NBTask's defaults.
        task.setCreatedDate(email.getTimestamp().getCreatedAt());
        task.setLastModifiedDate(email.getTimestamp().getModifiedAt());
        task.setBody(email.getBody().getHtml());
        task.setPlainText(email.getBody().getPlain());
        task.setImportance(email.getImportance());
        task.setTaskStatus(email.getTaskStatus());
        task.setDueDate(email.getFlaggedEmailDueDate());
        task.setStartDate(email.getFlaggedEmailStartDate());
        task.setCompleteDate(email.getFlaggedEmailCompleteDate());
        task.setReminder(email.getHasReminderDueDate());
        task.setReminderDueDate(email.getReminderDueDate());
        // Only this overload sets a folder class. Tasks built from rows keep NBTask's default.
        task.setFolderClass(FolderClass.FlaggedEmail);
        return task;
    }
}
