/*
 * Fetches a list with an empty form POST to query_insurance_task on a background thread. It passes
 * a TaskResult, a list of BusinessReminderInfo objects and the reply's notify_text to the
 * ConfirmCallback. Each task read from task_list on status 200 also gets a copy of the text. The
 * list is never null, and is empty on an empty reply or a non-200 status.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import app.callback.ConfirmCallback;

import model.BusinessReminderInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryInsuranceTaskThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    public QueryInsuranceTaskThread(Context context, ConfirmCallback callback) {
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

        List<BusinessReminderInfo> tasks = new ArrayList<>();

        List<NameValuePair> params = new ArrayList<>();

        String uri = String.format("%s/task/api/query_insurance_task/", ApiPaths.preServerUrl);
        String resp = NetUtils.postFormWithContext(context, uri, params);
        if (TextUtils.isEmpty(resp)) {
            result.statusCode = 102;
            // This path gives onResult the empty list but no notify text.
            callback.onResult(result, tasks);
            return;
        }

        // Declared outside the try so the text also reaches handleResult. It stays "" if the reply
        // lacks notify_text or parsing fails before it is read.
        String notifyText = "";
        try {
            JSONObject jsonObject = new JSONObject(resp);
            result.readFromJson(jsonObject);

            if (jsonObject.has("notify_text")) {
                notifyText = jsonObject.getString("notify_text");
            }
            // On a non-200 status the list stays empty, but the text read above is still passed to
            // handleResult.
            if (result.statusCode == 200) {
                JSONArray ja = jsonObject.getJSONArray("task_list");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject item = ja.getJSONObject(i);
                    BusinessReminderInfo task = new BusinessReminderInfo();
                    task.readFromJson(item);
                    task.notifyText = notifyText;
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
        }

        callback.handleResult(result, tasks, notifyText);
    }

}
