/*
 * Deletes one car insurance record on the server by posting its id as a form field off the
 * caller's thread, telling a ConfirmCallback onTaskStarted, then onResult when the body is null or
 * empty, or handleResult once the JSON reply is read into a TaskResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarInsurance;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CarInsuranceDeleteThread extends Thread {
	private final Context context;
	private final ConfirmCallback listener;
	private final CarInsurance carInsurance;

	public CarInsuranceDeleteThread(Context context, ConfirmCallback listener, CarInsurance carInsurance) {
		this.context = context;
		this.listener = listener;
		this.carInsurance = carInsurance;
	}

	@Override
	public void run() {
		super.run();
		Process.setThreadPriority(10);
		// Without a listener nothing could be reported, so no request is made.
		if (listener == null) {
			return;
		}
		listener.onTaskStarted();

		TaskResult result = new TaskResult();
		result.statusCode = -1;

		List<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("id", String.valueOf(carInsurance.id)));
		// Builds preServerUrl followed by /carwashing/api/delete_car_insurance/.
		String url = String.format("%s%s/delete_car_insurance/", ApiPaths.preServerUrl, "/carwashing/api");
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
		// Called even when parsing failed, so the listener has to check statusCode rather than
		// assume success.
		listener.handleResult(result);
	}
}
