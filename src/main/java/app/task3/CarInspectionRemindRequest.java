/*
 * Sends one car-inspection reminder to the server on its own background thread and reports the
 * outcome through a ConfirmCallback. The caller builds the object with the reminder record, a
 * title and a remark, then starts the thread. run posts these as form fields and reads only the
 * status object from the reply. An empty reply goes to onResult with status 102, and any other
 * reply goes to handleResult; both calls run on this worker thread, not the caller's.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import model.CarInspectionTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CarInspectionRemindRequest extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Each request holds its own SimpleDateFormat and uses it only inside run, so no formatter
     * instance is shared across threads.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
    private CarInspectionTask reminder;
    private String title, remark;

    public CarInspectionRemindRequest(Context context, ConfirmCallback callback,
                                      CarInspectionTask reminder, String title, String remark) {
        this.context = context;
        this.callback = callback;
        this.reminder = reminder;
        this.title = title;
        this.remark = remark;
    }

    @Override
    public void run() {
        // The thread is built without a Runnable, so Thread.run here does nothing and the real
        // work follows.
        super.run();

        // Priority is lowered first, so it applies even when the callback check below ends the
        // run.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With no callback there is nowhere to report, so no request is sent at all.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();


        TaskResult result = new TaskResult();
        // -1 remains the status if parsing fails before readFromJson sets a code.
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "" + reminder.id));
        // remindTime is in seconds and the 1000L factor makes the product long, e.g. 1,700,000,000
        // s becomes 1,700,000,000,000 ms, which would overflow int arithmetic; the date is
        // formatted in the device's default time zone.
        params.add(new BasicNameValuePair("remind_time", dateFormat.format(reminder.remindTime * 1000L)));
        params.add(new BasicNameValuePair("plate_num", reminder.plateNum));
        params.add(new BasicNameValuePair("title", this.title));
        params.add(new BasicNameValuePair("remark", remark));
        String requestUrl = String.format("%s/task/api/remind_car_inspection_arrive/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(context, requestUrl, params);

        // A null or empty reply is routed to onResult rather than handleResult, so the callback
        // can tell an absent reply from a parsed one.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;

            callback.onResult(result);
            return;
        }

        // Parse errors are swallowed, and handleResult then gets whatever status readFromJson had
        // set, or -1.
        try {
            JSONObject json = new JSONObject(response);
            result.readFromJson(json);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
