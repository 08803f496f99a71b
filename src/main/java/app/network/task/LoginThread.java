/*
 * Logs an employee in on a background thread and, on success, stores the chosen chain and the
 * tenant in preferences. run() posts the credentials, tenant id, JPush registration ID, a device
 * code and the chain id, then parses "employee_info" into an Employee for the ConfirmCallback. The
 * callback gets onTaskStarted, then onResult when the body is empty, or handleResult after
 * parsing. The request's start and end times go to debug logging.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import app.callback.ConfirmCallback;

import com.draveto.auto.AppConstants;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.main.data.model.ChainShop;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;
import com.draveto.auto.util.Logger;

import app.prefs.PreferenceHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;
	private final String username;
	private final String password;
	private final long tenantId;
	/**
	 * Must be non-null: its chainId is read while the request is built, outside any try block.
	 */
	private final ChainShop chainInfo;


	public LoginThread(Context context, String username, String password,
			ChainShop chainInfo,
			long tenantId, ConfirmCallback listener) {
		this.context = context;
		this.listener = listener;
		this.username = username;
		this.password = password;
		this.chainInfo = chainInfo;
		this.tenantId = tenantId;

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
		Employee employeeInfo = new Employee();

		// Post Request params.
		ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
		pairlistRequests.add(new BasicNameValuePair("username", username));
		pairlistRequests.add(new BasicNameValuePair("password", password));
		// String concatenation turns the long into its decimal text.
		pairlistRequests.add(new BasicNameValuePair("tenant_id", tenantId + ""));
		pairlistRequests.add(new BasicNameValuePair("jpush_rid", JPushInterface.getRegistrationID(context)));
		pairlistRequests.add(new BasicNameValuePair("device", "2"));
		pairlistRequests.add(new BasicNameValuePair("chain_id", String.valueOf(this.chainInfo.chainId)));
        Logger.debug("login time," + "Request start:" + System.currentTimeMillis());
		String jsonStr = HttpUtil.postFormWithContext(context,
				String.format("%s%s/mob_login/", ApiPaths.preServerUrl, "/carwashing/api"), pairlistRequests);
        Logger.debug("login time," + "Request done:" + System.currentTimeMillis());
		// An empty or null body yields status 102 and an empty Employee via onResult, and no
		// preference is written.
		if (TextUtils.isEmpty(jsonStr)) {
			taskResult.statusCode = 102;
			listener.onResult(taskResult, employeeInfo);
			return;
		}
		try {
			JSONObject object = new JSONObject(jsonStr);
			taskResult.readFromJson(object);
			if (taskResult.statusCode == 200) {

				// 设置employee info，chain id, tenant id.
				AppConstants.currentChainId = chainInfo.chainId;
				// The chain id is saved before "employee_info" is read. A reply missing that
				// object therefore still stores the chain, while the Employee stays empty.
				PreferenceHelper.putLong(context, "chain_id", AppConstants.currentChainId);

				JSONObject joEmployee = object.getJSONObject("employee_info");
				employeeInfo.readFromJson(joEmployee);

				// The stored tenant id is the one the server returns, not the tenantId that was
				// sent; optLong gives 0 if the field is missing.
				long tenantID = object.optLong("tenant_id");
				PreferenceHelper.putLong(context, "key_tenant_id", tenantID);
			}
		} catch (Exception e) {
			// Do nothing.
		}
		// Runs for any parsed reply, including non-200 statuses, and then employeeInfo is still
		// the empty new Employee.
		listener.handleResult(taskResult, employeeInfo);
	}
}
