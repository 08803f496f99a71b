/*
 * Binds one plate number to a member card on the server and reports only the resulting status,
 * with no payload. A null or empty reply goes to onResult as 102. Anything else reaches
 * handleResult with the status readFromJson found.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class VipBindCarTask extends Thread {

    private final Context context;
    private final ConfirmCallback callback;
    private final String cardNum;
    private final String plateNum;

    public VipBindCarTask(Context context,
                          ConfirmCallback callback,
                          String cardNum,
                          String plateNum) {
        this.context = context;
        this.callback = callback;
        this.cardNum = cardNum;
        this.plateNum = plateNum;
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) return;
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        // Stays -1 if the reply is not valid JSON, since the constructor throws before
        // readFromJson can set a code.
        result.statusCode = -1;

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("card_num", cardNum));
        params.add(new BasicNameValuePair("plate_num", plateNum));

        final String url = String.format("%s%s/vip_bind_car/",
                ApiPaths.preServerUrl, "/carwashing/api");

        String response = NetUtils.postFormWithContext(context, url, params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        try {
            JSONObject responseObject = new JSONObject(response);
            result.readFromJson(responseObject);
        } catch (Exception ignore) {
        }

        // The only caller-visible outcome is the status, so the caller tells success from failure
        // solely by result.statusCode.
        callback.handleResult(result);
    }
}
