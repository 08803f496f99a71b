/*
 * Fetches one membership card's details by guid from query_vip_detail. On status 200 the top-level
 * response object is parsed into a VipDetails, and the callback receives the TaskResult with that
 * object. A null or empty response goes to onResult with status 102. Otherwise handleResult
 * receives the object, which is still at its defaults if the status was not 200 or parsing failed
 * before readFromJson.
 */
package app.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获得会员卡详细信息
 */
public class VipDetailsTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * The constructor's long is auto-boxed here; String.valueOf later prints it as a plain number.
     */
    private final Long vipGuid;

    public VipDetailsTask(Context context, ConfirmCallback callback, long vipGuid) {
        this.context = context;
        this.callback = callback;
        this.vipGuid = vipGuid;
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

        // Created up front so the callback always gets a non-null VipDetails.
        VipDetails data = new VipDetails();
        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("guid", String.valueOf(vipGuid)));

        String url = String.format("%s%s/query_vip_detail/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, parameters);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result, data);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
            // Only a 200 status fills the object; other statuses pass it on unfilled.
            if (result.statusCode == 200) {
                data.readFromJson(jsonObject);
            }
        } catch (Exception ignored) {
        }
        callback.handleResult(result, data);
    }
}
