/*
 * Posts the given type to the choose_recharge_type endpoint and delivers the "url" string from the
 * reply to the callback, from a background thread. The flow matches the other tasks here:
 * onTaskStarted, one form post, then onResult for an empty response or handleResult otherwise.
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

public class CreateOrderTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    private final int type;

    public CreateOrderTask(Context context, ConfirmCallback callback, int type) {
        this.context = context;
        this.callback = callback;
        this.type = type;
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

        // Sent as decimal text, e.g. type 3 becomes "3".
        parameters.add(new BasicNameValuePair("type", String.valueOf(this.type)));

        final String url = String.format("%s%s/choose_recharge_type/",
                ApiPaths.preServerUrl,
                "/carwashing/api");

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            // Empty response: status 102 and an empty url string go to onResult.
            taskResult.statusCode = 102;
            callback.onResult(taskResult, "");
            return;
        }

        // Stays "" unless the status is 200 and "url" is present, so the caller sees "" on a
        // non-200 status, on a parse error and on an empty response alike.
        String alipayUrl = "";
        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                alipayUrl = json.getString("url");
            }
        } catch (Exception e) {
        }

        callback.handleResult(taskResult, alipayUrl);
    }
}
