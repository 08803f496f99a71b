/*
 * Sends the guids of the selected purchase items to the server's pack-match query and collects the
 * services and entities the reply lists as unmatched. nodes is read as Node objects whose labels
 * are MyPurchased items, and each guid is sent at most once per kind as a repeated array-style
 * form field. The network is checked before anything is built, and both lists reach the
 * ConfirmCallback empty unless the reply status is 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.MyPurchased;
import com.draveto.auto.business.data.model.PurchasedEntity;
import com.draveto.auto.business.data.model.PurchasedService;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.unlimitedclassify.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PackMatchQueryThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;
	/**
	 * Raw list; each element must be a Node whose getNodeLabel returns a MyPurchased, or the casts
	 * in run throw outside the try block.
	 */
	private final List nodes;

	public PackMatchQueryThread(Context context, ConfirmCallback listener, List nodes) {
		this.context = context;
		this.listener = listener;
		this.nodes = nodes;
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
		List<PurchasedService> unmatchedServices = new ArrayList<>();
		List<PurchasedEntity> unmatchedEntities = new ArrayList<>();

		// Stops early with status 101 when NetUtils reports no network, before the request is
		// built.
		if (!NetUtils.isNetworkAvailable(context)) {
			result.statusCode = 101;
			listener.onResult(result, unmatchedServices, unmatchedEntities);
			return;
		}
		List<NameValuePair> parameters = new ArrayList<>();
		Set<Long> serviceGuids = new HashSet<>();
		Set<Long> entityGuids = new HashSet<>();
		Long guid;
		for (Object obj : nodes) {
			Node node = (Node) obj;
			MyPurchased item = (MyPurchased) node.getNodeLabel();
			// Items with a select count of zero or less are left out of the request.
			if (item.select_count <= 0) {
				continue;
			}
			// purchase_type 0 is a service, 1 an entity
			switch (item.purchase_type) {
				case 0:
					guid = item.guid;
					// The sets drop duplicate guids: nodes for service 5 selected twice and entity
					// 7 with count 0 give a single service_guid_list[]=5 pair. A purchase_type
					// other than 0 or 1 matches neither case and is not sent.
					if (!serviceGuids.contains(guid)) {
						serviceGuids.add(guid);
						NameValuePair param = new BasicNameValuePair("service_guid_list[]", String.valueOf(guid));
						parameters.add(param);
					}
					break;
				case 1:
					guid = item.guid;
					if (!entityGuids.contains(guid)) {
						entityGuids.add(guid);
						NameValuePair param = new BasicNameValuePair("entity_guid_list[]", String.valueOf(guid));
						parameters.add(param);
					}
					break;
			}
		}
		// Sent even when no item was selected, with an empty parameter list.
		String url = String.format("%s%s/v2/order/query_pack_match_result/", ApiPaths.preServerUrl, "/carwashing/api");
		String responseStr = NetUtils.postFormWithContext(context, url, parameters);
		if (TextUtils.isEmpty(responseStr)) {
			result.statusCode = 102;
			listener.onResult(result, unmatchedServices, unmatchedEntities);
			return;
		}
		try {
			JSONObject root = new JSONObject(responseStr);
			result.readFromJson(root);
			if (result.statusCode == 200) {
				JSONArray unmatchedServiceArray = root.getJSONArray("unmactch_service");
				for (int i = 0; i < unmatchedServiceArray.length(); i++) {
					PurchasedService ps = new PurchasedService();
					ps.readFromJson(unmatchedServiceArray.getJSONObject(i), true);
					unmatchedServices.add(ps);
				}
				// Services are parsed first, so if this array is missing the unmatched services
				// already read are kept and the entity list stays empty.
				JSONArray unmatchedEntityArray = root.getJSONArray("unmactch_entity");
				for (int i = 0; i < unmatchedEntityArray.length(); i++) {
					PurchasedEntity pe = new PurchasedEntity();
					pe.readFromJson(unmatchedEntityArray.getJSONObject(i), true);
					unmatchedEntities.add(pe);
				}
			}
		} catch (Exception e) {
			// ignore
		}
		listener.handleResult(result, unmatchedServices, unmatchedEntities);
	}
}
