/*
 * Edits a return payment by posting its guid, price and remark to the modify_return_pay endpoint
 * on a background thread, and delivers a TaskResult to the ConfirmCallback. The network check and
 * the empty-reply check each end the task through onResult with their own status. Otherwise the
 * reply is parsed and handleResult is called.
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

public class ModifyReturnPayTask extends Thread {
    private final PaymentLine returnPay;
    private final ConfirmCallback listener;
    private final Context context;

    public ModifyReturnPayTask(Context context, ConfirmCallback listener, PaymentLine returnPay) {
        this.context = context;
        this.listener = listener;
        this.returnPay = returnPay;
    }

    @Override
    public void run() {
        super.run();
        // Priority applies to the executing thread, so launch the task with start().
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Without a listener nothing is sent and no callback fires.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result);
            return;
        }

        params.add(new BasicNameValuePair("return_pay_guid", String.valueOf(returnPay.guid)));
        // price is turned into text with String.valueOf, and remark is sent as it is, even when
        // empty.
        params.add(new BasicNameValuePair("price", String.valueOf(returnPay.price)));
        params.add(new BasicNameValuePair("remark", returnPay.remark));

        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/modify_return_pay/", ApiPaths.preServerUrl),
                params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // A parse error is swallowed, leaving status -1.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
