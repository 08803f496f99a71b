/*
 * Updates a stored entity item from a background thread and returns both a TaskResult and the
 * server's copy of the entity to a ConfirmCallback. run posts the item's fields, and on a 200
 * reply fills a fresh EntityItem from the reply's entity object. The URL is preServerUrl +
 * "/storage/api/modify_entity/", outside the carwashing API prefix, and the post uses
 * InitApp.getAppContext().
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyEntityThread extends Thread {

    private final ConfirmCallback listener;
    /**
     * Source of the form fields; never modified here, since the reply is read into a separate
     * item.
     */
    private final EntityItem entityItem;
    private final String categoryName;

    public ModifyEntityThread(Context context, ConfirmCallback listener,
                              EntityItem e, String categoryName) {
        super();
        this.listener = listener;
        entityItem = e;
        this.categoryName = categoryName;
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
        // Always handed to the callback, so on failure it is a freshly constructed EntityItem
        // rather than null.
        EntityItem item = new EntityItem();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("entity_guid", String.valueOf(entityItem.guid)));
        // A null or empty category name is replaced by a fixed placeholder, so this field is never
        // blank.
        params.add(new BasicNameValuePair("category_name",
                TextUtils.isEmpty(categoryName) ? "未知" : categoryName));
        params.add(new BasicNameValuePair("name", entityItem.name));
        params.add(new BasicNameValuePair("model", entityItem.model));
        params.add(new BasicNameValuePair("sale_price", String.valueOf(entityItem.sale_price)));
        params.add(new BasicNameValuePair("bar_code", entityItem.bar_code));
        params.add(new BasicNameValuePair("car_model", entityItem.car_model));
        params.add(new BasicNameValuePair("alert_count", String.valueOf(entityItem.alert_count)));
        params.add(new BasicNameValuePair("remark", entityItem.remark));

        String url = String.format("%s/storage/api/modify_entity/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(InitApp.getAppContext(), url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            // The callback gets the unfilled item alongside status 102.
            listener.onResult(result, item);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            result.readFromJson(object);
            // entity is read only on status 200; if that key is missing, getJSONObject throws and
            // item stays unfilled while result already holds the parsed status.
            if (result.statusCode == 200) {
                item.readFromJson(object.getJSONObject("entity"));
            }
        } catch (Exception e) {
            /* no-op */
        }

        listener.handleResult(result, item);
    }
}
