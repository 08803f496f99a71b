/*
 * Posts a ModifyRequest's fields, keyed by its guid, to the modify_daily_task path on a background
 * thread and reports a TaskResult through the ConfirmCallback. The form carries guid, name,
 * tips_timestamp, content, remark and done_flag, plus employee_guid unless it is -1. An empty
 * reply goes to onResult with status 102, and any other reply goes to handleResult, on the worker
 * thread.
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

public class ModifyDailyTaskThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final ModifyRequest task;

    public ModifyDailyTaskThread(Context context, ConfirmCallback callback, ModifyRequest task) {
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
        params.add(new BasicNameValuePair("guid", String.valueOf(task.guid)));
        params.add(new BasicNameValuePair("name", task.name));
        params.add(new BasicNameValuePair("tips_timestamp", String.valueOf(task.tipsTimestamp)));
        // When employeeGuid is -1 the employee_guid field is left out of the form rather than sent
        // as "-1"; any other value, e.g. 7, is sent as "7".
        if (task.employeeGuid != -1) {
            params.add(new BasicNameValuePair("employee_guid", String.valueOf(task.employeeGuid)));
        }
        params.add(new BasicNameValuePair("content", task.content));
        params.add(new BasicNameValuePair("remark", task.remark));
        // done_flag is sent in every modify request, as String.valueOf of doneFlag.
        params.add(new BasicNameValuePair("done_flag", String.valueOf(task.doneFlag)));

        String uri = String.format("%s/task/api/modify_daily_task/", ApiPaths.preServerUrl);
        String resp = NetUtils.postFormWithContext(context, uri, params);
        if (TextUtils.isEmpty(resp)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(resp);
            result.readFromJson(jsonObject);
        } catch (Exception e) {
        }

        // Reached for any non-empty reply, whether or not it parsed.
        callback.handleResult(result);
    }

}
