/*
 * Deletes one purchase payment by posting its guid to the del_purchase_pay endpoint on a
 * background thread, then hands the TaskResult to the ConfirmCallback. No connectivity check comes
 * first, so status 102 for an empty reply is the only preset failure.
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

public class DeletePurchasePayTask extends Thread {
    private final PaymentItem purchasePay;
    private final ConfirmCallback listener;
    private final Context context;

    public DeletePurchasePayTask(Context context, ConfirmCallback listener, PaymentItem purchasePay) {
        this.context = context;
        this.listener = listener;
        this.purchasePay = purchasePay;
    }

    @Override
    public void run() {
        super.run();
        // Lowers the running thread's priority; run this through start(), not a direct call.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With no listener there is no request and no callback at all.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();
        // Only the payment's guid is sent; its other fields are not read.
        params.add(new BasicNameValuePair("purchase_pay_guid", String.valueOf(purchasePay.guid)));
        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/del_purchase_pay/", ApiPaths.preServerUrl),
                params);

        // A null or empty reply goes to onResult as status 102.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // Text that cannot be parsed leaves status -1 for handleResult.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
