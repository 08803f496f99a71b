/*
 * Sends a clock-in request to employee_clock_in with longitude, latitude, Wi-Fi name and device
 * id, then reports the status through the callback. It runs on its own background thread:
 * onTaskStarted, one form post, then onResult for an empty response with status 102 or
 * handleResult after the status is parsed. Its parameters match PunchOutTask's; only the endpoint
 * differs.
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PunchInTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    private double longitude;
    private double latitude;
    private String wifiName;
    private String deviceId;

    public PunchInTask(Context context, ConfirmCallback callback,
                       double longitude, double latitude, String wifiName,String deviceId) {
        this.context = context;
        this.callback = callback;
        this.longitude = longitude;
        this.latitude = latitude;
        this.wifiName = wifiName;
        this.deviceId = deviceId;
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

        ArrayList<NameValuePair> parameters = new ArrayList<>();

        // Doubles are sent as decimal text, e.g. 121.4737 becomes "121.4737".
        parameters.add(new BasicNameValuePair("longitude", String.valueOf(this.longitude)));
        parameters.add(new BasicNameValuePair("latitude", String.valueOf(this.latitude)));
        // String.valueOf turns a null wifiName or deviceId into the text "null", so the pair for
        // these keys holds that text rather than a null value.
        parameters.add(new BasicNameValuePair("wifi_name", String.valueOf(this.wifiName)));
        parameters.add(new BasicNameValuePair("device_id", String.valueOf(this.deviceId)));

        final String url = String.format("%s%s/employee_clock_in/",
                ApiPaths.preServerUrl,
                "/carwashing/api");

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult);
            return;
        }

        // Only the status is read from the reply; any parse error is swallowed and handleResult is
        // still called.
        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
        } catch (Exception e) {
        }

        callback.handleResult(taskResult);
    }
}
