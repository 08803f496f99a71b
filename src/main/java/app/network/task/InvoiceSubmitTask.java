/*
 * Submits invoice details held in an InvoiceInfo to the add_invoice endpoint from a background
 * thread and passes the resulting status to the callback. run() copies eight InvoiceInfo fields
 * into form parameters, posts them once, then calls onResult for an empty response with status
 * 102, or handleResult after parsing the status.
 */
package app.network.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.InvoiceInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InvoiceSubmitTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Must be non-null: its fields are read in run() after onTaskStarted has already fired, so a
     * null here throws before either result callback is reached.
     */
    private final InvoiceInfo info;

    public InvoiceSubmitTask(Context context, ConfirmCallback callback, InvoiceInfo info) {
        this.context = context;
        this.callback = callback;
        this.info = info;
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

        ArrayList<NameValuePair> parameters = new ArrayList<>();

        // Field-to-key mapping is not one-to-one by name: type goes as "title_type", taxNumber as
        // "tax_no", bank as "bank_type" and account as "bank_no"; keep these keys matched to what
        // the server form expects.
        parameters.add(new BasicNameValuePair("title", info.title));
        parameters.add(new BasicNameValuePair("title_type", info.type));
        parameters.add(new BasicNameValuePair("phone", info.phone));
        parameters.add(new BasicNameValuePair("tax_no", info.taxNumber));
        parameters.add(new BasicNameValuePair("address", info.address));
        parameters.add(new BasicNameValuePair("bank_type", info.bank));
        parameters.add(new BasicNameValuePair("bank_no", info.account));
        parameters.add(new BasicNameValuePair("remark", info.remark));

        final String url = String.format("%s%s/add_invoice/",
                ApiPaths.preServerUrl,
                "/carwashing/api");

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult);
            return;
        }

        // Only the status is read from the reply; parse errors are swallowed, leaving -1 when the
        // body isn't JSON.
        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
        } catch (Exception e) {
        }

        callback.handleResult(taskResult);
    }
}
