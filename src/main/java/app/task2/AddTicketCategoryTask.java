/*
 * Background thread that posts a new ticket category's name to the server and reports the outcome
 * through a ConfirmCallback. run does everything in one pass: it announces the start, checks the
 * network, posts a form whose only field is name, and hands back a TaskResult. Early failures are
 * reported through onResult, while a received response is parsed and passed to handleResult.
 */
package app.task2;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import vip.VipBrief;

public class AddTicketCategoryTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final VipBrief category;

    public AddTicketCategoryTask(Context context, ConfirmCallback callback, VipBrief category) {
        this.context = context;
        this.callback = callback;
        this.category = category;
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // With no callback there is nowhere to report, so the thread exits before touching the
        // network.
        if (callback == null) {
            return;
        }

        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        // -1 stays as the status when the response body cannot be parsed as JSON.
        result.statusCode = -1;

        ArrayList<NameValuePair> nameValuePairList = new ArrayList<>();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result);
            return;
        }

        nameValuePairList.add(new BasicNameValuePair("name", category.name));

        String url = String.format("%s%s/add_ticket_category/", ApiPaths.preServerUrl, "/carwashing/api");
        String resultStr = NetUtils.postFormWithContext(context, url, nameValuePairList);
        if (TextUtils.isEmpty(resultStr)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }
        try {
            result.readFromJson(new JSONObject(resultStr));
        } catch (Exception ignore) {
        }

        callback.handleResult(result);
    }
}
