package com.draveto.auto;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities in start order. BaseActivity adds each activity in onCreate and
 * removes it in onDestroy, so the last entry is the one on top.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        // Null when the stack is empty; otherwise the most recently added activity that is still
        // open.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes the top activity. */
    public synchronized void finishCurrent() {
        Activity top = getTopActivity();
        if (top != null) {
            activities.remove(top);
            top.finish();
        }
    }

    /** Back from the top activity: it is finished, and the one below it shows again. */
    public void handleBack() {
        finishCurrent();
    }

    public synchronized void finishActivity(Class<?> cls) {
        // Iterates over a copy because matching entries are removed inside the loop; removing from
        // the live list while iterating it would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    public synchronized void finishAllExcept(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    public synchronized void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared after finishing. Each activity's later onDestroy still calls remove, which then
        // finds nothing.
        activities.clear();
    }

    /** Empties the stack, finishing every activity on it (used before a forced re-login). */
    public void clear() {
        finishAll();
    }

    /** Finishes every activity and ends the process. */
    public void exitApp() {
        finishAll();
        // Kills the process right after the finish() calls, so those activities may never reach
        // onDestroy.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
