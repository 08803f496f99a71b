/*
 * Fetches a list with an empty form POST to query_inspection_task on a background thread and
 * passes a TaskResult plus a list of CarInspectionTask objects to the ConfirmCallback. The reply's
 * top-level notify_text is copied onto every task read from task_list. Tasks are read only when
 * the status is 200. The list passed on is never null, and is empty on an empty reply or a non-200
 * status.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import app.callback.ConfirmCallback;

import model.CarInspectionTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryInspectionTaskThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    public QueryInspectionTaskThread(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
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

        List<CarInspectionTask> tasks = new ArrayList<>();

        List<NameValuePair> params = new ArrayList<>();

        String uri = String.format("%s/task/api/query_inspection_task/", ApiPaths.preServerUrl);
        String resp = NetUtils.postFormWithContext(context, uri, params);
        if (TextUtils.isEmpty(resp)) {
            // The empty-reply path still hands onResult a list, the empty one.
            result.statusCode = 102;
            callback.onResult(result, tasks);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(resp);
            result.readFromJson(jsonObject);

            // Defaults to "" when notify_text is absent, so every task gets a non-null text.
            String notifyText = "";
            if (jsonObject.has("notify_text")) {
                notifyText = jsonObject.getString("notify_text");
            }
            // notify_text is read before this check, but on a non-200 status there are no tasks to
            // receive it, so it is dropped. For example, with status 200 and three items, all
            // three carry the same text.
            if (result.statusCode == 200) {
                JSONArray ja = jsonObject.getJSONArray("task_list");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject item = ja.getJSONObject(i);
                    CarInspectionTask task = new CarInspectionTask();
                    task.readFromJson(item);
                    task.notifyText = notifyText;
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
        }

        callback.handleResult(result, tasks);
    }

}
