/*
 * Posts a feedback text to the add_feedback endpoint on a background thread and reports only the
 * resulting status through the callback. After onTaskStarted, an empty response goes to onResult
 * with status 102; any other response goes to handleResult after TaskResult.readFromJson.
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

public class FeedbackTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Sent as given under "desc"; no length or emptiness check happens in this class.
     */
    private final String desc;

    public FeedbackTask(Context context, ConfirmCallback callback, String desc) {
        this.context = context;
        this.callback = callback;
        this.desc = desc;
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

        parameters.add(new BasicNameValuePair("desc", desc));

        final String url = String.format("%s%s/add_feedback/",
                ApiPaths.preServerUrl,
                "/carwashing/api");

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult);
            return;
        }

        // A body that isn't JSON leaves status -1; the exception is swallowed and handleResult
        // still runs.
        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
        } catch (Exception e) {
        }

        callback.handleResult(taskResult);
    }
}
