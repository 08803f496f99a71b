package app.task2;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import vip.ServiceItem2;

/**
 * Background thread loading the sales totals per pay type between two "yyyy/MM/dd" dates. The
 * callback always gets a list, empty on 101, 102 or any non-200 status.
 */
public class DataLoadTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String startDate;
    private final String endDate;

    public DataLoadTask(Context context, ConfirmCallback callback, String startDate, String endDate) {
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
        ArrayList<ServiceItem2> items = new ArrayList<>();

        if (!NetUtils.isNetworkAvailable(context)) {
            // 101 means no network; no request is sent.
            result.statusCode = 101;
            callback.onResult(result, items);
            return;
        }

        ArrayList<NameValuePair> params = new ArrayList<>();
        // The server reads start_date and end_date; StatLoadTask sends start_dt and end_dt
        // instead.
        params.add(new BasicNameValuePair("start_date", startDate));
        params.add(new BasicNameValuePair("end_date", endDate));
        String url = String.format("%s/datastat/api/query_pay_order_stat/", ApiPaths.preServerUrl);
        String resultStr = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(resultStr)) {
            // 102 means the server gave an empty or missing reply.
            result.statusCode = 102;
            callback.onResult(result, items);
            return;
        }
        // A malformed reply keeps the status read so far and the items parsed before the error.
        try {
            JSONObject json = new JSONObject(resultStr);
            result.readFromJson(json);
            if (result.statusCode == 200) {
                JSONArray array = json.getJSONArray("pay_type_list");
                for (int i = 0; i < array.length(); i++) {
                    ServiceItem2 item = new ServiceItem2();
                    item.readFromJson(array.getJSONObject(i));
                    items.add(item);
                }
            }
        } catch (Exception ignore) {
        }
        callback.handleResult(result, items);
    }
}
