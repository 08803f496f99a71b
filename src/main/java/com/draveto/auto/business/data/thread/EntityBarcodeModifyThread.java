/*
 * Assigns a barcode to a stored entity through the storage API, off the UI thread, and reports the
 * outcome through a ConfirmCallback. run() posts entity_guid, bar_code and a force flag. It then
 * delivers a TaskResult: status 102 through onResult when the reply is empty, otherwise the parsed
 * reply through handleResult.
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EntityBarcodeModifyThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String barCode;
    private final long entityGuid;
    /**
     * Sent as "1" when true and "0" when false.
     */
    private final boolean force;

    public EntityBarcodeModifyThread(Context context, ConfirmCallback callback, String barCode,
                                     long entityGuid, boolean force) {
        this.context = context;
        this.callback = callback;
        this.barCode = barCode;
        this.entityGuid = entityGuid;
        this.force = force;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A null callback ends the thread before any request is made.
        if (callback == null) return;

        callback.onTaskStarted();
        TaskResult result = new TaskResult();
        // Stays -1 if the reply body is not valid JSON.
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("entity_guid", String.valueOf(entityGuid)));
        params.add(new BasicNameValuePair("bar_code", barCode));
        params.add(new BasicNameValuePair("force", force ? "1" : "0"));

        // Unlike the carwashing requests, this one targets preServerUrl followed by
        // /storage/api/modify_entity_barcode/.
        String url = String.format("%s/storage/api/modify_entity_barcode/", ApiPaths.preServerUrl);
        String body = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(body)) {
            // empty response
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // Parse errors are dropped, and handleResult is still called with whatever status the
        // result holds.
        try {
            JSONObject jsonData = new JSONObject(body);
            result.readFromJson(jsonData);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
