/*
 * Posts one payment item's guid to the delete endpoint on a background-priority thread and reports
 * to a ConfirmCallback: onTaskStarted first, then onResult with status 102 if the body is null or
 * empty, otherwise handleResult after readFromJson.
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

/**
 * 删除支付记录
 */
public class PayItemDeleteThread extends Thread {
	private final Context context;
	private final ConfirmCallback listener;
	private final PayItem payItem;

	public PayItemDeleteThread(Context context, ConfirmCallback listener, PayItem payItem) {
		this.context = context;
		this.listener = listener;
		this.payItem = payItem;
	}

	@Override
	public void run() {
		super.run();
		Process.setThreadPriority(10);
		// No listener means no request at all; the method returns before onTaskStarted.
		if (listener == null) {
			return;
		}
		listener.onTaskStarted();

		TaskResult result = new TaskResult();
		result.statusCode = -1;

		List<NameValuePair> parameters = new ArrayList<>();
		// payItem must be non-null, since reading its guid would throw after onTaskStarted with no
		// result callback.
		parameters.add(new BasicNameValuePair("pay_item_guid", String.valueOf(payItem.guid)));
		String url = String.format("%s%s/delete_pay_item/", ApiPaths.preServerUrl, "/carwashing/api");
		String responseStr = NetUtils.postFormWithContext(context, url, parameters);
		if (TextUtils.isEmpty(responseStr)) {
			result.statusCode = 102;
			listener.onResult(result);
			return;
		}
		try {
			JSONObject root = new JSONObject(responseStr);
			result.readFromJson(root);
		} catch (Exception e) {
			// ignore
		}
		// Reached even if the reply failed to parse, so statusCode may still be -1 here.
		listener.handleResult(result);
	}
}
