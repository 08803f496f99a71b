/*
 * Posts a single guid to the finish_inspection_task path on a background thread and reports a
 * TaskResult through the ConfirmCallback. onTaskStarted comes first. An empty reply then goes to
 * onResult with status 102, and any other reply goes to handleResult, on this worker thread.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import app.callback.ConfirmCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FinishInspectionTaskThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * A primitive long, so there is no null task to dereference; String.valueOf turns 42 into
     * "42".
     */
    private final long guid;

    public FinishInspectionTaskThread(Context context, ConfirmCallback callback, long guid) {
        this.context = context;
        this.callback = callback;
        this.guid = guid;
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
        params.add(new BasicNameValuePair("guid", String.valueOf(guid)));


        String uri = String.format("%s/task/api/finish_inspection_task/", ApiPaths.preServerUrl);
        String resp = NetUtils.postFormWithContext(context, uri, params);
        if (TextUtils.isEmpty(resp)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // If the reply is not a JSON object, handleResult still runs, with the status still -1.
        try {
            JSONObject jsonObject = new JSONObject(resp);
            result.readFromJson(jsonObject);
        } catch (Exception e) {
        }

        callback.handleResult(result);
    }

}
