/*
 * Posts a mechanic-arrival reminder for one MechanicTask on a background thread and reports
 * through a ConfirmCallback. The task supplies id, next date and plate, while the service type,
 * title and remark come from the constructor. Only the reply's status object is parsed; an empty
 * reply goes to onResult with status 102, any other to handleResult, both invoked on this worker
 * thread rather than the caller's.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.MechanicTask;
import com.draveto.auto.util.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MechanicRemindRequest extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Dash-separated day format, kept per instance and used only from run, so no formatter is
     * shared between threads.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private MechanicTask task;
    private String serviceType, title, remark;

    public MechanicRemindRequest(Context context, ConfirmCallback callback,
                                 MechanicTask task, String serviceType, String title, String remark) {
        this.context = context;
        this.callback = callback;
        this.task = task;
        this.serviceType = serviceType;
        this.title = title;
        this.remark = remark;
    }

    @Override
    public void run() {
        // Thread.run without a Runnable does nothing; the body below does the work.
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // No callback means no request: the thread exits before contacting the server.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();


        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The task's guid is sent under the "id" key; the "" + prefix turns it into a string,
        // giving "null" for a null reference.
        params.add(new BasicNameValuePair("id", "" + task.guid));
        // next_ts is in seconds; the 1000L factor makes long milliseconds, e.g. 1,700,000,000
        // becomes 1,700,000,000,000, formatted in the device's default time zone.
        params.add(new BasicNameValuePair("remind_time", dateFormat.format(task.next_ts * 1000L)));
        // The service type comes from the constructor argument, not from the task.
        params.add(new BasicNameValuePair("remind_service", serviceType));
        params.add(new BasicNameValuePair("plate_num", task.plate_num));
        params.add(new BasicNameValuePair("title", this.title));
        params.add(new BasicNameValuePair("remark", remark));
        String requestUrl = String.format("%s/task/api/remind_mechanic_arrive/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(context, requestUrl, params);

        // A null or empty body is routed to onResult with status 102, bypassing JSON parsing.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;

            callback.onResult(result);
            return;
        }

        // JSON errors are ignored, so handleResult gets -1 or whatever status readFromJson
        // reached.
        try {
            JSONObject json = new JSONObject(response);
            result.readFromJson(json);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
