package app.task2;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ResultCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import vip.DailySummary;

/**
 * Background thread loading the daily member recharge/consume totals between two "yyyy/MM/dd"
 * dates. The callback always gets a list, empty on 101, 102 or any non-200 status.
 */
public class StatLoadTask extends Thread {
    private final Context context;
    private final ResultCallback callback;
    private final String startDate;
    private final String endDate;

    public StatLoadTask(Context context, ResultCallback callback, String startDate, String endDate) {
        this.context = context;
        this.callback = callback;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void run() {
        // Thread.run() with no Runnable does nothing; the work is all below.
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Without a callback nothing is loaded and no request is sent.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        // Stays -1 when the reply is not valid JSON.
        result.statusCode = -1;
        ArrayList<DailySummary> records = new ArrayList<>();

        if (!NetUtils.isNetworkAvailable(context)) {
            // 101 means no network; no request is sent.
            result.statusCode = 101;
            callback.onResult(result, records);
            return;
        }

        ArrayList<NameValuePair> params = new ArrayList<>();
        // The server reads start_dt and end_dt; DataLoadTask sends start_date and end_date.
        params.add(new BasicNameValuePair("start_dt", startDate));
        params.add(new BasicNameValuePair("end_dt", endDate));
        String url = String.format("%s/datastat/api/query_vip_stat/", ApiPaths.preServerUrl);
        String resultStr = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(resultStr)) {
            // 102 means the server gave an empty or missing reply.
            result.statusCode = 102;
            callback.onResult(result, records);
            return;
        }
        // A malformed reply keeps the status read so far and the records parsed before the error.
        try {
            JSONObject json = new JSONObject(resultStr);
            result.readFromJson(json);
            if (result.statusCode == 200) {
                JSONArray array = json.getJSONArray("vip_stat_list");
                for (int i = 0; i < array.length(); i++) {
                    DailySummary item = new DailySummary();
                    item.readFromJson(array.getJSONObject(i));
                    records.add(item);
                }
            }
        } catch (Exception ignore) {
        }
        callback.onResult(result, records);
    }
}
