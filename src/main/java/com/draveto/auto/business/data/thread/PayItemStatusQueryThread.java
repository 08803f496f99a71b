/*
 * Asks the server for the status of one payment item by sending its guid and pay_type_inter_id
 * from a background-priority thread, reporting to a ConfirmCallback through handleResult with the
 * TaskResult read from the reply, or through onResult with status 102 when the body is null or
 * empty.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PayItemStatusQueryThread extends Thread {
	private final Context context;
	private final ConfirmCallback listener;
	private final PayItem payItem;

	public PayItemStatusQueryThread(Context context, ConfirmCallback listener, PayItem payItem) {
		this.context = context;
		this.listener = listener;
		this.payItem = payItem;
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
		parameters.add(new BasicNameValuePair("pay_guid", String.valueOf(payItem.guid)));
		// Both fields come from the same PayItem, so it must be non-null; the endpoint path is
		// query_thirdpay_item_status under /carwashing/api.
		parameters.add(new BasicNameValuePair("pay_type_inter_id", String.valueOf(payItem.pay_type_inter_id)));
		String url = String.format("%s%s/query_thirdpay_item_status/", ApiPaths.preServerUrl, "/carwashing/api");
		String responseStr = NetUtils.postFormWithContext(context, url, parameters);
		if (TextUtils.isEmpty(responseStr)) {
			result.statusCode = 102;
			listener.onResult(result);
			return;
		}
		// Any parse exception is swallowed and control still reaches handleResult below.
		try {
			JSONObject root = new JSONObject(responseStr);
			result.readFromJson(root);
		} catch (Exception e) {
			// ignore
		}
		listener.handleResult(result);
	}
}
