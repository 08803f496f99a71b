/*
 * Fetches a list with an empty form POST to query_book_task on a background thread and passes a
 * TaskResult plus a list of BookTask objects to the ConfirmCallback. When the status is 200, each
 * element of the reply's task_list array is read into a new BookTask. The list handed on is never
 * null: it is empty for an empty reply, a non-200 status or a parse failure before the first item.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import app.callback.ConfirmCallback;

import model.BookTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryBookTaskThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    public QueryBookTaskThread(Context context, ConfirmCallback callback) {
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

        List<BookTask> tasks = new ArrayList<BookTask>();

        // The form is empty; the request carries no filters.
        List<NameValuePair> params = new ArrayList<>();

        String uri = String.format("%s/task/api/query_book_task/", ApiPaths.preServerUrl);
        String resp = NetUtils.postFormWithContext(context, uri, params);
        if (TextUtils.isEmpty(resp)) {
            result.statusCode = 102;
            callback.onResult(result, tasks);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(resp);
            result.readFromJson(jsonObject);
            // Items are read only on status 200. If one item fails to parse, the items before it
            // stay in the list and the rest are skipped.
            if (result.statusCode == 200) {
                JSONArray ja = jsonObject.getJSONArray("task_list");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject item = ja.getJSONObject(i);
                    BookTask task = new BookTask();
                    task.readFromJson(item);
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
        }

        callback.handleResult(result, tasks);
    }

}
