/*
 * Fetches chain shop information on a background thread and passes four values to a
 * ConfirmCallback: the shop info, the run info, a domain name and the WeChat info. Each value
 * starts as a default object or an empty string and is filled only from a reply with status 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.RunInfo;
import com.draveto.auto.business.data.model.ShopInfo;
import com.draveto.auto.business.data.model.WechatInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import app.callback.ConfirmCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShopInfoThread extends Thread {

  private final Context context;
  private final ConfirmCallback callback;

  public ShopInfoThread(Context context, ConfirmCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void run() {
    super.run();
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

    if (callback == null) {
      return;
    }
    callback.onTaskStarted();

    TaskResult result = new TaskResult();
    result.statusCode = -1;

    ShopInfo shopInfo = new ShopInfo();
    // Stays empty unless a status-200 reply is parsed, because optString gives an empty string
    // when domain_name is absent.
    String domainName = "";
    RunInfo run_info = new RunInfo();
    WechatInfo wechat_info = new WechatInfo();

    ArrayList pairList = new ArrayList();
    String rst =
        NetUtils.postFormWithContext(
            context,
            String.format(
                "%s%s/query_chain_shop_info/", ApiPaths.preServerUrl, "/carwashing/api"),
            pairList);
    if (TextUtils.isEmpty(rst)) {
      result.statusCode = 102;
      // The callback still receives the default, unfilled objects.
      callback.onResult(result, shopInfo, run_info, domainName, wechat_info);
      return;
    }

    try {
      JSONObject root = new JSONObject(rst);
      result.readFromJson(root);
      if (result.statusCode == 200) {
        // Sections are read in order, and run_info and wechat_info are required. If one is
        // missing, the catch stops there, so later values keep their defaults while earlier ones
        // stay filled.
        shopInfo.readFromJson(root.getJSONObject("shop_info"));

        domainName = root.optString("domain_name");
        run_info.readFromJson(root.getJSONObject("run_info"));
        wechat_info.readFromJson(root.getJSONObject("wechat_info"));
      }

    } catch (Exception e) {
    }

    // Reached for every non-empty reply, including unparsable ones, which leave the status at -1.
    callback.handleResult(result, shopInfo, run_info, domainName, wechat_info);
  }
}
