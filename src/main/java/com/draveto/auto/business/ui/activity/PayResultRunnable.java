/*
 * Runs on the activity's handler and turns one payment task result into UI. Status 250 records the
 * returned guid on the item and passes it to showPayItemAction, together with the loading dialog,
 * which is left open. Any other status closes the loading dialog. Status 400 is then handled by
 * TaskResult itself. All remaining statuses show a TaskResultDialog, and its dismissal runs
 * PayDismissListener.
 */
package com.draveto.auto.business.ui.activity;

import android.text.TextUtils;

import com.draveto.auto.main.data.model.TaskResult;

import app.dialog.TaskResultDialog;

class PayResultRunnable implements Runnable {
    final PayTaskCallback taskCallback;
    final TaskResult taskResult;
    final long guid;

    PayResultRunnable(PayTaskCallback taskCallback,
                      TaskResult taskResult,
                      long guid) {
        this.taskCallback = taskCallback;
        this.taskResult = taskResult;
        this.guid = guid;
    }

    @Override
    public void run() {
        // The loading dialog is not dismissed on this path; showPayItemAction receives it and
        // takes it over.
        if (taskResult.statusCode == 250) {
            taskCallback.item.guid = guid;
            CollectOrderDetailsActivity.showPayItemAction(taskCallback.activity,
                    taskCallback.item,
                    taskCallback.loadingDialog);
            return;
        }

        taskCallback.loadingDialog.dismiss();

        if (taskResult.statusCode == 400) {
            taskResult.handleStatusCode(taskCallback.activity);
            return;
        }

        TaskResultDialog taskResultDialog = new TaskResultDialog(taskCallback.activity);
        // On success, the item's service name and entity name are copied into the activity's
        // comment text and order note before the dialog is shown.
        if (taskResult.statusCode == 200) {
            CollectOrderDetailsActivity.setCommentText(taskCallback.activity, taskCallback.item.service_item_name);
            CollectOrderDetailsActivity.setOrderNote(taskCallback.activity, taskCallback.item.entity_name);
            taskResultDialog.setMessage("支付成功");
        } else if (taskResult.statusCode == 251) {
            taskResultDialog.setMessage(TextUtils.isEmpty(taskResult.desc) ? "支付失败" : "支付失败（" + taskResult.desc + "）");
        } else if (taskResult.statusCode == 252) {
            taskResultDialog.setMessage(TextUtils.isEmpty(taskResult.desc) ? "支付取消" : "支付取消（" + taskResult.desc + "）");
        } else {
            // Any other code falls back to the text that StatusMessages gives for the status code,
            // unless the result carries its own desc.
            taskResultDialog.setMessage(TextUtils.isEmpty(taskResult.desc) ?
                    "支付失败（" + com.draveto.auto.StatusMessages.getMessage(taskCallback.activity.getApplicationContext(),
                            taskResult.statusCode) + "）" :
                    "支付失败（" + taskResult.desc + "）");
        }
        taskResultDialog.setOnDismissListener(new PayDismissListener(this));
        taskResultDialog.show();
    }
}
