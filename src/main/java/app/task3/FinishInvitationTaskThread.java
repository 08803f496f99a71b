/*
 * Sends the guid of a ModifyRequest as a one-field form to the finish_invitation_task path on a
 * background thread. It reports a TaskResult through the ConfirmCallback. The callback hears
 * onTaskStarted, then onResult with status 102 for an empty reply, or handleResult otherwise. All
 * calls run on the worker thread.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import app.callback.ConfirmCallback;

import model.ModifyRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FinishInvitationTaskThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final ModifyRequest task;

    public FinishInvitationTaskThread(Context context, ConfirmCallback callback, ModifyRequest task) {
        this.context = context;
        this.callback = callback;
        this.task = task;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(10);

        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        List<Object> tasks = new ArrayList<Object>();

        List<NameValuePair> params = new ArrayList<>();
        // Other fields of the request are ignored. A null task throws here, after onTaskStarted
        // has run.
        params.add(new BasicNameValuePair("guid", String.valueOf(task.guid)));

        String uri = String.format("%s/task/api/finish_invitation_task/", ApiPaths.preServerUrl);
        String resp = NetUtils.postFormWithContext(context, uri, params);
        if (TextUtils.isEmpty(resp)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // A reply that is not a JSON object skips readFromJson, so handleResult receives status
        // -1.
        try {
            JSONObject jsonObject = new JSONObject(resp);
            result.readFromJson(jsonObject);
        } catch (Exception e) {
        }

        callback.handleResult(result);
    }

}
