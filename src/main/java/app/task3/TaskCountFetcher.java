/*
 * Fetches task counts on a background thread and hands them, with the reply's status, to a
 * ConfirmCallback. No form fields are sent. When the parsed status is 200, the "task_count" object
 * is read into a ReadStats. An empty reply yields onResult with status 102 and an unfilled stats
 * object; any other reply yields handleResult, both on this worker thread.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import model.ReadStats;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class TaskCountFetcher extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    public TaskCountFetcher(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Without a callback the thread ends before any request.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Made before the request so the callback never receives null stats.
        ReadStats stats = new ReadStats();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String requestUrl = String.format("%s/task/api/query_task_count/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(context, requestUrl, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            // The stats object is still unfilled when sent with status 102.
            callback.onResult(result, stats);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);

            result.readFromJson(json);
            // task_count is parsed only when the status is 200.
            if (result.statusCode == 200) {
                JSONObject jsonList = json.getJSONObject("task_count");
                stats.readFromJson(jsonList);
            }
        } catch (Exception ignored) {
        }
        callback.handleResult(result, stats);
    }
}
