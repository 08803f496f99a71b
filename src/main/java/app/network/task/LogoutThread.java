/*
 * Logs the device out on a background thread and reports the parsed TaskResult to a
 * ConfirmCallback. On status 200 it also sets the "KEY_SHOW_VIP_QRCODE_TIP" preference to true.
 * The callback receives onTaskStarted, then onResult for an empty body or handleResult afterwards.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;

import app.prefs.PreferenceHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LogoutThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;

    public LogoutThread(Context context, ConfirmCallback listener) {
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

        // Post Request params.
        ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
        // The JPush registration ID is the only form field sent.
        pairlistRequests.add(new BasicNameValuePair("jpush_rid", JPushInterface.getRegistrationID(context)));
        String jsonStr = HttpUtil.postFormWithContext(context,
                String.format("%s%s/mob_logout/",
                        ApiPaths.preServerUrl, "/carwashing/api"), pairlistRequests);
        // Status 102 marks an empty or null body, and the preference is left untouched.
        if (TextUtils.isEmpty(jsonStr)) {
            taskResult.statusCode = 102;
            listener.onResult(taskResult);
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            taskResult.readFromJson(object);
        } catch (Exception e) {
            // Do nothing.
        }

        // Checked outside the try, so the preference is written only after a reply parsed with
        // status 200. A body that is not JSON keeps status -1 and skips the write.
        if (taskResult.statusCode == 200) {
            PreferenceHelper.putBoolean(context, "KEY_SHOW_VIP_QRCODE_TIP", true);
        }
        listener.handleResult(taskResult);
    }
}
