/*
 * Background thread that fetches the supplier contact list and mirrors it in a local cache. run()
 * lowers its priority and checks connectivity. It then reads the cached list from disk and, if
 * that list is non-empty, passes it to onCachedProvidersLoaded. Next it posts a request with no
 * parameters and parses provider_list from a status-200 reply. Finally it writes the parsed list
 * back to the cache and delivers it through handleResult. The cache holds an int count followed by
 * that many ContactInfo records, and loadProviders and saveProviders must keep that layout the
 * same on both sides.
 */
package app.purchase.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.ui2.ContactInfo;

import com.draveto.auto.AppConstants;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询供应商列表
 */
public class QueryProviderListTask extends Thread {
    private final Context context;
    /**
     * Declared as the subclass so run() can also call onCachedProvidersLoaded.
     */
    private final ProviderListCallback callback;

    /**
     * Callback that can also receive the cached list, which arrives before the network reply.
     */
    public static abstract class ProviderListCallback extends ConfirmCallback {
        abstract public void onCachedProvidersLoaded(ArrayList<ContactInfo> array);
    }

    public QueryProviderListTask(Context context, ProviderListCallback callback){
        this.context = context;
        this.callback = callback;
    }

    /**
     * Reads the cache written by saveProviders. A missing file gives an empty list. If a read
     * fails partway, the items read before the failure are still returned.
     */
    private ArrayList<ContactInfo> loadProviders() {
        ArrayList<ContactInfo> array = new ArrayList<ContactInfo>();

        String filename = AppConstants.getFilePath(context, "/storage/provider_item_list/");
        File f = new File(filename);
        if (f.exists()) {
            FileInputStream fs = null;
            ObjectInputStream is = null;
            try {
                fs = new FileInputStream(f);
                is = new ObjectInputStream(fs);

                // The count comes first. For example, a stored count of 3 means three ContactInfo
                // records follow in the stream.
                int size = is.readInt();
                for (int i = 0; i < size; ++i) {
                    ContactInfo ctItem = new ContactInfo();
                    ctItem.readFromStream(is);
                    array.add(ctItem);
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    // The object stream is closed before the file stream it wraps.
                    if (is != null) {
                        is.close();
                    }
                    if (fs != null) {
                        fs.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return array;
    }

    /**
     * Replaces the whole cache with the given list. If the parent directory is missing and cannot
     * be created, nothing is written.
     */
    private void saveProviders(ArrayList<ContactInfo> array) {
        String filename = AppConstants.getFilePath(context, "/storage/provider_item_list/");
        File f = new File(filename);
        File path = f.getParentFile();
        if (!path.exists()) {
            if (!path.mkdirs()) {
                // Couldn't make path.
                return;
            }
        }

        FileOutputStream fs = null;
        ObjectOutputStream os = null;
        try {
            fs = new FileOutputStream(f);
            os = new ObjectOutputStream(fs);

            // The count must be written before the records, because loadProviders reads it first
            // to know how many records follow.
            os.writeInt(array.size());
            for (ContactInfo ctItem : array) {
                ctItem.writeToStream(os);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) return;
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;

        ArrayList<ContactInfo> array = new ArrayList<ContactInfo>();
        // This check runs before the cache is read, so with no network the callback gets only an
        // empty array and status 101; onCachedProvidersLoaded is not called.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, array);
            return;
        }

        // Send cached results first.
        ArrayList<ContactInfo> cached = loadProviders();
        // An empty or missing cache produces no early callback.
        if (cached.size() > 0) {
            callback.onCachedProvidersLoaded(cached);
        }

        // The request carries no form parameters.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        String url = String.format("%s/storage/api/query_provider_list/", ApiPaths.preServerUrl);
        String content = NetUtils.postFormWithContext(context, url, params);
        if (TextUtils.isEmpty(content))
        {
            // On an empty reply the task returns before saveProviders, so the cache on disk is
            // left unchanged.
            result.statusCode = 102;
            callback.onResult(result, array);
            return;
        }

        try {
            JSONObject json = new JSONObject(content);
            result.readFromJson(json);
            // For any other status, array stays empty.
            if (result.statusCode == 200) {
                JSONArray contactArray = json.getJSONArray("provider_list");
                for (int i = 0; i < contactArray.length(); ++i) {
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.readFromJson(contactArray.getJSONObject(i));
                    array.add(contactInfo);
                }
            }
        } catch (Exception e) {
        }
        // Runs on every path past the empty-reply check, so the cache always matches the array
        // handed to handleResult, including when that array is empty.
        saveProviders(array);
        callback.handleResult(result, array);
    }
}
