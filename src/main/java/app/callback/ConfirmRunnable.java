/*
 * Main-thread task that shows a confirmation dialog over the top activity and wires its button to
 * ConfirmClickListener. If there is no activity, or building the dialog throws, the result is
 * delivered at once instead, and no dialog is shown.
 */
package app.callback;

import android.app.Activity;
import android.widget.Button;

import com.draveto.auto.ActivityStack;
import com.draveto.auto.main.data.model.TaskResult;
import app.dialog.TaskResultDialog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

class ConfirmRunnable implements Runnable {
    final ConfirmCallback owner;
    final TaskResult result;
    final Object[] datas;

    ConfirmRunnable(ConfirmCallback confirmCallback, TaskResult result, Object[] results) {
        this.owner = confirmCallback;
        this.result = result;
        this.datas = results;
    }

    @Override
    public void run() {
        try {
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            Reference<Activity> ref = new WeakReference<>(topActivity);
            // With no top activity there is nowhere to show a dialog, so the result goes straight
            // to onResult.
            if (ref.get() == null) {
                owner.onResult(result, datas);
                return;
            }
            owner.setDialog(new TaskResultDialog(ref.get(), result, "将执行此操作?"));
        } catch (Exception e) {
            e.printStackTrace();
            owner.onResult(result, datas);
            return;
        }
        // The back key and outside touches cannot cancel the dialog, so tapping the button is the
        // only way the result is delivered.
        owner.getDialog().setCancelable(false);
        owner.getDialog().setCanceledOnTouchOutside(false);
        owner.getDialog().setOnKeyListener(null);
        Button btn = owner.getDialog().getNegativeButton();
        btn.setText("知道了");
        btn.setOnClickListener(new ConfirmClickListener(this));
        owner.getDialog().show();
    }
}
