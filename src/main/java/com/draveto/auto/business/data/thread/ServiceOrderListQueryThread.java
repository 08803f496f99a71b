/*
 * Fetches one page of service orders and passes them to a ConfirmCallback as ServiceOrder objects.
 * The page number travels in the URL path and the form body is empty. Orders are read from
 * service_order_list only when the reply status is 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceOrderListQueryThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;
	private final int pageIndex;

	public ServiceOrderListQueryThread(Context context, ConfirmCallback listener, int pageIndex) {
		this.context = context;
		this.listener = listener;
		this.pageIndex = pageIndex;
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
		// Handed to both callbacks; it stays empty on an empty body, a non-200 status, or a parse
		// error before the first order.
		List<ServiceOrder> orderLists = new ArrayList<>();

		List<NameValuePair> parameters = new ArrayList<>();
		// pageIndex is inserted with %d, so pageIndex 3 gives preServerUrl followed by
		// /carwashing/api/query_service_order_list/3/.
		String url = String.format("%s%s/query_service_order_list/%d/", ApiPaths.preServerUrl, "/carwashing/api", pageIndex);
		String responseStr = NetUtils.postFormWithContext(context, url, parameters);
		if (TextUtils.isEmpty(responseStr)) {
			result.statusCode = 102;
			listener.onResult(result, orderLists);
			return;
		}
		try {
			JSONObject root = new JSONObject(responseStr);
			result.readFromJson(root);
			if (result.statusCode == 200) {
				JSONArray orderListJson = root.getJSONArray("service_order_list");
				// A failure on one entry stops the loop and keeps the orders read before it.
				for (int i = 0; i < orderListJson.length(); i++) {
					ServiceOrder serviceOrder = new ServiceOrder();
					serviceOrder.readFromJson(orderListJson.getJSONObject(i));
					orderLists.add(serviceOrder);
				}
			}
		} catch (Exception e) {
			// ignore
		}
		listener.handleResult(result, orderLists);
	}
}
