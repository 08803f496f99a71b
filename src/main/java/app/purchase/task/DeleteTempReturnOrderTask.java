/*
 * Removes the return order identified by returnOrderGuid through the delete_temp_return_order
 * endpoint, posting a single form field from a background thread. The ConfirmCallback receives
 * onTaskStarted, then either onResult with status 102 if nothing came back, or handleResult after
 * the reply has been read into the TaskResult.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class DeleteTempReturnOrderTask extends Thread {
    private final ConfirmCallback listener;
    private final Context context;
    private final long returnOrderGuid;

    public DeleteTempReturnOrderTask(Context context, ConfirmCallback listener, long returnOrderGuid) {
        this.context = context;
        this.listener = listener;
        this.returnOrderGuid = returnOrderGuid;
    }

    @Override
    public void run() {
        super.run();
        // Demotes the executing thread; calling run() directly would demote the caller.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A null listener ends the task silently, with no request.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("return_order_guid", String.valueOf(returnOrderGuid)));
        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/delete_temp_return_order/", ApiPaths.preServerUrl),
                params);

        // Null or empty text from postFormWithContext is reported as status 102.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // Invalid JSON keeps status -1, and handleResult is still called.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
