package com.google.android.task;

/**
 * <p>Indicates the current status of the task.</p>
 */
public enum Status {
    /**
     * <p>Indicates that the task has not been executed yet.</p>
     */
    PENDING,
    /**
     * <p>Indicates that the task is running.</p>
     */
    RUNNING,
    /**
     * <p>Indicates that the task has finished.</p>
     */
    FINISHED,
}
