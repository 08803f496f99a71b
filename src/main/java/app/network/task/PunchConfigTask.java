/*
 * Loads clock settings from get_clock_settings into a WifiClockConfig and gives it to the
 * callback, on a background thread. The request carries no parameters; on a 200 status the whole
 * reply object is passed to WifiClockConfig.readFromJson.
 */
package app.network.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.data.model.WifiClockConfig;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PunchConfigTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;

    public PunchConfigTask(Context context, ConfirmCallback callback) {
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

        // Built up front so both callbacks receive a config object even when nothing was read into
        // it.
        WifiClockConfig clockConfig = new WifiClockConfig();
        ArrayList<NameValuePair> parameters = new ArrayList<>();

        final String url = String.format("%s%s/get_clock_settings/",
                ApiPaths.preServerUrl,
                "/carwashing/api");

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, clockConfig);
            return;
        }

        // Exceptions are swallowed, so the callback may get a config that readFromJson did not
        // finish filling, together with the parsed status.
        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                // Reads from the top-level reply, the same object TaskResult took its status from,
                // not from a nested key.
                clockConfig.readFromJson(json);
            }
        } catch (Exception e) {
        }

        callback.handleResult(taskResult, clockConfig);
    }
}
