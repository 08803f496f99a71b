/*
 * Callback told when a task starts and when it finishes with a TaskResult and extras.
 */
package com.draveto.auto.util;

import com.draveto.auto.main.data.model.TaskResult;

/**
 * 任务开始和完成时的回调
 */
public interface ResponseCallback extends TaskListener2<Object> {
    void onTaskStarted();
    void onTaskDone(TaskResult taskResult, Object extras);
}
