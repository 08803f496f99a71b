/*
 * Receives the result of a payment task. onResult clears the activity's pending payment task and
 * posts a PayResultRunnable to the activity's handler, so the dialogs are shown from that
 * handler's thread.
 */
package com.draveto.auto.business.ui.activity;

import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.main.data.model.TaskResult;

import app.callback.ConfirmCallback;
import app.ui.widget.LoadingDialog;

class PayTaskCallback extends ConfirmCallback {
    final CollectOrderDetailsActivity activity;
    final PayItem item;
    final LoadingDialog loadingDialog;

    PayTaskCallback(CollectOrderDetailsActivity activity,
                    PayItem item,
                    LoadingDialog loadingDialog) {
        this.activity = activity;
        this.item = item;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onResult(TaskResult taskResult, Object... result) {
        // The first result value must be a non-null Long; anything else fails the cast or the
        // unboxing here.
        long guid = (long) result[0];

        CollectOrderDetailsActivity.setAddPaymentTask(activity, null);

        CollectOrderDetailsActivity.getHandler(activity)
                .post(new PayResultRunnable(this, taskResult, guid));
    }
}
