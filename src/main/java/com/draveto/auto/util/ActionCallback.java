package com.draveto.auto.util;

/**
 * Called when the user has confirmed an action (or no confirmation was needed).
 */
public interface ActionCallback {
    /**
     * What args holds is up to the caller, and it may be empty.
     */
    void onResult(Object... args);
}
