/*
 * Fetches the chain shops for the stored tenant and returns them as SwitchShopInfo objects to the
 * callback. The tenant id is read from preferences inside run(), posted to the URL built by
 * NetUtils.buildBaseUrl, and on a 200 status each element of "chain_shop_info_list" becomes one
 * SwitchShopInfo. An empty response reaches onResult with 102 and an empty list; anything else
 * reaches handleResult.
 */
package app.network.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.prefs.PreferenceHelper;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.SwitchShopInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchShopListTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;

    public SwitchShopListTask(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (this.callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;

        List<SwitchShopInfo> chainShopInfoList = new ArrayList<>();

        ArrayList<NameValuePair> parameters = new ArrayList<>();

        // Read when run() executes, not at construction, so a tenant id saved after the task is
        // created but before it runs is the one sent; with no stored value, 0 is used.
        long tenant_id = PreferenceHelper.getLong2(this.context,
                "key_tenant_id",
                0L);

        // Concatenation gives decimal text, e.g. 1057 becomes "1057", and a missing tenant is sent
        // as "0".
        parameters.add(new BasicNameValuePair("tenant_id", "" + tenant_id));

        final String url = NetUtils.buildBaseUrl(ApiPaths.queryChainShopInfoListPath);

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, chainShopInfoList);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                // If element i fails to parse, items 0 to i-1 stay in the list and the rest are
                // dropped, because the exception leaves the loop and is swallowed.
                JSONArray array = json.getJSONArray("chain_shop_info_list");
                for (int i = 0; i < array.length(); i++) {
                    SwitchShopInfo item = new SwitchShopInfo();
                    item.readFromJson(array.getJSONObject(i));
                    chainShopInfoList.add(item);
                }
            }
        } catch (Exception e) {
        }

        callback.handleResult(taskResult, chainShopInfoList);
    }
}
