/*
 * Fetches the list of mechanic tasks on a background thread and passes it, with the reply's
 * status, to a ConfirmCallback. No form fields are sent. When the parsed status is 200, each
 * element of the "task_list" array is parsed into a MechanicTask and appended in reply order. An
 * empty reply gives onResult with status 102 and an empty list; any other reply gives
 * handleResult, both on this thread.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.MechanicTask;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MechanicTaskListFetcher extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    public MechanicTaskListFetcher(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // The fetch is skipped entirely when there is no callback to receive it.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Created before the request so each callback path gets a non-null list.
        List<MechanicTask> tasks = new ArrayList<MechanicTask>();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String requestUrl = String.format("%s/task/api/query_mechanic_task/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(context, requestUrl, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            // Status 102 goes out with the still-empty list.
            callback.onResult(result, tasks);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);

            result.readFromJson(json);
            // The array is read only for status 200; any other code leaves the list empty.
            if (result.statusCode == 200) {
                JSONArray jsonList = json.getJSONArray("task_list");
                // An exception on any element stops the loop, leaving earlier items in the list,
                // so handleResult may see a partial result.
                for (int i = 0; i < jsonList.length(); i++) {
                    MechanicTask item = new MechanicTask();
                    item.readFromJson(jsonList.getJSONObject(i));
                    tasks.add(item);
                }
            }
        } catch (Exception ignored) {
        }
        callback.handleResult(result, tasks);
    }
}
