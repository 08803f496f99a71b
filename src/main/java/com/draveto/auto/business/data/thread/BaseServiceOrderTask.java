/*
 * Runs the shared flow of tasks that post to the modify_service_order endpoint: threading,
 * posting, status parsing and callbacks. Each subclass chooses the form fields through fillParams,
 * which runs on the worker thread after onTaskStarted and before the post.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class BaseServiceOrderTask extends Thread {
    /**
     * The fields are private, so a subclass sees the order only as the argument passed to
     * fillParams.
     */
    private final Context context;
    private final ConfirmCallback listener;
    private final ServiceOrder order;

    public BaseServiceOrderTask(Context context, ConfirmCallback listener, ServiceOrder order) {
        this.context = context;
        this.listener = listener;
        this.order = order;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // With no listener neither fillParams nor the request runs.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // params starts empty, so the form holds exactly what fillParams adds, and if it adds
        // nothing an empty form is still posted.
        fillParams(params, order);

        String respBody = NetUtils.postFormWithContext(context, String.format(
                "%s%s/modify_service_order/",
                ApiPaths.preServerUrl,
                "/carwashing/api"
        ), params);

        // A null or empty body becomes status 102 through onResult.
        if (TextUtils.isEmpty(respBody)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // A parse failure leaves the status at -1 or wherever readFromJson left it.
        try {
            JSONObject jo = new JSONObject(respBody);
            result.readFromJson(jo);
        } catch (Exception e) {
        }
        listener.handleResult(result);
    }

    /**
     * Called once per run with the constructor's order. Implementations append to params and
     * should not expect any keys to be present already.
     */
    public abstract void fillParams(ArrayList<BasicNameValuePair> params, ServiceOrder order);
}
