/*
 * Sends a reminder for one invitation task to the server on a background thread and reports
 * through a ConfirmCallback. Unlike the other reminder requests here, every form value, including
 * title, remark and service type, comes from the InviteTask itself. Only the status object of the
 * reply is parsed; an empty reply goes to onResult with status 102 and any other reply goes to
 * handleResult, both on this worker thread.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.InviteTask;
import com.draveto.auto.util.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InvitationRemindRequest extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Dash-separated day pattern, unlike the slash pattern in the inspection and insurance
     * reminders; the server receives whichever this request formats.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private InviteTask task;

    public InvitationRemindRequest(Context context, ConfirmCallback callback, InviteTask task) {
        this.context = context;
        this.callback = callback;
        this.task = task;
    }

    @Override
    public void run() {
        super.run();

        // Set before the callback check, so even a thread that exits immediately runs at
        // background priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) {
            return;
        }
        callback.onTaskStarted();


        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // String.valueOf turns the guid into text, and a null object reference becomes the text
        // "null" rather than throwing.
        params.add(new BasicNameValuePair("task_guid", String.valueOf(task.guid)));
        // tips_timestamp holds seconds; times 1000L gives long milliseconds, e.g. 1,700,000,000
        // becomes 1,700,000,000,000, formatted as yyyy-MM-dd in the default time zone.
        params.add(new BasicNameValuePair("remind_time", dateFormat.format(task.tips_timestamp * 1000L)));
        params.add(new BasicNameValuePair("plate_num", task.plateNum));
        params.add(new BasicNameValuePair("remind_service", task.serviceType));
        params.add(new BasicNameValuePair("title", task.title));
        params.add(new BasicNameValuePair("remark", task.remark));
        String requestUrl = String.format("%s/task/api/remind_invitation/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(context, requestUrl, params);

        // An empty or null response is reported with status 102 through onResult, never
        // handleResult.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;

            callback.onResult(result);
            return;
        }

        // Failures while parsing are swallowed, so the status stays -1 unless readFromJson set one
        // first.
        try {
            JSONObject json = new JSONObject(response);
            result.readFromJson(json);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
