/*
 * Fetches the to-do task list on a background thread and passes it, with the reply's status, to a
 * ConfirmCallback. The POST has no form fields. When the parsed status is 200, each element of the
 * "task_list" array becomes a ModifyRequest appended in reply order. An empty reply is reported
 * with status 102 and an empty list through onResult; otherwise handleResult receives the result
 * and the list, both on this thread.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import model.ModifyRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TodoTaskListFetcher extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    public TodoTaskListFetcher(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // No callback means nothing is fetched.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Allocated before the request, so each callback path receives a non-null list.
        List<ModifyRequest> tasks = new ArrayList<ModifyRequest>();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String requestUrl = String.format("%s/task/api/query_todo_task/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(context, requestUrl, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            // Status 102 is paired with the still-empty list.
            callback.onResult(result, tasks);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);

            result.readFromJson(json);
            // Elements are read only for status 200; other codes give an empty list.
            if (result.statusCode == 200) {
                JSONArray jsonList = json.getJSONArray("task_list");
                // If an element fails to parse, the loop stops there and earlier items remain, so
                // the list passed on may be partial.
                for (int i = 0; i < jsonList.length(); i++) {
                    ModifyRequest item = new ModifyRequest();
                    item.readFromJson(jsonList.getJSONObject(i));
                    tasks.add(item);
                }
            }
        } catch (Exception ignored) {
        }
        callback.handleResult(result, tasks);
    }
}
