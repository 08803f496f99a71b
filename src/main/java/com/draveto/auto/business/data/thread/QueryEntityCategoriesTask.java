/*
 * Loads the entity categories from the storage endpoint and hands them to the listener as a tree
 * of top-level categories with nested childCategories. run checks the network, posts an empty form
 * and reads the status. parseCategories then parses the same body a second time to build the tree,
 * whatever status the reply carries.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityCategory;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryEntityCategoriesTask extends Thread {
    public QueryEntityCategoriesTask(Context context, ConfirmCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns only the roots, and every other category is reached through its parent's
     * childCategories. Entries are keyed by guid, so a repeated guid keeps the later entry and
     * drops the earlier one.
     */
    private ArrayList<EntityCategory> parseCategories(String body) {
        ArrayList<EntityCategory> categories = new ArrayList<>();
        HashMap<Long, EntityCategory> map = new HashMap<>();

        // A parse failure partway keeps the categories read before it. A body without
        // "entity_category_list" gives an empty map and thus an empty list.
        try {
            JSONObject jo = new JSONObject(body);
            JSONArray jsonArray = jo.getJSONArray("entity_category_list");

            for (int i = 0; i < jsonArray.length(); ++i) {
                EntityCategory item = new EntityCategory();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                item.readFromJson(jsonObject);
                map.put(item.guid, item);
            }
        } catch (Exception ignored) {
        }

        // Attach each category to its parent; categories without a known parent are top level
        for (Map.Entry<Long, EntityCategory> e : map.entrySet()) {
            // Iteration follows HashMap order, so neither the roots nor each childCategories list
            // keep the reply's order. Example: guid 1 with father 0, guid 2 with father 1 and guid
            // 3 with father 9, with neither 0 nor 9 listed, returns 1 and 3, and 2 goes under 1.
            EntityCategory iCategory = e.getValue();
            EntityCategory parentCategory = map.get(iCategory.father_guid);
            if (parentCategory != null) {
                parentCategory.childCategories.add(iCategory);
            } else {
                categories.add(iCategory);
            }
        }
        return categories;
    }

    private final Context context;
    private final ConfirmCallback listener;

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Without a listener the task returns before the network check.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;
        ArrayList<EntityCategory> categories = new ArrayList<>();

        // When offline, nothing is sent, and the listener gets status 101 with an empty list
        // through onResult.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result, categories);
            return;
        }

        // The endpoint takes no parameters, so an empty form is posted.
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        String respBody = NetUtils.postFormWithContext(context, String.format(
                "%s/storage/api/query_entity_category/",
                ApiPaths.preServerUrl
        ), params);

        // A null or empty body becomes status 102 with an empty list.
        if (TextUtils.isEmpty(respBody)) {
            result.statusCode = 102;
            listener.onResult(result, categories);
            return;
        }

        try {
            JSONObject jo = new JSONObject(respBody);
            result.readFromJson(jo);
        } catch (Exception e) {
        }
        // parseCategories re-parses respBody on its own, so it runs even when readFromJson failed
        // or the status is not 200.
        listener.handleResult(result, parseCategories(respBody));
    }
}
