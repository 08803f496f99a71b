/*
 * Creates a new stock entity on the server from an EntityItem and a category name. It returns the
 * server's status and the created entity as parsed from the reply. run builds the form, posts it
 * to the storage add_entity endpoint and reports through the ConfirmCallback, passing a non-null
 * EntityItem on every path that reaches the listener.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddEntityTask extends Thread {
    private final Context context;
    private final ConfirmCallback listener;
    private final EntityItem item;
    private final String categoryName;

    public AddEntityTask(Context context, ConfirmCallback listener, EntityItem item, String categoryName) {
        this.context = context;
        this.listener = listener;
        this.item = item;
        this.categoryName = categoryName;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // With no listener the task returns at once, so no request is made and onTaskStarted is
        // not called.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // It is created up front so both callback paths, including the empty-response one, pass an
        // object rather than null. It keeps its defaults unless a 200 reply is parsed.
        EntityItem resultData = new EntityItem();
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // A null or empty category name is replaced by a fixed placeholder label, so this field
        // never goes out blank.
        params.add(new BasicNameValuePair("category_name",
                TextUtils.isEmpty(categoryName) ? "未知" : categoryName));
        params.add(new BasicNameValuePair("name", item.name));
        params.add(new BasicNameValuePair("model", item.model));
        params.add(new BasicNameValuePair("sale_price", String.valueOf(item.sale_price)));
        // The barcode is always sent as an empty string, and no field of item is consulted for it.
        params.add(new BasicNameValuePair("bar_code", ""));
        params.add(new BasicNameValuePair("car_model", item.car_model));
        params.add(new BasicNameValuePair("remark", item.remark));

        String respBody = NetUtils.postFormWithContext(context, String.format(
                "%s/storage/api/add_entity/",
                ApiPaths.preServerUrl), params);

        // A null or empty body is reported as status 102 through onResult, together with the
        // still-empty resultData.
        if (TextUtils.isEmpty(respBody)) {
            result.statusCode = 102;
            listener.onResult(result, resultData);
            return;
        }

        try {
            JSONObject jo = new JSONObject(respBody);
            result.readFromJson(jo);
            // The entity is read only on status 200. A 200 reply without an "entity" object throws
            // into the catch below, which leaves resultData unfilled while the status stays 200.
            if (result.statusCode == 200) {
                JSONObject jobj = jo.getJSONObject("entity");
                resultData.readFromJson(jobj);
            }
        } catch (Exception e) {
        }

        listener.handleResult(result, resultData);
    }
}
