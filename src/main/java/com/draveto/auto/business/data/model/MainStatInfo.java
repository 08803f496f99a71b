/*
 * Holds summary counts, names, a notice text and an optional prompt, all filled from one JSON
 * object by readFromJson. The four order counts are required and throw JSONException when missing,
 * while the remaining ints come through optInt and default to 0.
 */
package com.draveto.auto.business.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MainStatInfo {

	public int orderedCount;
	public int dispatchedCount;
	public int collectOrderCount;
	public int debtOrderCount;
	public int totalTaskCount;
    public int is_admin;
    public int queue_enable;
    public int queue_count;
    public int enabled_chain_count;
    public int enable_customer_privacy_protection;
    public int has_purchase_query;

	public String shopName = "";
	public String employeeName = "";

	public String bulltin = "";
	public String url = "";
	public String promptTips = "";
	/**
	 * Stays -1 when the JSON has no prompt object.
	 */
	public int promptType = -1;

	public MainStatInfo() {
		totalTaskCount = 0;
	}

	public void readFromJson(JSONObject object) throws JSONException {
		orderedCount = object.getInt("ordered_count");
		dispatchedCount = object.getInt("dispatched_count");
		collectOrderCount = object.getInt("collect_order_count");
		debtOrderCount = object.getInt("debt_order_count");
		// optString gives an empty string when the key is missing.
		employeeName = object.optString("employee_name");
		totalTaskCount = object.optInt("total_task_count");
		if (object.has("shop_name")) {
			shopName = object.getString("shop_name");
		}
		if (object.has("bulltin")) {
			bulltin = object.getString("bulltin");
		}

		// When prompt is present, its tips, type and url keys are all required. A missing one
		// throws JSONException after the earlier fields are already set.
		if (object.has("prompt")) {
			JSONObject promptObject = object.getJSONObject("prompt");
			promptTips = promptObject.getString("tips");
			promptType = promptObject.getInt("type");
			url = promptObject.getString("url");
		}

        is_admin = object.optInt("is_admin");
        queue_enable = object.optInt("queue_enable");
        queue_count = object.optInt("queue_count");
        enabled_chain_count = object.optInt("enabled_chain_count");
        enable_customer_privacy_protection = object.optInt("enable_customer_privacy_protection");
        has_purchase_query = object.optInt("has_purchase_query");
	}
}
