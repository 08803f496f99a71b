/*
 * Fetches the bound-user list. run posts an empty form to query_bind_user_list and, when the
 * status is 200, parses bind_user_list into VipInfo objects. The TaskResult and the list then go
 * to the ConfirmCallback. The list is never null: it stays empty on a null or empty response
 * (status 102 via onResult), on a non-200 status, or when parsing fails before the first entry.
 */
package app.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询绑定用户名单
 */
public class QueryBindUserListTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    public QueryBindUserListTask(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (null == callback) {
            return;
        }
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        final ArrayList<VipInfo> userList = new ArrayList<>();
        // The request carries no form fields.
        final ArrayList<NameValuePair> parameters = new ArrayList<>();

        String url = String.format("%s%s/query_bind_user_list/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, parameters);

        // The empty list is passed so the callback never receives null.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result, userList);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
            // The array is read only on 200; if it is missing or an element fails, the exception
            // is swallowed and handleResult gets the entries read so far.
            if (result.statusCode == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("bind_user_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    VipInfo data = new VipInfo();
                    data.readFromJson(jsonArray.getJSONObject(i));
                    userList.add(data);
                }
            }
        } catch (Exception ignored) {
        }
        callback.handleResult(result, userList);
    }
}
