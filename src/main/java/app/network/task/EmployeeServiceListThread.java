/*
 * Retrieves the finished service orders of one employee within a date range, in the background.
 * run() formats the range as yyyy/MM/dd and posts it with the employee GUID. It parses each
 * element of "service_list" into a ServiceOrderRecord and passes the TaskResult and list to a
 * ConfirmCallback. The callback sees onTaskStarted first, then onResult if the body is empty, or
 * handleResult otherwise.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.ServiceOrderRecord;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeServiceListThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;
    /**
     * Epoch milliseconds; only the calendar day in the default time zone reaches the server.
     */
    private long startDate;
    private long endDate;
	/**
	 * Sent as its decimal string, so a GUID of 42 becomes "42".
	 */
	private long employeeGuid;

	public EmployeeServiceListThread(Context context, ConfirmCallback listener, long startDate, long endDate, long employeeGuid) {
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
		// Handed over empty on any failure, so callers can iterate it without a null check.
		List<ServiceOrderRecord> recordList = new ArrayList<ServiceOrderRecord>();
		// Local to run() because SimpleDateFormat is not safe to share between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

		// Post Request params.
		ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
		pairlistRequests.add(new BasicNameValuePair("start_date", sdf.format(startDate)));
		pairlistRequests.add(new BasicNameValuePair("end_date", sdf.format(endDate)));
        pairlistRequests.add(new BasicNameValuePair("employee_guid", String.valueOf(employeeGuid)));

		String jsonStr = HttpUtil.postFormWithContext(context,
				String.format("%s%s/query_employee_finished_service_list/",
						ApiPaths.preServerUrl, "/carwashing/api"), pairlistRequests);
		// 102 marks an empty or null body.
		if (TextUtils.isEmpty(jsonStr)) {
			taskResult.statusCode = 102;
			listener.onResult(taskResult, recordList);
			return;
		}
		try {
			JSONObject object = new JSONObject(jsonStr);
			taskResult.readFromJson(object);
			// A missing "service_list" or a bad element throws into the catch. The status then
			// stays as parsed and the list holds only the records read before the error.
			if (taskResult.statusCode == 200) {
				JSONArray ja = object.getJSONArray("service_list");
				for (int i = 0; i < ja.length(); i++) {
					ServiceOrderRecord record = new ServiceOrderRecord();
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
