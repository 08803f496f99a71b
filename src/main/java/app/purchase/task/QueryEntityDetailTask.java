/*
 * Background thread that fetches one item's details by its guid. It always hands the callback a
 * TaskResult together with an EntityItem. That item stays freshly constructed unless the server
 * answers with status 200, in which case it is filled from the top level of the reply. Status 101
 * (no network) and 102 (empty reply) go to onResult; parsed replies go to handleResult.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 查询商品详情
 */
public class QueryEntityDetailTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final long entityGuid;

    public QueryEntityDetailTask(Context context, ConfirmCallback callback, long entityGuid) {
        this.context = context;
        this.callback = callback;
        this.entityGuid = entityGuid;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Without a callback nothing is fetched.
        if (callback == null) return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Created before the network check, so every path hands the callback a non-null item, even
        // if that item is only the unfilled default.
        EntityItem entity = new EntityItem();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, entity);
            return;
        }

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("entity_guid", String.valueOf(entityGuid)));

        String url = String.format("%s/storage/api/query_entity_detail/", ApiPaths.preServerUrl);
        String content = NetUtils.postFormWithContext(context, url, params);
        // Reached when the reply is null or zero-length.
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result, entity);
            return;
        }

        try {
            JSONObject json = new JSONObject(content);
            result.readFromJson(json);
            // The item is filled only when the status is 200; for any other status it stays in its
            // default state.
            if (result.statusCode == 200) {
                // Reads from the same top-level object as the TaskResult, not from a nested key.
                entity.readFromJson(json);
            }
        } catch (Exception e) {
        }
        // If the item's readFromJson throws, it may be partly filled while the result already says
        // 200.
        callback.handleResult(result, entity);
    }
}
