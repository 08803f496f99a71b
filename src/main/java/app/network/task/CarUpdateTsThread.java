/*
 * Asks the server for a car update timestamp in the background and reports it to a ConfirmCallback
 * as a long. run() signals onTaskStarted and posts an empty form. It then calls onResult with 0
 * when the body is empty, or handleResult with the parsed TaskResult and timestamp otherwise.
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

public class CarUpdateTsThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;

	public CarUpdateTsThread(Context context, ConfirmCallback listener) {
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
		// Stays 0 unless a status-200 reply is parsed.
		long updateTs = 0L;

		// Post Request params.
		ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
		String jsonStr = HttpUtil.postFormWithContext(context, 
				String.format("%s%s/query_car_update_ts/", 
						ApiPaths.preServerUrl, "/carwashing/api"), pairlistRequests);
		// Status 102 marks an empty or null body.
		if (TextUtils.isEmpty(jsonStr)) {
			taskResult.statusCode = 102;
			listener.onResult(taskResult, 0L);
			return;
		}
		try {
			JSONObject object = new JSONObject(jsonStr);
			taskResult.readFromJson(object);
			if (taskResult.statusCode == 200) {
				// optLong yields 0 when "update_ts" is absent or not a number, so 0 also covers a
				// 200 reply without the field.
				updateTs = object.optLong("update_ts");
			}
		} catch (Exception e) {
			// Do nothing.
		}
		listener.handleResult(taskResult, updateTs);
	}
}
