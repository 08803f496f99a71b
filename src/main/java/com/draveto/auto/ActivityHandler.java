package com.draveto.auto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its target (an activity or fragment) weakly, so pending
 * messages do not keep a closed screen alive. Messages that arrive after the target is gone are
 * dropped.
 */
public abstract class ActivityHandler<T> extends Handler {
    private final WeakReference<T> targetRef;

    public ActivityHandler(T target) {
        // Bound to the main looper, so handleTargetMessage always runs on the UI thread, whichever
        // thread created the handler.
        super(Looper.getMainLooper());
        this.targetRef = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        // Null once the target has been collected; the message is then dropped without any call.
        T target = targetRef.get();
        if (target != null) {
            handleTargetMessage(target, msg);
        }
    }

    protected abstract void handleTargetMessage(T target, Message msg);
}
