/*
 * Edits one purchase payment by posting its guid, price and remark to the modify_purchase_pay
 * endpoint on a background thread, then passes the TaskResult to the ConfirmCallback. A failed
 * connectivity check or an empty reply ends the task through onResult. Any other reply is parsed
 * and sent through handleResult.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.callback.ConfirmCallback;
import app.ui2.PaymentItem;

public class ModifyPurchasePayTask extends Thread {
    private final PaymentItem purchasePay;
    private final ConfirmCallback listener;
    private final Context context;

    public ModifyPurchasePayTask(Context context, ConfirmCallback listener, PaymentItem purchasePay) {
        this.context = context;
        this.listener = listener;
        this.purchasePay = purchasePay;
    }

    @Override
    public void run() {
        super.run();
        // Sets background priority on the thread running this method, which is why the task is
        // meant to be started, not run inline.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();

        // Status 101 is set here when isNetworkAvailable returns false.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result);
            return;
        }

        params.add(new BasicNameValuePair("purchase_pay_guid", String.valueOf(purchasePay.guid)));
        // The price goes out through String.valueOf, not through Utils.formatNumber.
        params.add(new BasicNameValuePair("price", String.valueOf(purchasePay.price)));
        params.add(new BasicNameValuePair("remark", purchasePay.remark));

        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/modify_purchase_pay/", ApiPaths.preServerUrl),
                params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // If the reply is not JSON, the status remains -1.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
