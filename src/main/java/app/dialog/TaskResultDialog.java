/*
 * Shows an outcome message with a single dismiss button. Each constructor prefers the non-empty
 * desc of a TaskResult and otherwise falls back to the given string or string resource. The
 * positive button is hidden and the negative button closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.draveto.auto.main.data.model.TaskResult;

public class TaskResultDialog extends BaseDialog {

    public TaskResultDialog(Context context, int message) {
        this(context, (TaskResult) null, message);
    }

    public TaskResultDialog(Context context, TaskResult result, int message) {
        super(context);
        // A null result or an empty desc makes setMessageRes use the id, so callers must pass a
        // valid string resource id.
        if (result != null && !TextUtils.isEmpty(result.desc)) {
            setMessage(result.desc);
        } else {
            setMessageRes(message);
        }

        getPositiveButton().setVisibility(View.GONE);

        getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public TaskResultDialog(Context context) {
        // With no message and no result, the dialog shows empty text.
        this(context, "");
    }

    public TaskResultDialog(Context context, String message) {
        this(context, null, message);
    }

    public TaskResultDialog(Context context, TaskResult result, String message) {
        super(context);

        if (result != null && !TextUtils.isEmpty(result.desc)) {
            setMessage(result.desc);
        } else {
            setMessage(message);
        }


        getPositiveButton().setVisibility(View.GONE);

        getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
