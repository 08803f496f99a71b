/*
 * Runs on a background thread. It reports which purchased package items a customer is consuming
 * against a collect order, and answers through a ConfirmCallback. run() first checks the network.
 * It then turns the selected Node entries into a pack_list JSON grouped by package, posts that
 * with the order guid and the pay-only flag, and parses the reply. After onTaskStarted, each exit
 * calls either onResult or handleResult with the TaskResult and two JSON arrays. Those arrays stay
 * empty unless payOnly is set and the reply carries them.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.MyPurchased;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.unlimitedclassify.Node;

import app.callback.ConfirmCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeVipPackThread extends Thread {

    private final Context context;
    private final long collectOrderGuid;
    private final boolean payOnly;
    private final ConfirmCallback callback;
    /**
     * Raw list whose elements must be Node objects labelled with a MyPurchased. A wrong element
     * type throws inside the build loop's try, and the request then goes out without pack_list.
     */
    private final List items;

    public ConsumeVipPackThread(Context context, ConfirmCallback callback, long collectOrderGuid, boolean payOnly, List items) {
        this.context = context;
        this.callback = callback;
        this.collectOrderGuid = collectOrderGuid;
        this.payOnly = payOnly;
        this.items = items;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With no callback there is nowhere to report, so the thread ends before doing any network
        // work and without calling onTaskStarted.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        // -1 is left in place when a non-empty reply cannot be parsed as JSON.
        result.statusCode = -1;

        // Both arrays are handed back empty on every path except a pay-only request whose reply
        // contains them.
        JSONArray psList = new JSONArray();
        JSONArray peList = new JSONArray();

        if (!NetUtils.isNetworkAvailable(context)) {
            // 101 marks the no-network case, and nothing is sent.
            result.statusCode = 101;
            callback.onResult(result, psList, peList);
            return;
        }

        ArrayList pairList = new ArrayList();
        pairList.add(new BasicNameValuePair("collect_order_guid", String.valueOf(collectOrderGuid)));
        // The flag is sent as 1 or 0.
        pairList.add(new BasicNameValuePair("pay_only", String.valueOf(payOnly ? 1 : 0)));

        try {
            // For example, item A (package 7, type 0, guid 11, count 2) and item B (package 7,
            // type 1, guid 12, count 1) give
            // [{"pack_guid":7,"ps_list":[{"guid":11,"count":2}],"pe_list":[{"guid":12,"count":1}]}].
            JSONArray packageArray = new JSONArray();

            for (Object item : items) {
                Node node = (Node) item;
                MyPurchased purchased = (MyPurchased) node.getNodeLabel();
                // Items with a select_count of zero or less are not sent.
                if (purchased.select_count > 0) {
                    // group the selected items by their package
                    boolean hasExist = false;
                    // A linear scan for an entry with the same pack_guid keeps each package to one
                    // entry, however many of its items are selected.
                    for (int i = 0; i < packageArray.length(); i++) {
                        JSONObject pkg = packageArray.getJSONObject(i);
                        if (pkg.getLong("pack_guid") == purchased.purchase_package_id) {
                            hasExist = true;

                            // Type 0 goes to ps_list and type 1 goes to pe_list. Any other type
                            // adds nothing to the lists, but a new package entry with empty lists
                            // is still created below.
                            switch (purchased.purchase_type) {
                                case 0: {
                                    JSONArray psArray = pkg.getJSONArray("ps_list");
                                    JSONObject psObj = new JSONObject(String.format("{\"guid\":%s,\"count\":%s}", purchased.guid, purchased.select_count));
                                    psArray.put(psObj);
                                }
                                break;

                                case 1: {
                                    JSONArray peArray = pkg.getJSONArray("pe_list");
                                    JSONObject peObj = new JSONObject(String.format("{\"guid\":%s,\"count\":%s}", purchased.guid, purchased.select_count));
                                    peArray.put(peObj);
                                }
                                break;
                            }

                            // Stop scanning once the matching package has taken the item.
                            break;
                        }
                    }

                    if (!hasExist) {
                        JSONObject pkg = new JSONObject();
                        pkg.put("pack_guid", purchased.purchase_package_id);
                        pkg.put("ps_list", new JSONArray());
                        pkg.put("pe_list", new JSONArray());

                        switch (purchased.purchase_type) {
                            case 0: {
                                JSONArray psArray = pkg.getJSONArray("ps_list");
                                JSONObject psObj = new JSONObject(String.format("{\"guid\":%s,\"count\":%s}", purchased.guid, purchased.select_count));
                                psArray.put(psObj);
                            }
                            break;

                            case 1: {
                                JSONArray peArray = pkg.getJSONArray("pe_list");
                                JSONObject peObj = new JSONObject(String.format("{\"guid\":%s,\"count\":%s}", purchased.guid, purchased.select_count));
                                peArray.put(peObj);
                            }
                            break;
                        }

                        packageArray.put(pkg);
                    }
                }
            }

            // This is skipped if anything in the loop threw, so the server then receives only the
            // order guid and the flag.
            pairList.add(new BasicNameValuePair("pack_list", packageArray.toString()));
        } catch (Exception e) {
        }

        String rst = NetUtils.postFormWithContext(context, String.format("%s%s/v2/order/consume_vip_pack_v2/", ApiPaths.preServerUrl, "/carwashing/api"), pairList);
        if (TextUtils.isEmpty(rst)) {
            // 102 marks an empty or missing reply.
            result.statusCode = 102;
            callback.onResult(result, psList, peList);
            return;
        }

        try {
            JSONObject obj = new JSONObject(rst);
            result.readFromJson(obj);

            // Only a pay-only request reads item lists back. ps_list is required here: if it is
            // missing, the outer catch leaves both arrays empty.
            if (payOnly) {
                psList = obj.getJSONArray("ps_list");
                // pe_list is optional. Its absence is swallowed here so that the ps_list already
                // read is kept.
                try {
                    peList = obj.getJSONArray("pe_list");
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
        }
        callback.handleResult(result, psList, peList);
    }
}
