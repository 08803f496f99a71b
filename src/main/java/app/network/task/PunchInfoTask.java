/*
 * Asks get_employee_clock_status for the clock state and forwards a status integer plus clock-in
 * and clock-out time strings to the callback. It runs on a background thread and calls onResult on
 * an empty response or handleResult otherwise, both with the same four arguments.
 */
package app.network.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PunchInfoTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;

    public PunchInfoTask(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (this.callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;

        // These defaults, 0 and empty strings, are what the callback receives on an empty
        // response, a non-200 status or a parse error.
        int punchState = 0;
        String inTime = "";
        String outTime = "";
        ArrayList<NameValuePair> parameters = new ArrayList<>();

        final String url = String.format("%s%s/get_employee_clock_status/",
                ApiPaths.preServerUrl,
                "/carwashing/api");

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, punchState, inTime,outTime);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                // Read in this order: if "clock_in_time" is missing, the status is already set but
                // both times stay "", because getString throws and the exception is swallowed.
                punchState = json.getInt("status");
                inTime = json.getString("clock_in_time");
                outTime = json.getString("clock_out_time");
            }
        } catch (Exception e) {
        }

        callback.handleResult(taskResult, punchState, inTime,outTime);
    }
}
