/*
 * Asks the server whether a newer app build exists for this channel, running on a background
 * thread. It reads the installed versionCode and posts it with AppConstants.channel to
 * check_android_version. The callback receives the status, an integer mode and an AppVersion. The
 * app_info object is read into the AppVersion only when mode is 1; otherwise the AppVersion stays
 * freshly constructed.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;
import app.prefs.PreferenceHelper;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.AppConstants;
import com.draveto.auto.main.data.model.AppVersion;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CheckAndroidVersionThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    public CheckAndroidVersionThread(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        final ResultCallback cb = callback;
        if (cb == null) {
            return;
        }
        cb.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;

        final AppVersion version = new AppVersion();

        int curVersionCode;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number of the installed package; if the package
            // lookup throws, 0 is sent instead.
            curVersionCode = info.versionCode;
        } catch (Exception e) {
            curVersionCode = 0;
        }

        ArrayList<BasicNameValuePair> paris = new ArrayList<>();
        paris.add(new BasicNameValuePair("channel", AppConstants.channel));
        paris.add(new BasicNameValuePair("version_code", String.valueOf(curVersionCode)));

        // The base URL comes from the boss_url preference with ApiPaths.websiteUrl passed as the
        // default, rather than the ApiPaths.preServerUrl used by the other requests.
        String url = String.format("%s/oss/api/check_android_version/",
                PreferenceHelper.getString2(context, "boss_url", ApiPaths.websiteUrl));
        String response = NetUtils.postFormWithContext(context, url, paris);
        if (TextUtils.isEmpty(response)) {
            taskResult.statusCode = 102;
            // An empty reply reports mode 0 along with the empty AppVersion.
            callback.onResult(taskResult, 0, version);
            return;
        }

        // Stays 0 if the reply is not JSON or has no integer mode field, and then no app_info is
        // read.
        int mode = 0;
        try {
            JSONObject json = new JSONObject(response);
            taskResult.readFromJson(json);
            mode = json.getInt("mode");
            if (mode == 0x01) {
                version.readFromJson(json.getJSONObject("app_info"));
            }
        } catch (Exception ignore) {
        }

        final int what = mode;

        callback.handleResult(taskResult, what, version);
    }
}
