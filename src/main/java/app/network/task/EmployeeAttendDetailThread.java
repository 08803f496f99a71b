/*
 * Loads attendance records for one employee over a date range on a background thread. The
 * constructor stores the range, the employee and a normal/abnormal switch. run() turns these into
 * form fields, posts them, parses each entry of "record_list" into an AttendanceRecord and hands
 * the list to a ConfirmCallback. Callback order is onTaskStarted, then onResult when the body is
 * empty, or handleResult otherwise.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.AttendanceRecord;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeAttendDetailThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;
    /**
     * Epoch milliseconds, formatted to a yyyy/MM/dd string before sending, so the time of day is
     * dropped.
     */
    private long startDate;
    private long endDate;
	private long employeeGuid;
    /**
     * Selects the "type" field: true sends "abnormal", false sends "normal".
     */
    private boolean abnormalOnly;

	public EmployeeAttendDetailThread(Context context, ConfirmCallback listener, long startDate, long endDate, long employeeGuid, boolean abnormalOnly) {
		this.context = context;
		this.listener = listener;
        this.startDate = startDate;
        this.endDate = endDate;
		this.employeeGuid = employeeGuid;
        this.abnormalOnly = abnormalOnly;
	}

	@Override
	public void run() {
		super.run();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		if (listener == null) {
			return;
		}
		listener.onTaskStarted();
		TaskResult taskResult = new TaskResult();
		taskResult.statusCode = -1;
		List<AttendanceRecord> recordList = new ArrayList<AttendanceRecord>();
		// Built per run because SimpleDateFormat is not thread-safe. It uses the device's default
		// time zone, so the same millis can fall on a different day in another zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

		// Post Request params.
		ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
		// DateFormat.format accepts the boxed long as a millisecond timestamp.
		pairlistRequests.add(new BasicNameValuePair("start_date", sdf.format(startDate)));
		pairlistRequests.add(new BasicNameValuePair("end_date", sdf.format(endDate)));
        pairlistRequests.add(new BasicNameValuePair("employee_guid", String.valueOf(employeeGuid)));
        pairlistRequests.add(new BasicNameValuePair("type", abnormalOnly ? "abnormal" : "normal"));

		String jsonStr = HttpUtil.postFormWithContext(context,
				String.format("%s%s/query_employee_attend_detail/",
						ApiPaths.preServerUrl, "/carwashing/api"), pairlistRequests);
		// An empty or null body gives status 102 and an empty list via onResult.
		if (TextUtils.isEmpty(jsonStr)) {
			taskResult.statusCode = 102;
			listener.onResult(taskResult, recordList);
			return;
		}
		try {
			JSONObject object = new JSONObject(jsonStr);
			taskResult.readFromJson(object);
			// Records are parsed only on status 200. A parse error stops the loop and keeps the
			// records read before it.
			if (taskResult.statusCode == 200) {
                JSONArray ja = object.getJSONArray("record_list");
                for (int i = 0; i < ja.length(); i++) {
                    AttendanceRecord record = new AttendanceRecord();
                    record.readFromJson(ja.getJSONObject(i));
                    recordList.add(record);
                }
			}
		} catch (Exception e) {
			// Do nothing.
		}

		listener.handleResult(taskResult, recordList);
	}
}
