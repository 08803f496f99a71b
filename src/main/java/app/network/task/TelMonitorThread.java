/*
 * Fetches a text block from the tel monitor content endpoint and returns it as a String to a
 * ConfirmCallback. The base URL comes from the "boss_url" preference, with ApiPaths.websiteUrl as
 * its default. Callback order is onTaskStarted, then onResult with an empty string for an empty
 * body, or handleResult with the parsed content.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;

import app.prefs.PreferenceHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TelMonitorThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;

    public TelMonitorThread(Context context, ConfirmCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;
        // Starts empty so every path hands the callback a non-null string.
        String content = "";

        ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
        String url = String.format("%s/oss/api/query_android_tel_monitor_content/", PreferenceHelper.getString2(context, "boss_url",
                ApiPaths.websiteUrl));
        String jsonStr = HttpUtil.postFormWithContext(context, url, pairlistRequests);

        if (TextUtils.isEmpty(jsonStr)) {
            // 102 marks an empty or null response.
            taskResult.statusCode = 102;
            listener.onResult(taskResult, content);
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            taskResult.readFromJson(object);
            if (taskResult.statusCode == 200) {
                // optString returns "" when "content" is absent, so a 200 reply without it looks
                // the same as empty content.
                content = object.optString("content");
            }
        } catch (Exception e) {
            // Do nothing.
        }

        listener.handleResult(taskResult, content);
    }
}
