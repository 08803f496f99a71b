/*
 * Posts a daily task's fields as a form to the add_daily_task server path on a background thread,
 * then reports the outcome through a ConfirmCallback. run() announces the start and sends name,
 * tips_timestamp, employee_guid, content and remark from the ModifyRequest. It then hands a
 * TaskResult to the callback. When the thread is started with start(), every callback method runs
 * on this worker thread, not the UI thread.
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

public class AddDailyTaskThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final ModifyRequest task;

    public AddDailyTaskThread(Context context, ConfirmCallback callback, ModifyRequest task) {
        this.context = context;
        this.callback = callback;
        this.task = task;
    }

    @Override
    public void run() {
        super.run();
        // 10 equals Android's THREAD_PRIORITY_BACKGROUND, so the request yields CPU to foreground
        // work.
        Process.setThreadPriority(10);

        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        // -1 stays if the reply cannot be parsed as JSON.
        result.statusCode = -1;

        List<Object> tasks = new ArrayList<Object>();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("name", task.name));
        params.add(new BasicNameValuePair("tips_timestamp", String.valueOf(task.tipsTimestamp)));
        // Sent even when it is -1; ModifyDailyTaskThread leaves the field out in that case.
        params.add(new BasicNameValuePair("employee_guid", String.valueOf(task.employeeGuid)));
        params.add(new BasicNameValuePair("content", task.content));
        params.add(new BasicNameValuePair("remark", task.remark));

        String uri = String.format("%s/task/api/add_daily_task/", ApiPaths.preServerUrl);
        String resp = NetUtils.postFormWithContext(context, uri, params);
        // A null or empty body ends here through onResult with status 102, never reaching
        // handleResult.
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

        callback.handleResult(result);
    }

}
