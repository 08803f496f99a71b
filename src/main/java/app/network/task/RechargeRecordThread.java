/*
 * Loads recharge records in the background and delivers them as MembershipRecord objects to a
 * ConfirmCallback. run() posts an empty form and, on status 200, parses each entry of
 * "recharge_list". The callback gets onTaskStarted, then onResult for an empty body or
 * handleResult with the list.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.MembershipRecord;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeRecordThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;

	public RechargeRecordThread(Context context, ConfirmCallback listener) {
		this.context = context;
		this.listener = listener;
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
		// -1 remains when the body is not valid JSON.
		taskResult.statusCode = -1;
		List<MembershipRecord> recordList = new ArrayList<MembershipRecord>();

		// Post Request params.
		ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
		String jsonStr = HttpUtil.postFormWithContext(context, 
				String.format("%s%s/query_recharge_record/", 
						ApiPaths.preServerUrl, "/carwashing/api"), pairlistRequests);
		// Callers see status 102 and an empty list for an empty or null body.
		if (TextUtils.isEmpty(jsonStr)) {
			taskResult.statusCode = 102;
			listener.onResult(taskResult, recordList);
			return;
		}
		try {
			JSONObject object = new JSONObject(jsonStr);
			taskResult.readFromJson(object);
			// Non-200 replies leave the list empty, and a parse error partway through keeps the
			// records already added.
			if (taskResult.statusCode == 200) {
				JSONArray ja = object.getJSONArray("recharge_list");
				for (int i = 0; i < ja.length(); i++) {
					MembershipRecord record = new MembershipRecord();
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
