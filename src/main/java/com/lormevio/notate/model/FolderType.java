package com.lormevio.notate.model;

/**
 * The kinds of list a folder screen can show. Ordinals are persisted (alarms, list ids), so new
 * constants go at the end.
 */
public enum FolderType {
    NOTES_ALL,
    NOTES_UNFILED,
    NOTES_FAVOURITES,
    NOTES_RECENT,
    NOTES_TRASH,
    TASKS_ALL,
    TASK_UNFILED,
    TASK_FLAGGED,
    TASK_THIS_WEEK,
    TASK_RECENT,
    TASK_TODAY,
    TASK_TOMORROW,
    TASK_UPCOMING_WEEK,
    TASK_COMPLETED,
    TASK_TRASH,
    SERVER_FOLDER,
    SMART_FOLDER
}
