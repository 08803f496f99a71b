/*
 * Fetches the detail record of one invitation task, identified by its guid, on a background
 * thread. The reply's status is read into a TaskResult, and only when that status is 200 is the
 * "task_info" object parsed into an InvitationTaskDetail. Both objects are then handed to the
 * ConfirmCallback: onResult with status 102 for an empty reply, handleResult otherwise, always
 * from this worker thread.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import model.InvitationTaskDetail;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InvitationDetailFetcher extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    private String guid;

    public InvitationDetailFetcher(Context context, ConfirmCallback callback, String guid) {
        this.context = context;
        this.callback = callback;
        this.guid = guid;
    }

    @Override
    public void run() {
        // No Runnable was passed to Thread, so this call has no effect.
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // A null callback ends the thread before any request is made.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();


        TaskResult result = new TaskResult();
        result.statusCode = -1;
        // Created before the request so the callback always receives a non-null detail object,
        // even for an empty reply or a parse failure, in which case its fields are not filled.
        InvitationTaskDetail invitationTaskDetail = new InvitationTaskDetail();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("guid", guid));
        String requestUrl = String.format("%s/task/api/query_invitation_task_detail/", ApiPaths.preServerUrl);
        String response = NetUtils.postFormWithContext(context, requestUrl, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            // The empty detail goes along with status 102 so the callback signature matches the
            // normal path.
            callback.onResult(result, invitationTaskDetail);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            result.readFromJson(json);
            // task_info is read only for status 200; any other code leaves the detail unfilled.
            if (result.statusCode == 200) {
                JSONObject jsonList = json.getJSONObject("task_info");
                invitationTaskDetail.readFromJson(jsonList);
            }
        } catch (Exception ignored) {
        }
        // The detail may be partly filled if readFromJson threw midway, since the exception is
        // swallowed above.
        callback.handleResult(result, invitationTaskDetail);
    }
}
