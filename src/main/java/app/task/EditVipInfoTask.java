/*
 * Saves edited cardholder details. run copies every field of the given VipDetails into form
 * parameters, posts them to edit_vip_user_info and reports through the ConfirmCallback. A null or
 * empty response goes to onResult with status 102; otherwise the parsed TaskResult goes to
 * handleResult.
 */
package app.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 改变会员卡户主信息
 */
public class EditVipInfoTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    /**
     * The stored reference is read only when run builds the form, so edits made to this object
     * before then are what gets sent.
     */
    private final VipDetails vipDetails;

    public EditVipInfoTask(Context context, ConfirmCallback callback, VipDetails vipDetails) {
        this.context = context;
        this.callback = callback;
        this.vipDetails = vipDetails;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (null == callback) {
            return;
        }
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> parameters = new ArrayList<>();
        // The full record is sent on every call, not only the fields that changed. Numeric fields
        // are turned into text with String.valueOf.
        parameters.add(new BasicNameValuePair("card_num", vipDetails.card_num));
        parameters.add(new BasicNameValuePair("category_guid", String.valueOf(vipDetails.category_guid)));
        parameters.add(new BasicNameValuePair("name", vipDetails.name));
        parameters.add(new BasicNameValuePair("phone_num", vipDetails.getPhone_num()));
        parameters.add(new BasicNameValuePair("score", String.valueOf(vipDetails.score)));
        parameters.add(new BasicNameValuePair("gender", String.valueOf(vipDetails.gender)));
        parameters.add(new BasicNameValuePair("birthday", vipDetails.birthday));
        parameters.add(new BasicNameValuePair("remark", vipDetails.remark));

        String url = String.format("%s%s/edit_vip_user_info/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, parameters);

        // TextUtils.isEmpty treats both null and "" as no response.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // If the body is not valid JSON, the exception is swallowed, the status stays -1 and
            // handleResult is still called.
            result.readFromJson(jsonObject);
        } catch (Exception e) {
        }
        callback.handleResult(result);
    }
}
