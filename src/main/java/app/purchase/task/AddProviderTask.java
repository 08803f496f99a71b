/*
 * Posts a new provider's name, remark, contact, address and phone to the add_provider endpoint
 * from a background thread, then reports a TaskResult to the ConfirmCallback. onResult carries a
 * preset failure status, and handleResult runs once any reply text arrives.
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
import app.ui2.ContactInfo;

public class AddProviderTask extends Thread {
    private final ContactInfo provider;
    private final ConfirmCallback listener;
    private final Context context;

    public AddProviderTask(Context context, ConfirmCallback listener, ContactInfo provider) {
        this.context = context;
        this.listener = listener;
        this.provider = provider;
    }

    @Override
    public void run() {
        super.run();
        // Background priority applies to the thread running this method, so it belongs on the
        // started thread only.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<NameValuePair> params = new ArrayList<>();

        // Status 101 is returned here when isNetworkAvailable reports false, and nothing is
        // posted.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            listener.onResult(result);
            return;
        }

        // All five fields are added without checks, so an empty remark or phone is still sent
        // under its key.
        params.add(new BasicNameValuePair("name", provider.name));
        params.add(new BasicNameValuePair("remark", provider.remark));
        params.add(new BasicNameValuePair("contact", provider.contact));
        params.add(new BasicNameValuePair("address", provider.address));
        params.add(new BasicNameValuePair("phone", provider.phone));
        String response = NetUtils.postFormWithContext(context,
                String.format("%s/storage/api/add_provider/", ApiPaths.preServerUrl),
                params);

        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }

        // If the text is not JSON, the exception is swallowed, the status stays -1, and
        // handleResult still runs.
        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
        } catch (Exception ignored) {
        }
        listener.handleResult(result);
    }
}
