/*
 * Fetches the employee list on a background thread and passes the TaskResult and a list of
 * Employee (name and guid) to a ConfirmCallback. It skips the network check, and unlike the other
 * callers it posts through postForm, which takes no Context. An empty reply goes to onResult with
 * status 102. Otherwise handleResult gets whatever was parsed.
 */
package com.draveto.auto.business.data.thread;

import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import app.callback.ConfirmCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeListThread extends Thread {

    private final ConfirmCallback callback;

    public EmployeeListThread(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList list = new ArrayList();

        ArrayList pairList = new ArrayList();
        // The form is posted with no parameters.
        String rst = NetUtils.postForm(String.format("%s%s/query_employee_list/", ApiPaths.preServerUrl, "/carwashing/api"), pairList);
        if (TextUtils.isEmpty(rst)) {
            result.statusCode = 102;
            callback.onResult(result, list);
            return;
        }

        try {
            JSONObject obj = new JSONObject(rst);
            result.readFromJson(obj);

            // Employees are read only for status 200. Any other status gives an empty list.
            if (result.statusCode == 200) {
                JSONArray ja = obj.getJSONArray("employee_list");
                // A bad entry stops parsing through the catch, and the employees read so far are
                // still handed back.
                for (int i = 0; i < ja.length(); i++) {
                    Employee employee = new Employee();
                    JSONObject jsonObject = ja.getJSONObject(i);
                    employee.name = jsonObject.getString("name");
                    employee.guid = jsonObject.getLong("guid");
                    list.add(employee);
                }
            }
        } catch (Exception e) {
        }

        callback.handleResult(result, list);
    }
}
