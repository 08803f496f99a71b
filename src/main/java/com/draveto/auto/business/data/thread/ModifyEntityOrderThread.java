/*
 * Sends edits to one entity order, its remark, count and payable amount, to the v2
 * modify_entity_order endpoint on a background thread. The outcome goes to a ConfirmCallback as a
 * TaskResult: onResult with status 102 for an empty reply, handleResult after parsing otherwise.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyEntityOrderThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final EntityOrder entityOrder;

    public ModifyEntityOrderThread(Context context, ConfirmCallback listener, EntityOrder entityOrder) {
        super();
        this.context = context;
        this.listener = listener;
        this.entityOrder = entityOrder;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // A null callback ends the thread before onTaskStarted and before any request.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("entity_order_guid", String.valueOf(entityOrder.guid)));
        params.add(new BasicNameValuePair("remark", entityOrder.remark));
        // count goes through Utils.formatNumber rather than String.valueOf, so its text form is
        // whatever that helper produces.
        params.add(new BasicNameValuePair("count", Utils.formatNumber(entityOrder.count)));
        // String.valueOf yields the plain Java text form, e.g. a double 12.5 is sent as "12.5".
        params.add(new BasicNameValuePair("payable", String.valueOf(entityOrder.payable)));
        // The path carries a v2 segment: preServerUrl + "/carwashing/api/v2/modify_entity_order/".
        String url = String.format("%s%s/v2/modify_entity_order/", ApiPaths.preServerUrl,
                "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // A parse failure is swallowed, leaving status -1 for handleResult.
            result.readFromJson(object);
        } catch (Exception e) {
            /* no-op */
        }

        listener.handleResult(result);
    }
}
