/*
 * Deletes one purchase entity on the server by posting its guid from a background thread, then
 * reports the outcome through a ConfirmCallback. Nothing beyond what TaskResult.readFromJson reads
 * is taken from the reply. An empty reply is reported via onResult with status 102.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.OrderEntityItem;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeletePurchaseEntityTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;

    /**
     * Only its guid is read, inside run(), so it must be non-null by then.
     */
    private final OrderEntityItem purchaseEntity;

    public DeletePurchaseEntityTask(Context context, ConfirmCallback callback, OrderEntityItem purchaseEntity) {
        this.context = context;
        this.callback = callback;
        this.purchaseEntity = purchaseEntity;
    }

    @Override
    public void run() {
        super.run();
        // Lowers the thread to background priority before the request so it yields to UI work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null)
            return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        String content = null;

        result.statusCode = -1;
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("purchase_entity_guid", String.valueOf(purchaseEntity.guid)));
        String url = String.format("%s/storage/api/del_purchase_entity/", ApiPaths.preServerUrl);
        content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }
        // A malformed reply is caught, leaving statusCode at -1 for handleResult.
        try {
            JSONObject object = new JSONObject(content);
            result.readFromJson(object);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
