/*
 * Asks the server to switch to the chain shop with the given id and returns the resulting Employee
 * record to the callback. The URL comes from NetUtils.buildCarwashingUrl with
 * ApiPaths.loginTargetChainShopPath instead of being formatted inline. On a 200 status the nested
 * "employee" object fills the Employee; on an empty response onResult gets status 102 and the
 * unfilled Employee.
 */
package app.network.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ShopSwitchTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    /**
     * Created with the task, so the callback receives a non-null Employee on both paths, unfilled
     * if the request or parsing fails.
     */
    private Employee employee = new Employee();
    private long chainId;

    public ShopSwitchTask(Context context, ConfirmCallback callback, long chainId) {
        this.context = context;
        this.callback = callback;
        this.chainId = chainId;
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

        // Sent as decimal text, e.g. chainId 42 becomes "42".
        parameters.add(new BasicNameValuePair("chain_id", String.valueOf(this.chainId)));

        final String url = NetUtils.buildCarwashingUrl(ApiPaths.loginTargetChainShopPath);

        String result = NetUtils.postFormWithContext(context, url, parameters);
        if (TextUtils.isEmpty(result)) {
            taskResult.statusCode = 102;
            callback.onResult(taskResult, employee);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            taskResult.readFromJson(json);
            if (taskResult.statusCode == 200) {
                // A missing "employee" key throws inside the try; the exception is swallowed and
                // the callback gets status 200 with an unfilled Employee.
                employee.readFromJson(json.getJSONObject("employee"));
            }
        } catch (Exception e) {
        }

        callback.handleResult(taskResult, employee);
    }
}
