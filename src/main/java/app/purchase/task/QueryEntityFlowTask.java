/*
 * Background thread that fetches the stock movement records for one guid within a time range. It
 * posts the guid and both timestamps, then fills a StockFlowReport from the reply when the status
 * is 200. Every path gives the callback a non-null report. Status 101 (no network) and 102 (empty
 * reply) go to onResult; parsed replies go to handleResult.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.StockFlowReport;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 查询商品流动记录
 */
public class QueryEntityFlowTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final long startTimestamp;
    private final long endTimestamp;
    private final long guid;

    /**
     * Note the argument order: guid comes before the two timestamps, while the fields are declared
     * in a different order.
     */
    public QueryEntityFlowTask(Context context, ConfirmCallback callback, long guid, long startTimestamp, long endTimestamp) {
        this.context = context;
        this.callback = callback;
        this.guid = guid;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // No callback means no request is made.
        if (callback == null) return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Built before any check, so failure paths hand over an empty report rather than null.
        StockFlowReport report = new StockFlowReport();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, report);
            return;
        }

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("guid", String.valueOf(guid)));
        // Timestamps are sent exactly as given; this code does no range or unit check, and start
        // may even be later than end.
        params.add(new BasicNameValuePair("start_timestamp", String.valueOf(startTimestamp)));
        params.add(new BasicNameValuePair("end_timestamp", String.valueOf(endTimestamp)));

        String url = String.format("%s/storage/api/query_entity_flow/", ApiPaths.preServerUrl);
        String content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content))
        {
            // Covers both null and empty reply text.
            result.statusCode = 102;
            callback.onResult(result, report);
            return;
        }

        try {
            JSONObject json = new JSONObject(content);
            result.readFromJson(json);
            // Other status codes leave the report in its default state.
            if (result.statusCode == 200) {
                // Reads the report from the same top-level object as the TaskResult.
                report.readFromJson(json);
            }
        } catch (Exception e) {
        }
        // If report parsing throws partway, the report may be partly filled even though the status
        // is 200.
        callback.handleResult(result, report);
    }
}
