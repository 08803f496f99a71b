/*
 * Queries employee deduction records between two instants and gathers them into one EmployeeDeduct
 * that the callback receives. run() posts the range as whole seconds, then, on a 200 status, reads
 * four arrays from the reply, sale_service_list, exe_deduct_list, sale_entity_list and
 * vip_recharge_list, each into its own typed list on the EmployeeDeduct. Each array element
 * becomes a fresh model object filled by its own readFromJson. As in the sibling tasks, onResult
 * receives the empty-response case and handleResult everything else.
 */
package app.network.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.EmployeeDeduct;
import com.draveto.auto.business.data.model.EntitySaleDeduct;
import com.draveto.auto.business.data.model.EntityVipRechargeDeduct;
import com.draveto.auto.business.data.model.ServiceExeDeduct;
import com.draveto.auto.business.data.model.ServiceSaleDeduct;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeductQueryTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Both bounds are taken in milliseconds; run() converts them to seconds before sending.
     */
    private final long startTimestamp;
    private final long endTimestamp;

    public DeductQueryTask(Context context, ConfirmCallback callback,
                           long startTimestamp, long endTimestamp) {
        this.context = context;
        this.callback = callback;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (this.callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult taskResult = new TaskResult();
        taskResult.statusCode = -1;

        // Created before the request so both callbacks get a non-null object, with nothing added
        // when nothing was parsed.
        EmployeeDeduct deduct = new EmployeeDeduct();
        ArrayList<NameValuePair> parameters = new ArrayList<>();
        // Integer division truncates: 1700000000999 ms is sent as "1700000000", so the fractional
        // second of each bound is dropped.
        parameters.add(new BasicNameValuePair("start_timestamp", String.valueOf(this.startTimestamp / 1000)));
        parameters.add(new BasicNameValuePair("end_timestamp", String.valueOf(this.endTimestamp / 1000)));

        final String url = String.format("%s%s/query_employee_deduct_list/",
                ApiPaths.preServerUrl,
                "/carwashing/api");

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            // Null or empty body: status 102 with the untouched EmployeeDeduct.
            taskResult.statusCode = 102;
            callback.onResult(taskResult, deduct);
            return;
        }

        // The arrays are read in this fixed order and any JSON error ends parsing at that point,
        // so a missing "exe_deduct_list" keeps the service-sale entries already added while the
        // three later categories receive none.
        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
            // A non-200 status skips all four arrays; the caller gets the status with nothing
            // added to the EmployeeDeduct.
            if (taskResult.statusCode == 200) {
                JSONArray serviceSaleArray = json.getJSONArray("sale_service_list");
                for (int i = 0; i < serviceSaleArray.length(); i++) {
                    ServiceSaleDeduct serviceSaleDeduct = new ServiceSaleDeduct();
                    serviceSaleDeduct.readFromJson(serviceSaleArray.getJSONObject(i));
                    deduct.serviceSaleDeduct.add(serviceSaleDeduct);
                }

                JSONArray serviceExeArray = json.getJSONArray("exe_deduct_list");
                for (int i = 0; i < serviceExeArray.length(); i++) {
                    ServiceExeDeduct serviceExeDeduct = new ServiceExeDeduct();
                    serviceExeDeduct.readFromJson(serviceExeArray.getJSONObject(i));
                    deduct.serviceExeDeduct.add(serviceExeDeduct);
                }

                JSONArray entitySaleArray = json.getJSONArray("sale_entity_list");
                for (int i = 0; i < entitySaleArray.length(); i++) {
                    EntitySaleDeduct entitySaleDeduct = new EntitySaleDeduct();
                    entitySaleDeduct.readFromJson(entitySaleArray.getJSONObject(i));
                    deduct.entitySaleDeduct.add(entitySaleDeduct);
                }

                JSONArray entityRechargeArray = json.getJSONArray("vip_recharge_list");
                for (int i = 0; i < entityRechargeArray.length(); i++) {
                    EntityVipRechargeDeduct entityVipRechargeDeduct = new EntityVipRechargeDeduct();
                    entityVipRechargeDeduct.readFromJson(entityRechargeArray.getJSONObject(i));
                    deduct.entityVipRechargeDeduct.add(entityVipRechargeDeduct);
                }
            }
        } catch (Exception e) {
        }

        callback.handleResult(taskResult, deduct);
    }
}
