/*
 * Posts a car contact's id, name and phone to the server's modify endpoint on a
 * background-priority thread and tells a ConfirmCallback the outcome: onTaskStarted first, then
 * onResult if the body came back null or empty, otherwise handleResult with a TaskResult filled
 * from the JSON reply.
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

public class CarContactModifyThread extends Thread {
	private final Context context;
	private final ConfirmCallback listener;
	private final CarContact carContact;

	public CarContactModifyThread(Context context, ConfirmCallback listener, CarContact carContact) {
		this.context = context;
		this.listener = listener;
		this.carContact = carContact;
	}

	@Override
	public void run() {
		super.run();
		// Lowers this thread to Android's background priority so the blocking request does not
		// compete with the UI thread.
		Process.setThreadPriority(10);
		if (listener == null) {
			return;
		}
		listener.onTaskStarted();

		TaskResult result = new TaskResult();
		result.statusCode = -1;

		// carContact must be non-null; reading its id would throw after onTaskStarted has already
		// been sent, and no result callback would follow.
		List<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("id", String.valueOf(carContact.id)));
		parameters.add(new BasicNameValuePair("contact_name", carContact.contact_name));
		parameters.add(new BasicNameValuePair("contact_phone", carContact.contact_phone));
		String url = String.format("%s%s/modify_car_contact/", ApiPaths.preServerUrl, "/carwashing/api");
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
