/*
 * Requests the finance flow list for a time range, optionally narrowed to one flow type. Every
 * outcome is passed to a TaskListener as a one-element TaskResult array. The listener may be null,
 * in which case results are dropped. Callers parse the result themselves.
 */
package finance2;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class FlowFetcher {
    /**
     * A flowTypeGuid of zero or less leaves out flow_type_id, so the query covers all types. For
     * example, 0 sends only the two timestamps.
     */
    public void fetchFlows(long flowTypeGuid, long startTimestamp, long endTimestamp, final TaskListener callback) {
        ArrayList params = new ArrayList();
        if (flowTypeGuid > 0) {
            params.add(new BasicNameValuePair("flow_type_id", flowTypeGuid + ""));
        }
        // The timestamps are sent as decimal strings exactly as given. No conversion to dates
        // happens here.
        params.add(new BasicNameValuePair("start_timestamp", String.valueOf(startTimestamp)));
        params.add(new BasicNameValuePair("end_timestamp", String.valueOf(endTimestamp)));

        // The endpoint path from ApiPaths is turned into a full address by
        // NetUtils.buildCarwashingUrl.
        String action = NetUtils.buildCarwashingUrl(ApiPaths.queryFinanceFlowListPath);
        Call call = HttpManager.getInstance().newCall(action, params);
        call.enqueue(new AbstractTaskCallback() {

            // A reply that could not be read reaches the listener as a 208 result.
            @Override
            protected void onFailure(Call call, Exception e) {
                if (callback != null) {
                    callback.onResult(new TaskResult[]{new TaskResult(208, "")});
                }
            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                if (callback != null) {
                    // Every successful reply is forwarded unchanged, whatever its status code.
                    callback.onResult(new TaskResult[]{result});
                }
            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            public void onTaskStarted() {
                // onStarted is forwarded so the caller can show progress before the result
                // arrives.
                if (callback != null) {
                    callback.onStarted();
                }
            }
        });
    }
}
