/*
 * Background-thread callback for a plate check. It clears the fragment's checkTask so a new check
 * may start, then posts a PlateCheckResultRunnable with the result to the UI thread, handing on
 * the loading dialog and task it holds.
 */
package app.reminder;

import app.callback.ConfirmCallback;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.InviteTask;
import app.ui.widget.LoadingDialog;

class PlateCheckCallback extends ConfirmCallback {

  final InviteFragment fragment;
  final LoadingDialog loadingDialog;
  final InviteTask task;

  PlateCheckCallback(InviteFragment fragment, LoadingDialog loadingDialog, InviteTask task) {
    this.fragment = fragment;
    this.loadingDialog = loadingDialog;
    this.task = task;
  }

  @Override
  public void handleResult(final TaskResult taskResult, Object... values) {
    InviteFragment.setCheckTask(fragment, null);
    InviteFragment.getHostActivity(fragment).runOnUiThread(new PlateCheckResultRunnable(PlateCheckCallback.this, taskResult));
  }

  @Override
  public void onTaskStarted() {

  }
}
