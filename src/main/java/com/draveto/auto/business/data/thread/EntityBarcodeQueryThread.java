/*
 * Looks up an item by its bar code on the storage API and hands both the TaskResult and an
 * EntityDetails to a ConfirmCallback. The same EntityDetails instance goes to onResult on an empty
 * reply and to handleResult otherwise. It is filled from the JSON only when the status read from
 * the reply is 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EntityDetails;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EntityBarcodeQueryThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;
	private final String barcode;

	public EntityBarcodeQueryThread(Context context, ConfirmCallback listener, String barcode) {
		this.context = context;
		this.listener = listener;
		this.barcode = barcode;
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
		// Created up front so both callback paths get a non-null object, left empty unless the
		// lookup succeeds.
		EntityDetails entity = new EntityDetails();

		List<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("bar_code", barcode));

		// The path is preServerUrl followed by /storage/api/query_entity_by_barcode/, with no
		// /carwashing/api segment.
		String url = String.format("%s/storage/api/query_entity_by_barcode/", ApiPaths.preServerUrl);
		String responseStr = NetUtils.postFormWithContext(context, url, parameters);
		if (TextUtils.isEmpty(responseStr)) {
			result.statusCode = 102;
			listener.onResult(result, entity);
			return;
		}

		try {
			final JSONObject root = new JSONObject(responseStr);
			result.readFromJson(root);
			if (result.statusCode == 200) {
				entity.readFromJson(root);
			}
		} catch (Exception e) {
			// ignore
		}
		listener.handleResult(result, entity);
	}
}
