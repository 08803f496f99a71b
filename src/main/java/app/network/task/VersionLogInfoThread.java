/*
 * Queries version log information from the base URL in the "boss_url" preference and reports a
 * single "update_ts" value as a long to a ConfirmCallback. The callback gets onTaskStarted, then
 * onResult with 0 for an empty body, or handleResult with the parsed TaskResult and timestamp.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;

import app.prefs.PreferenceHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class VersionLogInfoThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;

	public VersionLogInfoThread(Context context, ConfirmCallback listener) {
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
		taskResult.statusCode = -1;
		// 0 is reported unless a status-200 reply carries a numeric "update_ts".
		long updateTs = 0L;

		ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
		String url = String.format("%s/oss/api/query_version_log_info/", PreferenceHelper.getString2(context, "boss_url", ApiPaths.websiteUrl));
		String jsonStr = HttpUtil.postFormWithContext(
				context,
				url,
				pairlistRequests);

		// 102 marks an empty or null response.
		if (TextUtils.isEmpty(jsonStr)) {
			taskResult.statusCode = 102;
			listener.onResult(taskResult, 0L);
			return;
		}
		try {
			JSONObject object = new JSONObject(jsonStr);
			taskResult.readFromJson(object);
			if (taskResult.statusCode == 200) {
				// optLong falls back to 0 for a missing or non-numeric field.
				updateTs = object.optLong("update_ts");
			}
		} catch (Exception e) {
			// Do nothing.
		}

		listener.handleResult(taskResult, updateTs);
	}
}
