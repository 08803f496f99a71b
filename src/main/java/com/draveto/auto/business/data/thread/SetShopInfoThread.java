/*
 * Saves shop details on the server by posting them to set_shop_info on a background thread, then
 * reports a TaskResult to a ConfirmCallback: status 102 via onResult if the reply is empty,
 * otherwise the parsed result via handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.ShopInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SetShopInfoThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final ShopInfo shopInfo;

    public SetShopInfoThread(Context context, ConfirmCallback listener, ShopInfo shopInfo) {
        super();
        this.context = context;
        this.listener = listener;
        this.shopInfo = shopInfo;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // No callback means no request and no callbacks.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The form keys differ from the ShopInfo field names: chain_name goes as shop_name,
        // chain_addr as shop_addr, tel as shop_phone and fax as shop_fax.
        params.add(new BasicNameValuePair("shop_name", shopInfo.chain_name));
        params.add(new BasicNameValuePair("shop_addr", shopInfo.chain_addr));
        params.add(new BasicNameValuePair("invoice", shopInfo.invoice));
        params.add(new BasicNameValuePair("shop_phone", shopInfo.tel));
        params.add(new BasicNameValuePair("shop_fax", shopInfo.fax));
        // Coordinates are sent in String.valueOf form, e.g. a double 116.4 becomes "116.4".
        params.add(new BasicNameValuePair("longitude", String.valueOf(shopInfo.longitude)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(shopInfo.latitude)));
        String url = String.format("%s%s/set_shop_info/", ApiPaths.preServerUrl,
                "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // A malformed reply leaves status -1 for handleResult.
            result.readFromJson(object);
        } catch (Exception e) {
            /* no-op */
        }

        listener.handleResult(result);
    }
}
