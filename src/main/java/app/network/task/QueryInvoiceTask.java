/*
 * Posts scanned text from a background thread and reports a parsed result and invoice details to a
 * callback. It signals the start, sends the text as the form field scan_text, then calls onResult
 * with status 102 when no body comes back, or handleResult with the parsed result otherwise.
 */
package app.network.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.InvoiceInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class QueryInvoiceTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final String scanText;

    public QueryInvoiceTask(Context ctx, ConfirmCallback captchaToInvoiceDetailsCallback, String scanText) {
        context = ctx;
        this.callback = captchaToInvoiceDetailsCallback;
        this.scanText = scanText;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With no callback there is nowhere to report, so no request is sent.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        InvoiceInfo invoiceInfo = new InvoiceInfo();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("scan_text", scanText));

        String url = String.format("%s%s/query_wechat_invoice/", ApiPaths.preServerUrl, "/carwashing/api");
        String respString = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(respString)) {
            // no response: connection failed
            result.statusCode = 102;
            callback.onResult(result, invoiceInfo);
            return;
        }

        try {
            // A body that is not valid JSON throws here and the catch swallows it, so handleResult
            // still runs with statusCode -1 and an empty InvoiceInfo.
            JSONObject json = new JSONObject(respString);
            result.readFromJson(json);
            // The invoice object is read only on status 200; any other status passes an empty
            // InvoiceInfo.
            if (result.statusCode == 200) {
                invoiceInfo.readFromJson(json.getJSONObject("invoice"));
            }
        } catch (Exception ignored) {
        }

        callback.handleResult(result, invoiceInfo);
    }

}
