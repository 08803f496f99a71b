/*
 * Runs a VIP search on the server's qsearch API and passes the matching VipInfo objects and the
 * page count to a ConfirmCallback. The query text, page index and page size come from a QueryInfo
 * and are posted as form fields. Results are read only when the reply status is 200; otherwise the
 * list stays empty and the page count 0.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.QueryInfo;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VipSearchThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;
	private final QueryInfo queryInfo;

	public VipSearchThread(Context context, ConfirmCallback listener, QueryInfo queryInfo) {
		this.context = context;
		this.listener = listener;
		this.queryInfo = queryInfo;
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
		List<VipInfo> vips = new ArrayList<>();
		// Passed to both callbacks; it is 0 unless a 200 reply carried num_pages.
		int numPages = 0;

		List<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("q", queryInfo.q));
		parameters.add(new BasicNameValuePair("page_index", String.valueOf(queryInfo.page_index)));
		parameters.add(new BasicNameValuePair("page_size", String.valueOf(queryInfo.page_size)));
		// Resolves to preServerUrl followed by /qsearch/api/v1/vip_search/.
		String url = String.format("%s/qsearch/api/v1/vip_search/", ApiPaths.preServerUrl, "/carwashing/api");
		String responseStr = NetUtils.postFormWithContext(context, url, parameters);
		if (TextUtils.isEmpty(responseStr)) {
			result.statusCode = 102;
			listener.onResult(result, vips, numPages);
			return;
		}
		try {
			JSONObject root = new JSONObject(responseStr);
			result.readFromJson(root);
			if (result.statusCode == 200) {
				// num_pages is read before vip_list, so a reply with a page count but no vip_list
				// array still reports the count with an empty list.
				numPages = root.getInt("num_pages");
				JSONArray array = root.getJSONArray("vip_list");
				for (int i = 0; i < array.length(); i++) {
					VipInfo vipInfo = new VipInfo();
					vipInfo.readFromJson(array.getJSONObject(i));
					vips.add(vipInfo);
				}
			}
		} catch (Exception e) {
			// ignore
		}
		listener.handleResult(result, vips, numPages);
	}
}
