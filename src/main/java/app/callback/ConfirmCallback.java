/*
 * Result callback that asks the user to confirm on the main thread before a successful result with
 * a description is passed on. Failed results and results without a description are handled
 * directly.
 */
package app.callback;

import android.os.Handler;
import android.text.TextUtils;

import com.draveto.auto.main.data.model.TaskResult;
import app.dialog.TaskResultDialog;

public abstract class ConfirmCallback implements ResultCallback {

    /**
     * Set by ConfirmRunnable when it builds the dialog, and dismissed by ConfirmClickListener
     * through getDialog.
     */
    private TaskResultDialog dialog;

    TaskResultDialog getDialog() {
        return dialog;
    }

    void setDialog(TaskResultDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Callbacks that take their result in handleResult get the results reported through onResult
     * (empty replies, failures) there as well.
     */
    @Override
    public void onResult(TaskResult result, Object... datas) {
        handleResult(result, datas);
    }

    /**
     * 成功且带有描述时在主线程弹框提示，否则直接回调结果
     */
    public void handleResult(final TaskResult result, final Object... datas) {

        if (TextUtils.isEmpty(result.desc) || !result.isSuccessful()) {
            onResult(result, datas);
        } else {
            // This handler is bound to the main looper, so ConfirmRunnable builds and shows the
            // dialog on the UI thread.
            Handler handler = HttpManager.getInstance().getHandler();
            handler.post(new ConfirmRunnable(this,result,datas));
        }
    }
}
