/*
 * Sends a clock-out request to employee_clock_out carrying longitude, latitude, Wi-Fi name and
 * device id, and passes back only the status. It mirrors PunchInTask: the same fields, the same
 * parameter keys and the same callback pattern, with only the endpoint changed.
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

public class PunchOutTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    /**
     * These four values are set only by the constructor and read once in run().
     */
    private double longitude;
    private double latitude;
    private String wifiName;
    private String deviceId;

    public PunchOutTask(Context context, ConfirmCallback callback,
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

        // Doubles become decimal text, e.g. latitude 31.23 is sent as "31.23".
        parameters.add(new BasicNameValuePair("longitude", String.valueOf(this.longitude)));
        parameters.add(new BasicNameValuePair("latitude", String.valueOf(this.latitude)));
        // A null wifiName or deviceId is sent as the four-letter text "null" because of
        // String.valueOf.
        parameters.add(new BasicNameValuePair("wifi_name", String.valueOf(this.wifiName)));
        parameters.add(new BasicNameValuePair("device_id", String.valueOf(this.deviceId)));

        final String url = String.format("%s%s/employee_clock_out/",
                ApiPaths.preServerUrl,
                "/carwashing/api");

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            // 102 flags a null or empty body; handleResult is not called on this path.
            taskResult.statusCode = 102;
            callback.onResult(taskResult);
            return;
        }

        // Parse errors are swallowed; a non-JSON body reaches handleResult with status -1.
        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
        } catch (Exception e) {
        }

        callback.handleResult(taskResult);
    }
}
