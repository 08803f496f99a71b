/*
 * Posts a car-insurance reminder for one vehicle on a background thread and reports through a
 * ConfirmCallback. The caller supplies the reminder record plus a title and remark and then starts
 * the thread. run sends the record's id and plate along with two optional dates, then parses only
 * the status object from the reply. An empty reply reaches onResult with status 102; any other
 * reply reaches handleResult, both called on this worker thread.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import model.BusinessReminderInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CarInsuranceRemindRequest extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * The formatter belongs to this instance and is used only from run, so it is never touched by
     * two threads.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
    private BusinessReminderInfo insurance;
    private String title, remark;

    public CarInsuranceRemindRequest(Context context, ConfirmCallback callback,
                                     BusinessReminderInfo insurance, String title, String remark) {
        this.context = context;
        this.callback = callback;
        this.insurance = insurance;
        this.title = title;
        this.remark = remark;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Returning here skips the network call entirely when there is no one to notify.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();


        TaskResult result = new TaskResult();
        result.statusCode = -1;
        // remindTime feeds the compulsory date and businessTime the commercial date; both are
        // seconds since the epoch.
        long remindTimestamp1 = insurance.remindTime, remindTimestamp2 = insurance.businessTime;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "" + insurance.id));
        params.add(new BasicNameValuePair("plate_num", insurance.plateNum));
        params.add(new BasicNameValuePair("title", this.title));
        params.add(new BasicNameValuePair("remark", remark));
        // A zero timestamp means the date is not set and is sent as an empty string instead of
        // being formatted; for example businessTime 0 yields commercial_date "", while
        // 1,700,000,000 s is multiplied to 1,700,000,000,000 ms and formatted as yyyy/MM/dd.
        params.add(new BasicNameValuePair("compulsory_date", remindTimestamp1 == 0 ? "" : dateFormat.format(remindTimestamp1 * 1000L)));
        params.add(new BasicNameValuePair("commercial_date", remindTimestamp2 == 0 ? "" : dateFormat.format(remindTimestamp2 * 1000L)));
        String requestUrl = String.format("%s/task/api/remind_car_insurance_arrive/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(context, requestUrl, params);

        // Only a null or empty body takes this path; callers see status 102 through onResult
        // instead of handleResult.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;

            callback.onResult(result);
            return;
        }

        // Malformed JSON is ignored, leaving the status at -1 or at whatever readFromJson set
        // before failing.
        try {
            JSONObject json = new JSONObject(response);
            result.readFromJson(json);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
