/*
 * Posts an empty form to the clock rules endpoint in the background and reports only the parsed
 * TaskResult to a ConfirmCallback. No rule data is extracted here. The callback gets
 * onTaskStarted, then onResult for an empty body or handleResult after parsing.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ClockRulesThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;

	public ClockRulesThread(Context context, ConfirmCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();
		// Lowers the scheduling priority of this worker thread so the request yields to foreground
		// work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		if (listener == null) {
			return;
		}
		listener.onTaskStarted();
		TaskResult taskResult = new TaskResult();
		// Remains -1 when the body is not valid JSON, because the catch below takes the error
		// before readFromJson runs.
		taskResult.statusCode = -1;

		// Post Request params.
		ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
		String jsonStr = HttpUtil.postFormWithContext(context, 
				String.format("%s%s/query_clock_rules/", 
						ApiPaths.preServerUrl, "/carwashing/api"), pairlistRequests);
		// 102 marks an empty or null response.
		if (TextUtils.isEmpty(jsonStr)) {
			taskResult.statusCode = 102;
			listener.onResult(taskResult);
			return;
		}
		try {
			JSONObject object = new JSONObject(jsonStr);
			taskResult.readFromJson(object);
		} catch (Exception e) {
			// Do nothing.
		}
		listener.handleResult(taskResult);
	}
}
