/*
 * Fetches service categories on a background thread and reports them to a ConfirmCallback as a
 * tree. After a network check and an empty-reply check, run() reads the status from the reply. It
 * then passes the raw reply text to buildCategoryTree, which links each category under its parent
 * and returns the top-level ones.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.ServiceCategory;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import app.callback.ConfirmCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceCategoryThread extends Thread {

    private final Context context;
    private final ConfirmCallback callback;


    public ServiceCategoryThread(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Parses the reply a second time and indexes the categories by guid. Each category whose
     * father_guid matches another category is added to that parent's childCategories; all others
     * become roots. For example, guid 1 (father 0, absent) and guid 2 (father 1) give a tree of
     * [1] with child [2]. A duplicate guid overwrites the earlier entry. Because HashMap order is
     * used, the order of roots and children is not stable.
     */
    private ArrayList buildCategoryTree(String rst) {
        ArrayList tree = new ArrayList();

        HashMap hashMap = new HashMap();
        try {
            JSONObject obj = new JSONObject(rst);

            JSONArray ja = obj.getJSONArray("service_category_list");
            for (int i = 0; i < ja.length(); i++) {
                ServiceCategory category = new ServiceCategory();
                category.readFromJson(ja.getJSONObject(i));
                hashMap.put(category.guid, category);
            }

        } catch (Exception e) {
        }

        Set set = hashMap.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            ServiceCategory category = (ServiceCategory) mapEntry.getValue();
            ServiceCategory father = (ServiceCategory) hashMap.get(category.father_guid);
            if (father != null) {
                father.childCategories.add(category);
            } else {
                tree.add(category);
            }
        }

        return tree;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList list = new ArrayList();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, list);
            return;
        }

        ArrayList pairList = new ArrayList();
        String rst = NetUtils.postFormWithContext(context, String.format("%s%s/query_service_category/", ApiPaths.preServerUrl, "/carwashing/api"), pairList);
        if (TextUtils.isEmpty(rst)) {
            result.statusCode = 102;
            callback.onResult(result, list);
            return;
        }

        try {
            JSONObject obj = new JSONObject(rst);
            result.readFromJson(obj);
        } catch (Exception e) {
        }

        // The tree is built whatever the status is. A reply without service_category_list yields
        // an empty list.
        list = buildCategoryTree(rst);
        callback.handleResult(result, list);
    }
}
