/*
 * Fetches the profit figures for one order from one of two server endpoints, chosen by ProfitType,
 * and passes a TaskResult plus six doubles to a ConfirmCallback. SERVICE posts the guid as
 * service_order_guid to the service-order query, and ENTITY posts it as entity_order_guid to the
 * entity-order query. All six numbers start at 0.0 and are replaced from the JSON reply only when
 * its status is 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderProfitQueryThread extends Thread {

	/**
	 * Picks which form field and endpoint run uses for orderGuid.
	 */
	public enum ProfitType {
		SERVICE,
		ENTITY,
	}

	private final Context context;
	private final ConfirmCallback listener;
	private final Long orderGuid;
	private final ProfitType profitType;

	public OrderProfitQueryThread(Context context, ConfirmCallback listener, Long orderGuid,
								  ProfitType profitType) {
		this.context = context;
		this.listener = listener;
		this.orderGuid = orderGuid;
		this.profitType = profitType;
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

		double totalRevenue = 0.0;
		double totalCost = 0.0;
		double totalProfit = 0.0;
		double revenue = 0.0;
		double cost = 0.0;
		double profit = 0.0;

		List<NameValuePair> parameters = new ArrayList<>();
		String responseStr = null;
		// profitType and orderGuid must be non-null: a null enum makes the switch throw, and a
		// null guid throws at toString.
		switch (profitType) {
			case SERVICE:
				parameters.add(new BasicNameValuePair("service_order_guid", orderGuid.toString()));
				String service_order_url = String.format("%s%s/query_service_order_profit/", ApiPaths.preServerUrl, "/carwashing/api");
				responseStr = NetUtils.postFormWithContext(context, service_order_url, parameters);
				break;
			case ENTITY:
				parameters.add(new BasicNameValuePair("entity_order_guid", orderGuid.toString()));
				String entity_order_url = String.format("%s%s/query_entity_order_profit/", ApiPaths.preServerUrl, "/carwashing/api");
				responseStr = NetUtils.postFormWithContext(context, entity_order_url, parameters);
				break;
		}
		if (TextUtils.isEmpty(responseStr)) {
			result.statusCode = 102;
			listener.onResult(result, totalRevenue, totalCost, totalProfit, revenue, cost, profit);
			return;
		}
		try {
			JSONObject root = new JSONObject(responseStr);
			result.readFromJson(root);
			if (result.statusCode == 200) {
				// Fields are read in this order and getDouble throws on a missing or non-numeric
				// key, so values read earlier are kept; for example, with no cost key the three
				// totals and revenue are set while cost and profit stay 0.0.
				totalRevenue = root.getDouble("total_revenue");
				totalCost = root.getDouble("total_cost");
				totalProfit = root.getDouble("total_profit");
				revenue = root.getDouble("revenue");
				cost = root.getDouble("cost");
				profit = root.getDouble("profit");
			}
		} catch (Exception e) {
			// ignore
		}
		listener.handleResult(result, totalRevenue, totalCost, totalProfit, revenue, cost, profit);
	}
}
