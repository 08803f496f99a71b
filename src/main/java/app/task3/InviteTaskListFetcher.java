/*
 * Downloads the list of invite tasks on a background thread and hands it, with the reply's status,
 * to a ConfirmCallback. The request sends no form fields. When the parsed status is 200, each
 * element of the "task_list" array becomes one InviteTask in reply order. An empty reply is
 * reported through onResult with status 102 and an empty list; anything else goes through
 * handleResult, always called on this worker thread.
 */
package app.task3;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.InviteTask;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InviteTaskListFetcher extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    public InviteTaskListFetcher(Context context, ConfirmCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Without a callback the fetch is skipped, since its result could not be delivered.
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // Allocated up front so every callback path receives a non-null list.
        List<InviteTask> inviteTaskList = new ArrayList<InviteTask>();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String requestUrl = String.format("%s/task/api/query_invite_task/", ApiPaths.preServerUrl);
        // The parameter list is empty, so the POST carries no form fields.
        String response = NetUtils.postFormWithContext(context, requestUrl, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            // Status 102 is paired with the still-empty list here.
            callback.onResult(result, inviteTaskList);
            return;
        }


        try {
            JSONObject json = new JSONObject(response);

            result.readFromJson(json);
            // Items are parsed only for status 200; other codes deliver an empty list.
            if (result.statusCode == 200) {
                JSONArray jsonList = json.getJSONArray("task_list");
                // A malformed element throws out of the loop, but items already added stay, so
                // handleResult can receive a partial list.
                for (int i = 0; i < jsonList.length(); i++) {
                    InviteTask item = new InviteTask();
                    item.readFromJson(jsonList.getJSONObject(i));
                    inviteTaskList.add(item);
                }
            }
        } catch (Exception ignored) {
        }
        callback.handleResult(result, inviteTaskList);
    }
}
