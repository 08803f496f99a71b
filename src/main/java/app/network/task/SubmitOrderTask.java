/*
 * Forwards the alipayResult string to the alipay_sync_notify endpoint and reports back only the
 * parsed status. It follows the same thread and callback pattern as the others: onTaskStarted, a
 * single post, then onResult for an empty reply with status 102, or handleResult.
 */
package app.network.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SubmitOrderTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Passed through untouched under "alipay_result"; this class neither parses nor checks it.
     */
    private final String alipayResult;

    public SubmitOrderTask(Context context, ConfirmCallback callback, String alipayResult) {
        this.context = context;
        this.callback = callback;
        this.alipayResult = alipayResult;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (this.callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;

        ArrayList<NameValuePair> parameters = new ArrayList<>();

        parameters.add(new BasicNameValuePair("alipay_result", alipayResult));

        final String url = String.format("%s%s/alipay_sync_notify/",
                ApiPaths.preServerUrl,
                "/carwashing/api");

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult);
            return;
        }

        // Only the status is taken from the reply; a non-JSON body leaves it at -1 and
        // handleResult still runs.
        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
        } catch (Exception e) {
        }

        callback.handleResult(taskResult);
    }
}
