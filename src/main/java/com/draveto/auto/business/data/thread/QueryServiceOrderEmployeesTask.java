/*
 * Fetches the employee list the server returns for one service order guid on a background thread.
 * It reports the status and an Employee list through the ConfirmCallback, always a non-null list
 * when the listener is called.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryServiceOrderEmployeesTask extends Thread {
    private final Context context;
    private final ConfirmCallback listener;
    private final Long guid;

    public QueryServiceOrderEmployeesTask(Context context, ConfirmCallback listener, Long guid) {
        this.context = context;
        this.listener = listener;
        this.guid = guid;
    }

    @Override
    public void run() {
        super.run();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Without a listener nothing is requested.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();
        TaskResult result = new TaskResult();
        result.statusCode = -1;
        ArrayList<Employee> employees = new ArrayList<>();
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // guid must not be null, because toString is called on it.
        params.add(new BasicNameValuePair("guid", guid.toString()));

        String respBody = NetUtils.postFormWithContext(context, String.format(
                "%s%s/query_service_order_employee/",
                ApiPaths.preServerUrl,
                "/carwashing/api"
        ), params);

        // A null or empty body is reported as status 102 through onResult, together with the empty
        // list.
        if (TextUtils.isEmpty(respBody)) {
            result.statusCode = 102;
            listener.onResult(result, employees);
            return;
        }

        try {
            JSONObject jo = new JSONObject(respBody);
            result.readFromJson(jo);
            // Only name and guid are copied from each entry, and any other fields in the reply are
            // ignored.
            if (result.statusCode == 200) {
                JSONArray jUserArray = jo.getJSONArray("employee");
                for (int i = 0; i < jUserArray.length(); ++i) {
                    Employee info = new Employee();
                    JSONObject iUser = jUserArray.getJSONObject(i);
                    // getString and getLong throw on a missing key, which ends the loop. Earlier
                    // employees stay in the list, so a bad third entry delivers two.
                    info.name = iUser.getString("name");
                    info.guid = iUser.getLong("guid");
                    employees.add(info);
                }
            }

        } catch (Exception e) {
        }
        // Parse errors are swallowed above, so the list handed over may be shorter than the
        // reply's array even when the status is 200.
        listener.handleResult(result, employees);
    }
}
