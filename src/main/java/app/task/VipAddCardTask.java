/*
 * Registers a new member card on the server from a VipDetails and a chosen VipCategory, including
 * the member's bound cars. run posts one form and reads the new card's guid on status 200. On
 * status 215 it instead reads the list of conflicting cars. The status, the guid and that list
 * then go to the callback together. The force flag travels as "1" or "0".
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarInfoTiny;
import com.draveto.auto.customer.data.model.RepeatedBoundCar;
import com.draveto.auto.customer.data.model.VipCategory;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ConfirmCallback;
import app.ui2.PartyInfo;

public class VipAddCardTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    private final VipDetails vip;
    private final VipCategory category;
    private final PartyInfo categoryCallback;
    /**
     * The constructor's boolean is stored as 1 or 0, because the form carries it as text through
     * String.valueOf.
     */
    private final int force;

    public VipAddCardTask(Context context, ConfirmCallback callback,
                          VipDetails vip, VipCategory category,
                          PartyInfo categoryCallback, boolean force) {
        this.context = context;
        this.callback = callback;
        this.vip = vip;
        this.category = category;
        this.categoryCallback = categoryCallback;
        this.force = (force ? 1 : 0);
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) return;
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;
        // -1 is the guid reported whenever no card id was read: an empty reply, a non-200 status,
        // or a parse failure before getLong.
        Long data = Long.parseLong("-1");
        // Filled only on status 215; for every other outcome the callback receives it empty.
        ArrayList<RepeatedBoundCar> list = new ArrayList<>();

        final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // basic info
        params.add(new BasicNameValuePair("card_num", vip.card_num));
        // Only the category's guid is sent, not the rest of the VipCategory.
        params.add(new BasicNameValuePair("category", String.valueOf(category.guid)));
        params.add(new BasicNameValuePair("name", vip.name));
        params.add(new BasicNameValuePair("phone_num", vip.getPhone_num()));
        params.add(new BasicNameValuePair("score", String.valueOf(vip.score)));
        params.add(new BasicNameValuePair("gender", String.valueOf(vip.gender)));
        params.add(new BasicNameValuePair("career", vip.career));
        params.add(new BasicNameValuePair("birthday", vip.birthday));
        params.add(new BasicNameValuePair("addr", vip.addr));
        params.add(new BasicNameValuePair("remark", vip.remark));
        params.add(new BasicNameValuePair("force", String.valueOf(force)));
        // 绑定的车辆信息
        for (CarInfoTiny car : vip.carList) {
            // Plate and brand are added in the same iteration, so the i-th "platenum_list[]" pairs
            // with the i-th "brand_list[]". Two cars yield four pairs in the order plate, brand,
            // plate, brand.
            params.add(new BasicNameValuePair("platenum_list[]", car.plate_num));
            params.add(new BasicNameValuePair("brand_list[]", car.brand));
        }

        final String url = String.format("%s%s/vip_add_card/",
                ApiPaths.preServerUrl, "/carwashing/api");

        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result, data, list);
            return;
        }

        try {
            JSONObject responseObject = new JSONObject(response);
            result.readFromJson(responseObject);
            // Codes other than 200 and 215 fall through the switch, leaving data at -1 and list
            // empty.
            switch (result.statusCode) {
                case 200:
                    // getLong throws if "guid" is missing or not numeric. The swallowed exception
                    // then leaves data at -1 even though the status is 200.
                    data = responseObject.getLong("guid");
                    break;
                case 215:   // 重复绑定车辆
                    JSONArray dataObjects = responseObject.getJSONArray(
                            "repeated_bound_car_list");
                    for (int i = 0; i < dataObjects.length(); ++i) {
                        RepeatedBoundCar car = new RepeatedBoundCar();
                        car.readFromJson(dataObjects.getJSONObject(i));
                        list.add(car);
                    }
                    break;
            }
        } catch (Exception ignore) {
        }

        callback.handleResult(result, data, list);
    }
}
