package com.draveto.auto.util;

/**
 * Callback of a background job or a user prompt: onStarted when it begins, onProgress for an
 * intermediate (or refusal) notice, onResult with the results. Each step is optional.
 */
public abstract class TaskListener<T> {

    public void onStarted() {
    }

    public void onProgress(Object progress) {
    }

    /**
     * Covers the generic varargs; subclasses override only the steps they need.
     */
    @SuppressWarnings("unchecked")
    public void onResult(T... results) {
    }
}
