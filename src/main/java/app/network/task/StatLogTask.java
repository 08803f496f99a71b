/*
 * Posts one statistics log entry, made of a server id, log id, description and four extra strings,
 * to a fixed logging endpoint on a background thread. Unlike the other tasks, its URL is a
 * hard-coded absolute address rather than one built from ApiPaths, so changing the server prefix
 * does not move it. Status handling is the same: onResult with 102 for an empty reply, otherwise
 * handleResult with the parsed status.
 */
package app.network.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StatLogTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    private String serverId;
    private String logId;
    private String desc;
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;

    /**
     * The seven strings are stored as given and sent under fixed keys; none are checked or
     * converted, unlike the String.valueOf wrapping in the punch tasks.
     */
    public StatLogTask(Context context, ConfirmCallback callback,
                       String serverId, String logId, String desc,
                       String extra1, String extra2, String extra3, String extra4) {
        this.context = context;
        this.callback = callback;
        this.serverId = serverId;
        this.logId = logId;
        this.desc = desc;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With a null callback nothing is sent at all, so logging needs a callback even when the
        // caller ignores the outcome.
        if (this.callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;

        ArrayList<NameValuePair> parameters = new ArrayList<>();

        parameters.add(new BasicNameValuePair("serverid", serverId));
        parameters.add(new BasicNameValuePair("logid", logId));
        parameters.add(new BasicNameValuePair("desc", desc));
        parameters.add(new BasicNameValuePair("extra1", extra1));
        parameters.add(new BasicNameValuePair("extra2", extra2));
        parameters.add(new BasicNameValuePair("extra3", extra3));
        parameters.add(new BasicNameValuePair("extra4", extra4));

        final String url = "http://statlog.example/xlog/api/v1/add_stat_log/";

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult);
            return;
        }

        // Swallowed parse errors leave status -1 when the body is not JSON.
        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
        } catch (Exception e) {
        }

        callback.handleResult(taskResult);
    }
}
