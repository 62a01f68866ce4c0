package com.lemon.faceu.sdk.task;

/**
 * The queue a task runs on: tasks of one type run one after another, in order.
 */
public enum TaskType {
    /** Loading and applying filters. */
    LOAD_FILTER,
    /** Any other background work. */
    BACKGROUND
}
