/*
 * Asks the server for a card number with an empty form POST on a background thread and hands the
 * TaskResult plus the number to a ConfirmCallback. The number stays an empty string unless the
 * reply parses and reports status 200.
 */
package com.draveto.auto.business.data.thread;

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
import org.json.JSONObject;

public class GetAutoCardNumThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;

    public GetAutoCardNumThread(Context context, ConfirmCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Sent empty: this request takes no input from the class.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        String url = String.format("%s%s/vip/get_auto_card_num/", ApiPaths.preServerUrl,
                "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, params);

        // Starts empty so both callbacks get a non-null string even when the request fails.
        String cardNum = "";
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result, cardNum);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            result.readFromJson(object);
            // Only a 200 status reads card_num; getString throws if the key is missing, and the
            // catch then leaves cardNum empty while result keeps the parsed status.
            if (result.statusCode == 200) {
                cardNum = object.getString("card_num");
            }
        } catch (Exception e) {
            /* no-op */
        }

        listener.handleResult(result, cardNum);
    }
}
