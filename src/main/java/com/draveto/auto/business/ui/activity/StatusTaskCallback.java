/*
 * One instance is created per payment-status check. All instances share the same remaining array,
 * so they count down a single total. Each result is posted as a StatusUpdateRunnable.
 */
package com.draveto.auto.business.ui.activity;

import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.main.data.model.TaskResult;

import app.callback.ConfirmCallback;

class StatusTaskCallback extends ConfirmCallback {
    final CollectOrderDetailsActivity activity;
    final PayItem item;
    // Pending status checks; a reload is scheduled when it reaches zero.
    final int[] remaining;

    StatusTaskCallback(CollectOrderDetailsActivity activity,
                       PayItem item,
                       int[] remaining) {
        this.activity = activity;
        this.item = item;
        this.remaining = remaining;
    }

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onResult(TaskResult taskResult, Object... result) {
        // Decrementing the shared count happens inside the posted runnables, one at a time on the
        // handler's thread, and not in this callback.
        CollectOrderDetailsActivity.getHandler(activity)
                .post(new StatusUpdateRunnable(this, taskResult));
    }
}
