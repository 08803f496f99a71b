/*
 * Looks up the shops an employee's phone number belongs to and reports them to a ConfirmCallback
 * as TenantConfig objects. The base URL comes from the "boss_url" preference rather than
 * ApiPaths.preServerUrl. One top-level "android_api_req" value is copied into every parsed config.
 * Callback order is onTaskStarted, then onResult for an empty body or handleResult after parsing.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.data.model.TenantConfig;
import com.draveto.auto.util.HttpUtil;

import app.prefs.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeShopListThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;
	private final String phoneNum;

	public EmployeeShopListThread(Context context, ConfirmCallback listener, String phoneNum) {
		this.context = context;
		this.listener = listener;
		this.phoneNum = phoneNum;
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
		List<TenantConfig> tenantConfigList = new ArrayList<TenantConfig>();

		ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
		pairlistRequests.add(new BasicNameValuePair("phonenum", phoneNum));
		// ApiPaths.websiteUrl is passed as the default for the "boss_url" preference, and
		// "/oss/api/query_employee_shop_list/" is appended to that base.
		String url = String.format("%s/oss/api/query_employee_shop_list/", PreferenceHelper.getString2(context, "boss_url", ApiPaths.websiteUrl));
		String jsonStr = HttpUtil.postFormWithContext(context, url, pairlistRequests);
		// 102 with an empty list marks an empty or null body.
		if (TextUtils.isEmpty(jsonStr)) {
			taskResult.statusCode = 102;
			listener.onResult(taskResult, tenantConfigList);
			return;
		}
		try {
			JSONObject object = new JSONObject(jsonStr);
			taskResult.readFromJson(object);
			if (taskResult.statusCode == 200) {
				// Read once before the loop. getInt throws if the field is absent, and then no
				// server entry is parsed and the list stays empty.
				int connectionMode = object.getInt("android_api_req");

				JSONArray ja = object.getJSONArray("server_list");
				for (int i = 0; i < ja.length(); i++) {
					TenantConfig tc = new TenantConfig();
					tc.readFromJson(ja.getJSONObject(i));
					// Set after readFromJson, so this top-level value is the one each config ends
					// up holding.
					tc.connectionMode = connectionMode;
					tenantConfigList.add(tc);
				}
			}
		} catch (Exception e) {
			// Do nothing.
		}
		listener.handleResult(taskResult, tenantConfigList);
	}
}
