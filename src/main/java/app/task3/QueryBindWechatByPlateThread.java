/*
 * Sends plate_num as a one-field form to the query_if_plate_bind_wechat path on a background
 * thread and reports the resulting TaskResult through the ConfirmCallback. After onTaskStarted, an
 * empty reply goes to onResult with status 102 and any other reply to handleResult. Both calls run
 * on this worker thread.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import app.callback.ConfirmCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QueryBindWechatByPlateThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Not final like the other fields, but only read once, in run().
     */
    private String plateNum;

    public QueryBindWechatByPlateThread(Context context, ConfirmCallback callback, String plateNum) {
        this.context = context;
        this.callback = callback;
        this.plateNum = plateNum;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(10);

        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", plateNum));

        String uri = String.format("%s/task/api/query_if_plate_bind_wechat/", ApiPaths.preServerUrl);
        String resp = NetUtils.postFormWithContext(context, uri, params);
        // Both a null and an empty reply end here with status 102.
        if (TextUtils.isEmpty(resp)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(resp);
            // A reply that is not a JSON object leaves status -1 for handleResult.
            result.readFromJson(jsonObject);
        } catch (Exception e) {
        }

        callback.handleResult(result);
    }

}
