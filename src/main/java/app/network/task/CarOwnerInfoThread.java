/*
 * Fetches the car owner contact list on its own thread and hands it to a ConfirmCallback. run()
 * posts an empty form and parses the JSON reply into a TaskResult and a list of ContactInfo. The
 * callback gets onTaskStarted first, then onResult when no body came back, or handleResult
 * otherwise. Construct with a non-null listener and call start(); with a null listener run()
 * returns before any request.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.ContactInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarOwnerInfoThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;

	public CarOwnerInfoThread(Context context, ConfirmCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		// The thread was built without a Runnable, so this call does nothing.
		super.run();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		if (listener == null) {
			return;
		}
		listener.onTaskStarted();
		TaskResult taskResult = new TaskResult();
		// -1 remains when the body is not valid JSON, because parsing then stops before
		// readFromJson.
		taskResult.statusCode = -1;
		List<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();

		// Post Request params.
		ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
		String jsonStr = HttpUtil.postFormWithContext(context, 
				String.format("%s%s/query_car_owner_info/", 
						ApiPaths.preServerUrl, "/carwashing/api"), pairlistRequests);
		// An empty or null body is reported with status 102 and an empty list through onResult,
		// not handleResult.
		if (TextUtils.isEmpty(jsonStr)) {
			taskResult.statusCode = 102;
			listener.onResult(taskResult, contactInfoList);
			return;
		}
		try {
			JSONObject object = new JSONObject(jsonStr);
			taskResult.readFromJson(object);
			// Entries are read only for status 200. A parse error, such as a missing
			// "car_owner_info_list", ends the loop and keeps the entries added so far.
			if (taskResult.statusCode == 200) {
				JSONArray ja = object.getJSONArray("car_owner_info_list");
				for (int i = 0; i < ja.length(); i++) {
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.readFromJson(ja.getJSONObject(i));
					contactInfoList.add(contactInfo);
				}
			}
		} catch (Exception e) {
			// Do nothing.
		}
		listener.handleResult(taskResult, contactInfoList);
	}
}
