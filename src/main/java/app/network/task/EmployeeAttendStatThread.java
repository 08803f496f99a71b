/*
 * Fetches an attendance summary for one employee over a date range on a background thread. run()
 * formats the two timestamps as yyyy/MM/dd and posts them with the employee GUID. On status 200 it
 * fills one AttendanceSummary from the top-level reply object itself, not from a nested field. The
 * ConfirmCallback gets onTaskStarted, then onResult for an empty body or handleResult with the
 * summary.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.AttendanceSummary;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EmployeeAttendStatThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;
    /**
     * Epoch milliseconds, sent as a yyyy/MM/dd string in the device's default time zone.
     */
    private long startDate;
    private long endDate;
	/**
	 * Sent as its decimal string through String.valueOf.
	 */
	private long employeeGuid;

	public EmployeeAttendStatThread(Context context, ConfirmCallback listener, long startDate, long endDate, long employeeGuid) {
		this.context = context;
		this.listener = listener;
        this.startDate = startDate;
        this.endDate = endDate;
		this.employeeGuid = employeeGuid;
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
		// Created up front so the callback receives a non-null summary, left unfilled on errors or
		// a non-200 status.
		AttendanceSummary attendanceSummary = new AttendanceSummary();
		// A fresh formatter per run avoids sharing a SimpleDateFormat across threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

		// Post Request params.
		ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
		pairlistRequests.add(new BasicNameValuePair("start_date", sdf.format(startDate)));
		pairlistRequests.add(new BasicNameValuePair("end_date", sdf.format(endDate)));
        pairlistRequests.add(new BasicNameValuePair("employee_guid", String.valueOf(employeeGuid)));

		String jsonStr = HttpUtil.postFormWithContext(context,
				String.format("%s%s/query_employee_attend_stat/",
						ApiPaths.preServerUrl, "/carwashing/api"), pairlistRequests);
		// An empty or null body sends status 102 and the untouched summary to onResult.
		if (TextUtils.isEmpty(jsonStr)) {
			taskResult.statusCode = 102;
			listener.onResult(taskResult, attendanceSummary);
			return;
		}
		try {
			JSONObject object = new JSONObject(jsonStr);
			taskResult.readFromJson(object);
			// The summary is filled only for status 200; other statuses deliver it empty through
			// handleResult.
			if (taskResult.statusCode == 200) {
                attendanceSummary.readFromJson(object);
			}
		} catch (Exception e) {
			// Do nothing.
		}

		listener.handleResult(taskResult, attendanceSummary);
	}
}
