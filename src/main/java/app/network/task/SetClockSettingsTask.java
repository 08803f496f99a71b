/*
 * Sends the six values of a WifiClockConfig as form fields to the set_all_clock_settings endpoint
 * and reports the outcome to a callback. It signals the start through onTaskStarted. If the post
 * gives an empty body it calls onResult with status 102; otherwise it calls handleResult with the
 * parsed TaskResult.
 */
package app.network.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.data.model.WifiClockConfig;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

/**
 * Background thread that sends clock-in, clock-out, wifi name, range and location settings in one request.
 */
public class SetClockSettingsTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private WifiClockConfig settings;

    public SetClockSettingsTask(Context ctx, ConfirmCallback resultCallback, WifiClockConfig settings) {
        context = ctx;
        this.callback = resultCallback;
        this.settings = settings;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A null callback ends the thread before any request is made.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Each value is sent as the text String.valueOf gives, so a double such as latitude keeps
        // Java's default decimal form.
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("clock_out_time", String.valueOf(settings.clockOutTime)));
        params.add(new BasicNameValuePair("clock_in_time", String.valueOf(settings.clockInTime)));
        params.add(new BasicNameValuePair("wifi_name", String.valueOf(settings.wifiName)));
        params.add(new BasicNameValuePair("clock_range", String.valueOf(settings.clockRange)));
        params.add(new BasicNameValuePair("longitude", String.valueOf(settings.longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(settings.latitude)));
        // The URL is preServerUrl, then /carwashing/api, then the endpoint name.
        String url = String.format("%s%s/set_all_clock_settings/", ApiPaths.preServerUrl, "/carwashing/api");

        String respString = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(respString)) {
            // no response: connection failed
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        try {
            // A body that is not JSON throws here. The exception is swallowed and handleResult
            // receives statusCode -1.
            JSONObject json = new JSONObject(respString);
            result.readFromJson(json);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
