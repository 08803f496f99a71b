package com.draveto.auto.util;

import com.draveto.auto.main.data.model.TaskResult;

/**
 * Callback of a request: onTaskStarted before it is sent, onTaskDone with the parsed envelope and
 * the payload (the raw result JSON on the HttpManager path).
 */
public interface TaskListener2<T> {

    /**
     * Runs before the request is sent, ahead of onTaskDone.
     */
    void onTaskStarted();

    void onTaskDone(TaskResult result, T data);
}
