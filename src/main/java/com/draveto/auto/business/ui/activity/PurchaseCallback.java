/*
 * Receives the match query result on the worker thread and clears the activity's syncTask so
 * another check can start. It then posts a ConflictDialogRunnable with the two returned lists to
 * the UI thread, keeping the loading dialog that syncPurchases showed.
 */
package com.draveto.auto.business.ui.activity;

import app.callback.ConfirmCallback;
import com.draveto.auto.main.data.model.TaskResult;
import app.ui.widget.LoadingDialog;

import java.util.List;

class PurchaseCallback extends ConfirmCallback {
    final MyPaidList2Activity activity;
    final LoadingDialog loadingDialog;

    PurchaseCallback(MyPaidList2Activity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onResult(final TaskResult result, Object... values) {
        final List services = (List) values[0];
        final List entities = (List) values[1];
        activity.syncTask = null;
        activity.runOnUiThread(new ConflictDialogRunnable(this, result, services, entities));
    }
}
