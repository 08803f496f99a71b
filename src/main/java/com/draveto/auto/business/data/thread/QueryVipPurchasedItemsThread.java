/*
 * Loads the purchased services, purchased entities and vouchers tied to a VIP card from
 * query_vip_purchased_items on a background thread. The card number is always sent, and a plate
 * number is added when one was set. For status 200, services and entities are expanded by their
 * count field and passed through MyService.collect and MyEntity.collect. Vouchers are read one per
 * element. The callback receives all three lists, which stay empty when the reply is empty, not
 * JSON or not status 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.MyEntity;
import com.draveto.auto.business.data.model.MyService;
import com.draveto.auto.business.data.model.PurchasedEntity;
import com.draveto.auto.business.data.model.PurchasedService;
import com.draveto.auto.customer.data.model.MyVoucher;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryVipPurchasedItemsThread extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String cardNum;
    /**
     * Optional; set through setPlateNum and sent only when non-empty.
     */
    private String plateNum;

    public QueryVipPurchasedItemsThread(Context context, ConfirmCallback callback, String cardNum) {
        this.context = context;
        this.callback = callback;
        this.cardNum = cardNum;
    }

    /**
     * Must be called before start(), because run() reads the field once when it builds the form.
     */
    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        final ResultCallback cb = callback;
        if (cb == null) {
            return;
        }
        cb.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;

        ArrayList<MyService> myServices = new ArrayList<>();
        ArrayList<MyEntity> myEntities = new ArrayList<>();
        ArrayList<MyVoucher> myVouchers = new ArrayList<>();

        ArrayList<BasicNameValuePair> paris = new ArrayList<>();
        paris.add(new BasicNameValuePair("card_num", cardNum));
        // TextUtils.isEmpty covers both null and "", so an unset plate number leaves plate_num out
        // of the request.
        if (!TextUtils.isEmpty(plateNum)) {
            paris.add(new BasicNameValuePair("plate_num", plateNum));
        }

        String response = NetUtils.postFormWithContext(context, String.format("%s%s/query_vip_purchased_items/", ApiPaths.preServerUrl, "/carwashing/api"), paris);
        if (TextUtils.isEmpty(response)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, myServices, myEntities, myVouchers);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                JSONArray service_data = json.getJSONArray("purchased_service_list");
                ArrayList<PurchasedService> services = new ArrayList<>();
                for (int index = 0; index < service_data.length(); index++) {
                    PurchasedService service = new PurchasedService();
                    JSONObject service_json = service_data.getJSONObject(index);
                    service.readFromJson(service_json);
                    // count decides how many times this service is added. With count 3 the same
                    // PurchasedService object appears three times in services, and a count of 0 or
                    // less adds nothing.
                    int left = service_json.getInt("count");
                    for (int i = 0; i < left; i++) {
                        services.add(service);
                    }
                }

                // Replaces the empty list created above; if a later step throws, this new list is
                // still the one delivered.
                myServices = MyService.collect(services);

                JSONArray entity_data = json.getJSONArray("purchased_entity_list");
                ArrayList<PurchasedEntity> entities = new ArrayList<>();
                for (int index = 0; index < entity_data.length(); index++) {
                    PurchasedEntity entity = new PurchasedEntity();
                    JSONObject entity_json = entity_data.getJSONObject(index);
                    entity.readFromJson(entity_json);
                    int left = entity_json.getInt("count");
                    for (int i = 0; i < left; i++) {
                        entities.add(entity);
                    }
                }

                myEntities = MyEntity.collect(entities);

                // A missing or bad voucher list throws here. The services and entities already
                // collected stay in place, while myVouchers holds only the vouchers read so far.
                JSONArray voucher_data = json.getJSONArray("purchased_voucher_list");
                for (int index = 0; index < voucher_data.length(); index++) {
                    MyVoucher entity = new MyVoucher();
                    entity.readFromJson(voucher_data.getJSONObject(index));
                    myVouchers.add(entity);
                }
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(taskResult, myServices, myEntities, myVouchers);
    }
}
