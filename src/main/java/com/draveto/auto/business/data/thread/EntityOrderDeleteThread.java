/*
 * Asks the server to delete one entity order, identified by its guid, from a background-priority
 * thread and reports to a ConfirmCallback: onTaskStarted first, then onResult with status 102 for
 * a null or empty body, or handleResult after readFromJson for any other body.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EntityOrderDeleteThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;
	private final EntityOrder entityOrder;

	public EntityOrderDeleteThread(Context context, ConfirmCallback listener, EntityOrder entityOrder) {
		this.context = context;
		this.listener = listener;
		this.entityOrder = entityOrder;
	}

	@Override
	public void run() {
		super.run();
		Process.setThreadPriority(10);
		if (listener == null) {
			return;
		}
		listener.onTaskStarted();

		TaskResult result = new TaskResult();
		result.statusCode = -1;

		List<NameValuePair> parameters = new ArrayList<>();
		// The order is sent as entity_order_guid, so entityOrder must be non-null when run starts.
		parameters.add(new BasicNameValuePair("entity_order_guid", String.valueOf(entityOrder.guid)));
		String url = String.format("%s%s/delete_entity_order/", ApiPaths.preServerUrl, "/carwashing/api");
		String responseStr = NetUtils.postFormWithContext(context, url, parameters);
		if (TextUtils.isEmpty(responseStr)) {
			result.statusCode = 102;
			listener.onResult(result);
			return;
		}
		// Parse failures are swallowed; handleResult then gets statusCode -1 if the body was not
		// JSON, or whatever readFromJson had set.
		try {
			JSONObject root = new JSONObject(responseStr);
			result.readFromJson(root);
		} catch (Exception e) {
			// ignore
		}
		listener.handleResult(result);
	}
}
