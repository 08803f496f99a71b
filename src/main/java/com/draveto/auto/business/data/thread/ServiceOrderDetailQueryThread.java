/*
 * Loads one service order's detail from the server and turns its employee list into Employee
 * objects for a ConfirmCallback. The reply's service_order_detail object must hold an
 * employee_list array, and each entry is read into an Employee that is marked selected. The list
 * reaches onResult empty on a null or empty body, or handleResult after parsing.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceOrderDetailQueryThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;
	private final Long orderGuid;

	public ServiceOrderDetailQueryThread(Context context, ConfirmCallback listener, Long orderGuid) {
		this.context = context;
		this.listener = listener;
		this.orderGuid = orderGuid;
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
		// Passed on both callback paths, so it is never null, only possibly empty.
		List<Employee> employees = new ArrayList<>();

		List<NameValuePair> parameters = new ArrayList<>();
		// orderGuid must be non-null, as toString on a null Long throws before the request.
		parameters.add(new BasicNameValuePair("service_order_guid", orderGuid.toString()));
		String url = String.format("%s%s/query_service_order_detail/", ApiPaths.preServerUrl, "/carwashing/api");
		String responseStr = NetUtils.postFormWithContext(context, url, parameters);
		if (TextUtils.isEmpty(responseStr)) {
			result.statusCode = 102;
			listener.onResult(result, employees);
			return;
		}
		try {
			JSONObject root = new JSONObject(responseStr);
			result.readFromJson(root);
			if (result.statusCode == 200) {
				JSONObject orderDetailJson = root.getJSONObject("service_order_detail");
				JSONArray employeeJsonArray = orderDetailJson.getJSONArray("employee_list");
				// If entry i fails to parse, the exception ends the loop and the employees read
				// before it stay in the list.
				for (int i = 0; i < employeeJsonArray.length(); i++) {
					Employee employee = new Employee();
					employee.readFromJson(employeeJsonArray.getJSONObject(i));
					employee.selected = true;
					employees.add(employee);
				}
			}
		} catch (Exception e) {
			// ignore
		}
		listener.handleResult(result, employees);
	}
}
