/*
 * Background thread that asks the server to delete one ticket, identified by its guid, and reports
 * the outcome through a ConfirmCallback. An empty response is reported with status 102 through
 * onResult; any received body is parsed into a TaskResult and sent to handleResult.
 */
package app.task2;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.TicketInfo;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeleteTicketTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final TicketInfo ticket;

    public DeleteTicketTask(Context context, ConfirmCallback callback, TicketInfo ticket) {
        this.context = context;
        this.callback = callback;
        this.ticket = ticket;
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Without a callback the thread returns at once and nothing is sent.
        if (callback == null) {
            return;
        }

        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        // -1 remains the status when the response is not valid JSON.
        result.statusCode = -1;
        ArrayList<NameValuePair> nameValuePairList = new ArrayList<>();
        // guid is the only form field.
        nameValuePairList.add(new BasicNameValuePair("guid", String.valueOf(ticket.getGuid())));
        String url = String.format("%s%s/ticket_delete/", ApiPaths.preServerUrl, "/carwashing/api");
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
