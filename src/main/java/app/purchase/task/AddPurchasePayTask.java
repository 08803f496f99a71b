/*
 * Background thread that records one payment against a purchase order. It posts the order guid,
 * pay type guid, amount and remark taken from a PaymentItem. The result reaches the callback
 * through onResult for status 101 (no network) or 102 (empty reply), and through handleResult
 * after the reply is parsed.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.PaymentItem;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 添加采购单的收付款记录
 */
public class AddPurchasePayTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    private long purchaseOrderGuid;
    /**
     * Read only when the thread runs; a null payment throws inside run() after onTaskStarted.
     */
    private final PaymentItem payment;

    public AddPurchasePayTask(Context context, ConfirmCallback callback, long purchaseOrderGuid, PaymentItem payment) {
        this.context = context;
        this.callback = callback;
        this.purchaseOrderGuid = purchaseOrderGuid;
        this.payment = payment;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Without a callback the task returns before any work.
        if (callback == null) return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        new ArrayList<>();
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result);
            return;
        }

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("purchase_order_guid", String.valueOf(purchaseOrderGuid)));
        params.add(new BasicNameValuePair("pay_type_guid", String.valueOf(payment.payTypeGuid)));
        params.add(new BasicNameValuePair("price", String.valueOf(payment.price)));
        // Remark is passed as is, not through String.valueOf like the other fields.
        params.add(new BasicNameValuePair("remark", payment.remark));

        // Unlike the item-adding tasks, this endpoint path has no v2 segment.
        String url = String.format("%s/storage/api/add_purchase_pay/", ApiPaths.preServerUrl);
        String content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content))
        {
            // 102 covers both a null reply and a zero-length one.
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // A parse failure is swallowed, and the partly filled result still goes to handleResult.
        try {
            JSONObject json = new JSONObject(content);
            result.readFromJson(json);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
