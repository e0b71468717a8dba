package com.lormevio.notate.model;

/**
 * Task progress; stored by ordinal in task_task_status.
 */
public enum TaskStatus {
    NotStarted,
    Completed
}
