/*
 * Sends one form POST to the finish_book_task path on a background thread, carrying only the guid
 * of the given ModifyRequest. It reports a TaskResult through the ConfirmCallback. The callback
 * sees onTaskStarted first, then onResult for an empty reply or handleResult for any other reply.
 * Callback calls happen on this worker thread.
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

public class FinishBookTaskThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final ModifyRequest task;

    public FinishBookTaskThread(Context context, ConfirmCallback callback, ModifyRequest task) {
        this.context = context;
        this.callback = callback;
        this.task = task;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(10);

        // With no callback the thread returns before any request is sent.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        List<Object> tasks = new ArrayList<Object>();

        List<NameValuePair> params = new ArrayList<>();
        // Only guid is read from the request. A null task throws NullPointerException here, after
        // onTaskStarted has already been called.
        params.add(new BasicNameValuePair("guid", String.valueOf(task.guid)));


        String uri = String.format("%s/task/api/finish_book_task/", ApiPaths.preServerUrl);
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

        callback.handleResult(result);
    }

}
