package app.reminder;

import app.callback.ConfirmCallback;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.MechanicTask;
import app.ui.widget.LoadingDialog;

/**
 * Handles the result of the WeChat-binding check for one plate. It clears the fragment's in-flight
 * marker on the worker thread, then posts the UI handling to the activity.
 */
class PlateCheckCallback extends ConfirmCallback {
    final MechanicReminderFragment fragment;
    final LoadingDialog dialog;
    final MechanicTask task;

    PlateCheckCallback(MechanicReminderFragment fragment, LoadingDialog dialog, MechanicTask task) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.task = task;
    }

    @Override
    public void handleResult(TaskResult taskResult, Object... datum) {
        // Cleared before posting, so a new check can start even if the UI runnable is delayed.
        this.fragment.plateCheckTask = null;
        this.fragment.activity.runOnUiThread(new PlateCheckResultRunnable(this, taskResult));
    }

    @Override
    public void onTaskStarted() {
    }
}
