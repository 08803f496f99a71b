/*
 * Fetches, on a background thread, the strings the server lists under "employee_list" from the
 * get_clock_time_editor_list endpoint and hands them to a ConfirmCallback. run() reports
 * onTaskStarted first, posts an empty form, then ends with one of two callbacks: onResult when the
 * response is null or empty, handleResult otherwise.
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AbnormalRecordTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;

    public AbnormalRecordTask(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Thread.run has no Runnable to call here because this subclass passes none, so the real
        // work is everything below.
        super.run();
        // This lowers the priority of whichever thread runs this code, so start the task with
        // start() rather than calling run() on the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (this.callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;

        List<String> allPunchInfoList = new ArrayList<>();
        ArrayList<NameValuePair> parameters = new ArrayList<>();

        // Expands to the server prefix followed by /carwashing/api/get_clock_time_editor_list/.
        final String url = String.format("%s%s/get_clock_time_editor_list/",
                ApiPaths.preServerUrl,
                "/carwashing/api");

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            // 102 marks a null or empty response; the caller gets it with an empty list.
            taskResult.statusCode = 102;
            callback.onResult(taskResult, allPunchInfoList);
            return;
        }

        // Parse errors are swallowed: a non-JSON body leaves status -1, and a missing
        // "employee_list" keeps the parsed status with an empty list.
        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                JSONArray array = json.getJSONArray("employee_list");
                for (int i = 0; i < array.length(); i++) {
                    allPunchInfoList.add(array.getString(i));
                }
            }
        } catch (Exception e) {
        }

        callback.handleResult(taskResult, allPunchInfoList);
    }
}
