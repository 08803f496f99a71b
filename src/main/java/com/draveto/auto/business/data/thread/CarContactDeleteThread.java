/*
 * Asks the server to delete one car contact by its id on a background-priority thread, reporting
 * to a ConfirmCallback with onTaskStarted first, then onResult when the response body is null or
 * empty, or handleResult with the TaskResult read from the JSON reply.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarContact;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CarContactDeleteThread extends Thread {
	private final Context context;
	private final ConfirmCallback listener;
	private final CarContact carContact;

	public CarContactDeleteThread(Context context, ConfirmCallback listener, CarContact carContact) {
		this.context = context;
		this.listener = listener;
		this.carContact = carContact;
	}

	@Override
	public void run() {
		super.run();
		Process.setThreadPriority(10);
		// With no listener nobody could be told the outcome, so run exits before any request is
		// sent.
		if (listener == null) {
			return;
		}
		listener.onTaskStarted();

		TaskResult result = new TaskResult();
		// Stays -1 when the reply is not valid JSON, because the JSONObject constructor throws
		// before readFromJson runs.
		result.statusCode = -1;

		List<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("id", String.valueOf(carContact.id)));
		String url = String.format("%s%s/delete_car_contact/", ApiPaths.preServerUrl, "/carwashing/api");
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
		listener.handleResult(result);
	}
}
