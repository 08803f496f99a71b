/*
 * Runs on the UI thread after a plate check: it cancels the loading dialog and branches on the
 * status code. A 200 opens the task record screen. A 202 shows a dialog with the server's
 * description, or a default text when that is empty, if the activity is not finishing. Any other
 * code goes to TaskResult.handleStatusCode.
 */
package app.reminder;

import android.text.TextUtils;

import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;
import com.draveto.auto.main.data.model.TaskResult;

class PlateCheckResultRunnable implements Runnable {

  final PlateCheckCallback callback;
  final TaskResult taskResult;

  PlateCheckResultRunnable(PlateCheckCallback callback, TaskResult taskResult) {
    this.callback = callback;
    this.taskResult = taskResult;
  }

  @Override
  public void run() {
    callback.loadingDialog.cancel();
    if (taskResult.statusCode == 200) {
      InviteFragment.callOpenRecord(callback.fragment, callback.task);
    } else if (taskResult.statusCode == 202) {
      BaseDialog dialog = new TaskResultDialog(
          InviteFragment.getHostActivity(callback.fragment),
          TextUtils.isEmpty(taskResult.desc) ? "用户不是会员或没有绑定微信" : taskResult.desc);
      if (!InviteFragment.getHostActivity(callback.fragment).isFinishing()) {
        dialog.show();
      }
    } else {
      taskResult.handleStatusCode(InviteFragment.getHostActivity(callback.fragment));
    }
  }
}
