/*
 * Adds a list of selected entity items to a collect order on a background thread, and reports
 * through a ConfirmCallback with the result and an entity name. Unlike most threads here, it first
 * checks network availability and reports 101 without posting when there is none. Each item
 * becomes a JSON object of guid and selected count, and all of them are sent inside one JSON array
 * form field. The name is filled only for a 203 reply.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddEntityOrderListThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final long collectOrderGuid;
    /**
     * A raw list whose elements are cast to EntityItem in run. Any other element type throws
     * ClassCastException, which the catch there swallows, and entity_list is then left out of the
     * form.
     */
    private final ArrayList entityItems;

    public AddEntityOrderListThread(Context context, ConfirmCallback listener,
                                     long collectOrderGuid, ArrayList entityItems) {
        this.context = context;
        this.listener = listener;
        this.collectOrderGuid = collectOrderGuid;
        this.entityItems = entityItems;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ResultCallback callback = listener;
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;
        ArrayList<EntityItem> entityItemList = new ArrayList<>();
        // Stays empty on every path except a parsed 203 reply that carries entity_name.
        String entityName = "";

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result, entityName);
        } else {
            ArrayList<NameValuePair> urlParams = new ArrayList<>();
            urlParams.add(new BasicNameValuePair("collect_order_guid", String.valueOf(collectOrderGuid)));
            try {
                JSONArray listJA = new JSONArray();
                Iterator iterator = entityItems.iterator();
                while (iterator.hasNext()) {
                    EntityItem ei = (EntityItem) iterator.next();
                    JSONObject item = new JSONObject();
                    item.put("guid", ei.guid);
                    item.put("count",ei.selected_count);
                    listJA.put(item);
                }
                // The whole array goes as a single string field, with one object per item in the
                // list's iteration order.
                urlParams.add(new BasicNameValuePair("entity_list", listJA.toString()));
            } catch (Exception ex) {

            }
            String srvOrderGuidListURL = String.format("%s%s/v2/add_entity_order_list/", ApiPaths.preServerUrl, "/carwashing/api");
            String response = NetUtils.postFormWithContext(context, srvOrderGuidListURL, urlParams);
            if (TextUtils.isEmpty(response)) {
                result.statusCode = 102;
                listener.onResult(result, entityName);
            } else {
                try {
                    JSONObject jo = new JSONObject(response);
                    result.readFromJson(jo);

                    // 203 carries the name of the entity the server reports
                    if (result.statusCode == 203) {
                        // getString throws if the key is missing. The catch then leaves entityName
                        // empty while result keeps the parsed 203 status.
                        entityName = jo.getString("entity_name");
                    }
                } catch (Exception e) {

                }
                listener.handleResult(result, entityName);
            }
        }
    }
}
