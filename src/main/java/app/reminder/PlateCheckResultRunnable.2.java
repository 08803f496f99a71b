package app.reminder;

import android.text.TextUtils;

import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;
import com.draveto.auto.main.data.model.TaskResult;

/**
 * Runs on the UI thread. It closes the loading dialog first, so the dialog goes away on every
 * outcome, then branches on the status code.
 */
class PlateCheckResultRunnable implements Runnable {
    final PlateCheckCallback callback;
    final TaskResult taskResult;

    PlateCheckResultRunnable(PlateCheckCallback callback, TaskResult taskResult) {
        this.callback = callback;
        this.taskResult = taskResult;
    }

    @Override
    public void run() {
        this.callback.dialog.cancel();
        if (this.taskResult.statusCode == 200) {
            this.callback.fragment.openTaskDetail(this.callback.task);
        } else if (this.taskResult.statusCode == 202) {
            BaseDialog dialog = new TaskResultDialog(this.callback.fragment.activity,
                    TextUtils.isEmpty(this.taskResult.desc) ? "用户不是会员或没有绑定微信" : this.taskResult.desc);
            if (!this.callback.fragment.activity.isFinishing()) {
                dialog.show();
            }
        } else {
            this.taskResult.handleStatusCode(this.callback.fragment.activity);
        }
    }
}
