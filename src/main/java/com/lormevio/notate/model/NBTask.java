/*
 * Carries one task's stored fields as mutable properties on top of NBNotebookItem, from which it
 * takes the row id and the sync status pair. A new task starts with Normal importance, NotStarted
 * status, owned, and of folder class Task. Like NBNote it needs no update after creation, but
 * unlike a note it takes no attachments. unlock restores the status saved at lock time and clears
 * the saved copy, so the task can be locked again later.
 */
package com.lormevio.notate.model;

import java.util.Date;

/**
 * A task in a folder: its text, priority, status, dates and reminder.
 */
@Deprecated
public class NBTask extends NBNotebookItem {

    private long folderId;
    private String body;
    private String plainText;
    /**
     * Importance.fromString also falls back to Normal, so a new task and an unreadable Exchange
     * value end up with the same priority.
     */
    private Importance importance = Importance.Normal;
    private TaskStatus taskStatus = TaskStatus.NotStarted;
    private Date dueDate;
    private Date startDate;
    private Date completeDate;
    private boolean reminder;
    private Date reminderDueDate;
    private boolean own = true;
    /**
     * Boxed, so it may be null when no position is set.
     */
    private Long orderId;
    private String prevExtFolderId;
    private FolderClass folderClass = FolderClass.Task;

    public NBTask() {
    }

    public NBTask(long id) {
        super(id);
    }

    @Override
    public boolean needUpdateAfterCreate() {
        return false;
    }

    @Override
    public boolean supportAttachments() {
        // Tasks carry no attachments, while NBNote returns true here.
        return false;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPlainText() {
        return plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public Importance getImportance() {
        return importance;
    }

    public void setImportance(Importance importance) {
        this.importance = importance;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(Date completeDate) {
        this.completeDate = completeDate;
    }

    public boolean isReminder() {
        return reminder;
    }

    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }

    public Date getReminderDueDate() {
        return reminderDueDate;
    }

    public void setReminderDueDate(Date reminderDueDate) {
        this.reminderDueDate = reminderDueDate;
    }

    /** False for a task in a folder shared with the user by someone else. */
    public boolean isOwn() {
        return own;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getPrevExtFolderId() {
        return prevExtFolderId;
    }

    public void setPrevExtFolderId(String prevExtFolderId) {
        this.prevExtFolderId = prevExtFolderId;
    }

    /**
     * Gives the task back the sync status it had before the sync engine locked it, as the engine
     * does when it unlocks an item.
     */
    public void unlock() {
        // A null saved status means the task is not locked or was already unlocked; then nothing
        // changes, so a second call leaves the current status as it is.
        if (getSyncStatusBeforeLock() != null) {
            setSyncStatus(getSyncStatusBeforeLock());
            // Clearing the saved copy marks the task unlocked; without it a later unlock would put
            // this old status back over any newer one.
            setSyncStatusBeforeLock(null);
        }
    }

    /** Task, or FlaggedEmail for a flagged e-mail shown among the tasks. */
    public FolderClass getFolderClass() {
        return folderClass;
    }

    public void setFolderClass(FolderClass folderClass) {
        this.folderClass = folderClass;
    }
}
