/*
 * Runs a keyword search for cars on a background thread and hands the matching CarInfo items to a
 * ConfirmCallback. run posts the keyword as a form, then parses the reply. A null or empty reply
 * is reported early through onResult with code 102. Otherwise the status and the parsed list go
 * through handleResult.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.CarInfo;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

/**
 * Each instance performs one request, and start() must be called for run to execute off the
 * caller's thread.
 */
public class CouponTargetSearchTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    private final String keyword;

    public CouponTargetSearchTask(Context context,
                                  ConfirmCallback callback,
                                  String keyword) {
        this.context = context;
        this.callback = callback;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // With no callback there is nobody to report to, so the task exits before any network
        // work.
        if (callback == null) return;
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        // -1 means no status yet. It survives into handleResult when the reply is not valid JSON,
        // because the JSONObject constructor throws before readFromJson can set a code.
        result.statusCode = -1;

        final ArrayList<CarInfo> data = new ArrayList<>();

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("q", keyword));

        final String url = String.format("%s%s/search_coupon_target/",
                ApiPaths.preServerUrl, "/carwashing/api"
        );
        String response = NetUtils.postFormWithContext(context, url, params);

        // TextUtils.isEmpty treats null and "" alike, so both skip parsing and report 102 with the
        // still-empty list.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result, data);
            return;
        }

        try {
            JSONObject responseObject = new JSONObject(response);
            result.readFromJson(responseObject);
            // Matches are read only on status 200; any other code reaches handleResult with an
            // empty list.
            if (result.statusCode == 200) {
                JSONArray dataObjects = responseObject.getJSONArray("match_list");
                for (int i = 0; i < dataObjects.length(); ++i) {
                    CarInfo item = new CarInfo();
                    item.readFromJson(dataObjects.getJSONObject(i));
                    data.add(item);
                }
            }
        } catch (Exception ignore) {
        }

        // A parse error is swallowed, so this call can receive a partial list holding the items
        // added before the failure.
        callback.handleResult(result, data);
    }
}
