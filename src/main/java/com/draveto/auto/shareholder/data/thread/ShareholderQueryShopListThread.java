/*
 * Looks up the shops linked to a shareholder's phone number on a background thread. The request
 * goes to /oss/api/query_shareholder_shop_list/ on a base URL read from preferences, not on
 * ApiPaths.preServerUrl as in the other shareholder calls. On status 200 each element of
 * "server_list" becomes a ShareholderShopInfo. The callback gets the result and the list: through
 * onResult with status 102 when no body arrives, otherwise through handleResult.
 */
package com.draveto.auto.shareholder.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.prefs.PreferenceHelper;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShareholderQueryShopListThread extends Thread {
    private final ConfirmCallback callback;

    private final Context context;
    private final String phoneNum;

    public ShareholderQueryShopListThread(Context context, ConfirmCallback callback, String phoneNum) {
        this.context = context;
        this.callback = callback;
        this.phoneNum = phoneNum;
    }

    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (this.callback == null) {
            return;
        }

        this.callback.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;
        List<shareholder.ShareholderShopInfo> shopInfoList = new ArrayList();

        List<BasicNameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("phonenum", phoneNum));
        // The base URL is read from the "boss_url" preference, with ApiPaths.websiteUrl passed as
        // the last argument to getString2.
        String url = String.format("%s/oss/api/query_shareholder_shop_list/",
                PreferenceHelper.getString2(context, "boss_url", ApiPaths.websiteUrl));
        String jsonText = NetUtils.postFormWithContext(context, url, params);
        // Covers both a null and an empty response.
        if (TextUtils.isEmpty(jsonText)) {
            taskResult.statusCode = 102;
            this.callback.onResult(taskResult, shopInfoList);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            taskResult.readFromJson(jsonObject);

            // The list is filled only on status 200; on any other status an empty list goes to
            // handleResult.
            if (taskResult.statusCode == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("server_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    shareholder.ShareholderShopInfo item = new shareholder.ShareholderShopInfo();
                    // An element that fails to parse stops the loop; the shops read before it are
                    // still passed on, together with the parsed status.
                    item.readFromJson(jsonArray.getJSONObject(i));
                    shopInfoList.add(item);
                }
            }
        } catch (Exception e) {
        }

        this.callback.handleResult(taskResult, shopInfoList);
    }
}
