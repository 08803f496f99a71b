/*
 * Runs a paged entity search on a background thread and reports the status, the matching
 * EntityItems and the page count through the ConfirmCallback. The query text and paging come from
 * QueryInfo, and the constructor fixes the count filter, date ordering and optional category.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.model.QueryInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EntitySearchTask extends Thread {
    private final Context context;
    private final ConfirmCallback listener;
    private final QueryInfo queryInfo;
    private final long categoryGuid;
    /**
     * These two are not final, but they are assigned only in the constructor and are sent
     * unchanged.
     */
    private int filterCount;
    private int orderByDt;

    public EntitySearchTask(Context context, ConfirmCallback listener, QueryInfo queryInfo, long categoryGuid, int filterCount, int orderByDt) {
        this.context = context;
        this.listener = listener;
        this.queryInfo = queryInfo;
        this.categoryGuid = categoryGuid;
        this.filterCount = filterCount;
        this.orderByDt = orderByDt;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Without a listener the search is skipped entirely.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;
        ArrayList<EntityItem> items = new ArrayList<>();

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // page_index and page_size pass through as given, so the server receives whatever page
        // numbering the caller uses.
        params.add(new BasicNameValuePair("q", queryInfo.q));
        params.add(new BasicNameValuePair("page_index", String.valueOf(queryInfo.page_index)));
        params.add(new BasicNameValuePair("page_size", String.valueOf(queryInfo.page_size)));
        params.add(new BasicNameValuePair("filter_count", String.valueOf(filterCount)));
        params.add(new BasicNameValuePair("order_by_dt", String.valueOf(orderByDt)));
        // A category guid of zero or below means no category filter, and the key is then left out
        // of the form altogether.
        if (categoryGuid > 0) {
            params.add(new BasicNameValuePair("category_guid", String.valueOf(categoryGuid)));
        }

        String respBody = NetUtils.postFormWithContext(context, String.format(
                "%s/qsearch/api/v1/entity_search/",
                ApiPaths.preServerUrl), params);

        // A null or empty body is reported as status 102 through onResult, with an empty list and
        // zero pages.
        if (TextUtils.isEmpty(respBody)) {
            result.statusCode = 102;
            listener.onResult(result, items, 0);
            return;
        }

        // numPages stays 0 unless a 200 reply provides num_pages, so failed and non-200 replies
        // report zero pages.
        int numPages = 0;
        try {
            JSONObject jo = new JSONObject(respBody);
            result.readFromJson(jo);
            if (result.statusCode == 200) {
                // num_pages is read before the list, so a reply missing it throws and skips the
                // list, leaving items empty.
                numPages = jo.getInt("num_pages");

                JSONArray jsonArray = jo.getJSONArray("entity_list");
                // If entry i fails to parse, the catch ends the loop and items keeps entries 0 to
                // i-1. For example, a failure at index 3 delivers three items.
                for (int i = 0; i < jsonArray.length(); ++i) {
                    EntityItem item = new EntityItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    item.readFromJson(jsonObject);
                    items.add(item);
                }
            }
        } catch (Exception ignored) {
        }
        listener.handleResult(result, items, numPages);
    }
}
