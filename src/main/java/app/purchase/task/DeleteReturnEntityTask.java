/*
 * Removes a single return-entity line by posting its guid, under the key entity_return_guid, to
 * the del_return_entity endpoint from a background thread. The ConfirmCallback gets onTaskStarted
 * first. It then gets onResult with status 102 for a null or empty reply, or handleResult with the
 * parsed TaskResult.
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
import app.ui2.EntityLineItem;

public class DeleteReturnEntityTask extends Thread {
    private final EntityLineItem returnEntity;
    private final ConfirmCallback listener;
    private final Context context;

    public DeleteReturnEntityTask(Context context, ConfirmCallback listener, EntityLineItem returnEntity) {
        this.context = context;
        this.listener = listener;
        this.returnEntity = returnEntity;
    }

    @Override
    public void run() {
        super.run();
        // Background priority is applied to the thread executing run, so the task must be launched
        // with start().
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();
        // The key here is entity_return_guid, whereas ModifyReturnEntityTask sends
        // return_entity_guid.
        params.add(new BasicNameValuePair("entity_return_guid", String.valueOf(returnEntity.guid)));
        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/del_return_entity/", ApiPaths.preServerUrl),
                params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // If parsing throws, the status stays -1 and handleResult still runs.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
