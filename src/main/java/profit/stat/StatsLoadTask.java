/*
 * Background thread that posts a start and end date to the profit statistics endpoint and hands a
 * TaskResult and ProfitReport to a ConfirmCallback. The status code carries the outcome: 101 when
 * there is no network and 102 for an empty response. Otherwise it is whatever the JSON sets, or -1
 * if parsing fails before a status is read.
 */
package profit.stat;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import finance.ProfitReport;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StatsLoadTask extends Thread{

    private final Context context;
    private final ConfirmCallback listener;
    private final long startTime;
    private final long endTime;

    public StatsLoadTask(Context context, ConfirmCallback listener, long startTime, long endTime) {
        this.context = context;
        this.listener = listener;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Without a listener there is nowhere to deliver the outcome, so no request is made.
        if (listener == null) {
            return;
        }

        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;
        ProfitReport report = new ProfitReport();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result, report);
            return;
        }

        ArrayList<NameValuePair> postParams = new ArrayList<>();

        // The millisecond timestamps are formatted as yyyy/MM/dd in the default time zone, so the
        // range is sent at day granularity.
        Format format = new SimpleDateFormat("yyyy/MM/dd");
        postParams.add(new BasicNameValuePair("start_dt", format.format(startTime)));
        postParams.add(new BasicNameValuePair("end_dt", format.format(endTime)));

        String url = String.format("%s%s/query_profit_stat/", ApiPaths.preServerUrl, "/carwashing/api");

        String json = NetUtils.postFormWithContext(context, url, postParams);
        if (TextUtils.isEmpty(json)) {
            result.statusCode = 102;
            listener.onResult(result, report);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            result.readFromJson(jsonObject);
            // The report is filled only for status 200, and any other status leaves it as
            // constructed.
            if (result.statusCode == 200) {
                report.readFromJson(jsonObject);
            }
        } catch (Exception ignored) {
        }

        // The early exits call onResult, but a completed request goes to handleResult, even when
        // JSON parsing threw.
        listener.handleResult(result, report);
    }
}
