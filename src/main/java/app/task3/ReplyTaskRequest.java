/*
 * Sends a reply for one booking task to the server on a background thread and reports through a
 * ConfirmCallback. Every form value comes from the BookTask: guid, phone, plate, service, title,
 * remark and two timestamps formatted to the minute. Only the reply's status object is parsed; an
 * empty reply reaches onResult with status 102 and any other reply reaches handleResult, both
 * invoked on this worker thread.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import model.BookTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReplyTaskRequest extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Minute-precision pattern, unlike the day-only patterns of the reminder requests; one
     * instance formats both timestamps below and is used only from run.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private BookTask booking;

    public ReplyTaskRequest(Context context, ConfirmCallback callback, BookTask booking) {
        this.context = context;
        this.callback = callback;
        this.booking = booking;
    }

    @Override
    public void run() {
        super.run();

        // Background priority is set before the callback check, so it covers every path.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // No request is sent when there is no callback to report to.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();


        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // String.valueOf converts the guid, producing "null" for a null reference rather than
        // throwing.
        params.add(new BasicNameValuePair("task_guid", String.valueOf(booking.guid)));
        params.add(new BasicNameValuePair("phone_num", booking.phoneNum));
        // createTimestamp and bookTime are seconds; times 1000L gives long milliseconds, e.g.
        // 1,700,000,000 becomes 1,700,000,000,000, formatted as yyyy-MM-dd HH:mm in the default
        // time zone.
        params.add(new BasicNameValuePair("create_dt", dateFormat.format(booking.createTimestamp * 1000L)));
        params.add(new BasicNameValuePair("book_dt", dateFormat.format(booking.bookTime * 1000L)));
        params.add(new BasicNameValuePair("plate_num", booking.plateNum));
        params.add(new BasicNameValuePair("book_service", booking.bookService));
        params.add(new BasicNameValuePair("title", booking.title));
        params.add(new BasicNameValuePair("remark", booking.remark));
        String requestUrl = String.format("%s/task/api/reply_task/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(context, requestUrl, params);

        // An empty or null body goes to onResult with status 102 instead of being parsed.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;

            callback.onResult(result);
            return;
        }

        // Swallowed parse errors leave the status at -1 or at whatever readFromJson set before
        // failing.
        try {
            JSONObject json = new JSONObject(response);
            result.readFromJson(json);
        } catch (Exception ignored) {
        }
        callback.handleResult(result);
    }
}
