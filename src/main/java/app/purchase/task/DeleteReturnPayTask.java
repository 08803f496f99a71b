/*
 * Deletes one return payment: its guid is posted as return_pay_guid to the del_return_pay endpoint
 * on a background thread, and the TaskResult is passed to the ConfirmCallback. The post is
 * attempted without a prior isNetworkAvailable check.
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
import app.ui2.PaymentLine;

public class DeleteReturnPayTask extends Thread {
    private final PaymentLine returnPay;
    private final ConfirmCallback listener;
    private final Context context;

    public DeleteReturnPayTask(Context context, ConfirmCallback listener, PaymentLine returnPay) {
        this.context = context;
        this.listener = listener;
        this.returnPay = returnPay;
    }

    @Override
    public void run() {
        super.run();
        // Demotes the executing thread, which is why the task is started rather than run inline.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Returns before onTaskStarted when there is no listener, so no request is sent.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("return_pay_guid", String.valueOf(returnPay.guid)));
        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/del_return_pay/", ApiPaths.preServerUrl),
                params);

        // A null or empty body maps to status 102, delivered by onResult instead of handleResult.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // A body that is not JSON is ignored, leaving status -1 for handleResult.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
