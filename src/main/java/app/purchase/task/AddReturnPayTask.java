/*
 * Background thread that records one payment against a return order. It posts the return order
 * guid, pay type guid, amount and remark taken from a PaymentLine. Status 101 (no network) and 102
 * (empty reply) go to onResult. Otherwise the parsed TaskResult goes to handleResult.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.PaymentLine;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 添加采购退货单的收付款记录
 */
public class AddReturnPayTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    private long returnOrderGuid;
    /**
     * Read only inside run(), so its fields must be set before the thread starts.
     */
    private final PaymentLine payment;

    public AddReturnPayTask(Context context, ConfirmCallback callback, long returnOrderGuid, PaymentLine payment) {
        this.context = context;
        this.callback = callback;
        this.returnOrderGuid = returnOrderGuid;
        this.payment = payment;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // No callback means the task stops before sending anything.
        if (callback == null) return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        // Stays -1 if the reply is not valid JSON.
        result.statusCode = -1;

        new ArrayList<>();
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result);
            return;
        }

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("return_order_guid", String.valueOf(returnOrderGuid)));
        params.add(new BasicNameValuePair("pay_type_guid", String.valueOf(payment.payTypeGuid)));
        params.add(new BasicNameValuePair("price", String.valueOf(payment.price)));
        // Remark goes in unchanged, so a null stays null rather than becoming the text "null".
        params.add(new BasicNameValuePair("remark", payment.remark));

        // This path has no v2 segment, the same as the purchase-payment endpoint.
        String url = String.format("%s/storage/api/add_return_pay/", ApiPaths.preServerUrl);
        String content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content))
        {
            // Covers both a null reply and an empty string.
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        // Exceptions here are swallowed, and handleResult still receives the result.
        try {
            JSONObject json = new JSONObject(content);
            result.readFromJson(json);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
