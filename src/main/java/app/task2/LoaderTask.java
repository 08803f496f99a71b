package app.task2;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import vip.VipBrief;

/**
 * Background thread loading the ticket (income/expense) categories. The listener always gets a
 * list, empty on 101 (offline), 102 (empty reply) or any non-200 status.
 */
public class LoaderTask extends Thread {
    private final Context context;
    private final TaskListener listener;

    public abstract static class TaskListener {
        public abstract void onTaskStarted();

        public abstract void onTaskResult(TaskResult r, Object... objs);
    }

    public LoaderTask(Context context, TaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Without a listener nothing is loaded and no request is sent.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        // Stays -1 when the reply is not valid JSON.
        result.statusCode = -1;
        ArrayList<VipBrief> categories = new ArrayList<>();

        if (!NetUtils.isNetworkAvailable(context)) {
            // 101 means no network; no request is sent.
            result.statusCode = 101;
            listener.onTaskResult(result, categories);
            return;
        }

        String url = String.format("%s/carwashing/api/query_ticket_category/", ApiPaths.preServerUrl);
        // The category query takes no parameters, so an empty form is posted.
        String resultStr = NetUtils.postFormWithContext(context, url, new ArrayList<NameValuePair>());
        if (TextUtils.isEmpty(resultStr)) {
            // 102 means the server gave an empty or missing reply.
            result.statusCode = 102;
            listener.onTaskResult(result, categories);
            return;
        }
        // A malformed reply keeps the status read so far and the categories parsed before the
        // error.
        try {
            JSONObject json = new JSONObject(resultStr);
            result.readFromJson(json);
            if (result.statusCode == 200) {
                JSONArray array = json.getJSONArray("ticket_category_list");
                for (int i = 0; i < array.length(); i++) {
                    VipBrief item = new VipBrief();
                    item.readFromJson(array.getJSONObject(i));
                    categories.add(item);
                }
            }
        } catch (Exception ignore) {
        }
        listener.onTaskResult(result, categories);
    }
}
