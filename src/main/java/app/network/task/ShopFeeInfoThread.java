/*
 * Fetches shop fee data in the background: DailyFee entries from "fee_list" and ChainFee entries
 * from "shop_fee_list". Both lists go to a ConfirmCallback, chain fees first and daily fees
 * second. This happens after onTaskStarted, through onResult for an empty body or handleResult
 * otherwise.
 */
package app.network.task;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.ChainFee;
import com.draveto.auto.main.data.model.DailyFee;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopFeeInfoThread extends Thread {

	private final Context context;
	private final ConfirmCallback listener;

	public ShopFeeInfoThread(Context context, ConfirmCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		if (listener == null) {
			return;
		}
		listener.onTaskStarted();
		TaskResult taskResult = new TaskResult();
		taskResult.statusCode = -1;
		// Both lists are passed to the callback even on failure, and then they are empty.
		List<DailyFee> dailyFeeDetailList = new ArrayList<DailyFee>();
		List<ChainFee> chainFeeList = new ArrayList<ChainFee>();

		// Post Request params.
		ArrayList<BasicNameValuePair> pairlistRequests = new ArrayList<BasicNameValuePair>();
		String jsonStr = HttpUtil.postFormWithContext(context,
				String.format("%s%s/query_shop_fee_info/", 
						ApiPaths.preServerUrl, "/carwashing/api"), pairlistRequests);
		if (TextUtils.isEmpty(jsonStr)) {
			taskResult.statusCode = 102;
			// Chain fees come first, the same argument order as the handleResult call below.
			listener.onResult(taskResult, chainFeeList, dailyFeeDetailList);
			return;
		}
		try {
			JSONObject object = new JSONObject(jsonStr);
			taskResult.readFromJson(object);
			if (taskResult.statusCode == 200) {
				// "fee_list" is parsed first, so if "shop_fee_list" is missing the daily fees
				// still arrive with an empty chain fee list and status 200.
				JSONArray ja = object.getJSONArray("fee_list");
				for (int i = 0; i < ja.length(); i++) {
					DailyFee fee = new DailyFee();
					fee.readFromJson(ja.getJSONObject(i));
					dailyFeeDetailList.add(fee);
				}

				// Reuses ja for the second array once the daily fee loop has finished.
				ja = object.getJSONArray("shop_fee_list");
				for (int i = 0; i < ja.length(); i++) {
					ChainFee chainFee = new ChainFee();
					chainFee.readFromJson(ja.getJSONObject(i));
					chainFeeList.add(chainFee);
				}
			}
		} catch (Exception e) {
			// Do nothing.
		}
		listener.handleResult(taskResult, chainFeeList, dailyFeeDetailList);
	}

}
