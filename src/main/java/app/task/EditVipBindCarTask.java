/*
 * Replaces the cars bound to a membership card. run posts the card number, a 0/1 force flag and
 * one plate/brand pair per car to edit_vip_user_bindcar, then gives the callback the TaskResult
 * and a list of RepeatedBoundCar. That list is non-null on every path and is only filled when the
 * server answers 215. A null or empty response goes to onResult with status 102; anything else
 * goes to handleResult.
 */
package app.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarInfoTiny;
import com.draveto.auto.customer.data.model.RepeatedBoundCar;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑会员绑定车辆
 */
public class EditVipBindCarTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String cardNum;
    /**
     * 1 when the caller asked to force the change, 0 otherwise; it is sent as the force form
     * value.
     */
    private final int force;
    /**
     * Raw list: run casts each element to CarInfoTiny, so an element of any other type throws
     * ClassCastException on the worker thread before the request is sent.
     */
    private final ArrayList bindCars;

    public EditVipBindCarTask(Context context, ConfirmCallback callback, String cardNum, ArrayList bindCars, boolean isForce) {
        this.context = context;
        this.callback = callback;
        this.cardNum = cardNum;
        this.force = isForce ? 1 : 0;
        this.bindCars = bindCars;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (null == callback) {
            return;
        }
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        final ArrayList<RepeatedBoundCar> repeatedBoundCars = new ArrayList<RepeatedBoundCar>();
        final ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("card_num", cardNum));
        parameters.add(new BasicNameValuePair("force", String.valueOf(force)));
        CarInfoTiny carInfoTiny;
        // The array-style keys repeat once per car in list order, so the plate and brand at the
        // same position describe the same car. For example, two cars give two platenum_list[] and
        // two brand_list[] entries, and an empty list sends only card_num and force.
        for (int i = 0; i < bindCars.size(); i++) {
            carInfoTiny = (CarInfoTiny) bindCars.get(i);
            parameters.add(new BasicNameValuePair("platenum_list[]", carInfoTiny.plate_num));
            parameters.add(new BasicNameValuePair("brand_list[]", carInfoTiny.brand));
        }

        String url = String.format("%s%s/edit_vip_user_bindcar/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, parameters);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            // The empty list is passed so the callback still receives a non-null list of
            // conflicts.
            callback.onResult(result, repeatedBoundCars);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
            // 215: 车辆已被其他会员绑定
            if (result.statusCode == 215) {
                // A missing array or an unreadable element throws here; the catch keeps only the
                // cars added before the error, and handleResult is still called.
                JSONArray jsonArray = jsonObject.getJSONArray("repeated_bound_car_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    RepeatedBoundCar data = new RepeatedBoundCar();
                    data.readFromJson(jsonArray.getJSONObject(i));
                    repeatedBoundCars.add(data);
                }
            }
        } catch (Exception ignored) {
        }
        callback.handleResult(result, repeatedBoundCars);
    }
}
