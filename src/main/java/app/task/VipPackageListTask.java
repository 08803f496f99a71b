/*
 * Loads the list of service packages, showing a locally cached copy first and then replacing it
 * with the server's list. run checks connectivity and reads the cache file, delivering any items
 * through onCachedListLoaded. It then posts the request, parses the reply, rewrites the cache and
 * reports through handleResult. The cache file is a Java object stream holding an item count
 * followed by each item's own serialized form. loadCache and saveCache must keep that layout in
 * step.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.AppConstants;
import com.draveto.auto.customer.data.model.VipPackage;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ConfirmCallback;

public class VipPackageListTask extends Thread {


    /**
     * Adds a hook for the cached list, which fires before the network result and is skipped when
     * the cache is empty.
     */
    public abstract static class VipPackageListCallback extends ConfirmCallback {
        public abstract void onCachedListLoaded(ArrayList<VipPackage> data);
    }

    private final Context context;
    private final VipPackageListCallback callback;

    public VipPackageListTask(Context context, VipPackageListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns an empty list when the file is missing or unreadable. A failure midway keeps the
     * items read before it; for example, a count of 5 with a corrupt third item yields two.
     */
    private ArrayList<VipPackage> loadCache() {
        ArrayList<VipPackage> list = new ArrayList<VipPackage>();

        String filePath = AppConstants.getFilePath(context, "/customer/vip_package_list/");
        File file = new File(filePath);

        ObjectInputStream inputStream = null;
        FileInputStream fileStream = null;

        if (file.exists()) {
            try {
                fileStream = new FileInputStream(file);
                inputStream = new ObjectInputStream(fileStream);
                // The leading int says how many items follow, and each VipPackage reads its own
                // fields, so readFromCache must mirror writeToCache exactly.
                int listSize = inputStream.readInt();
                for (int i = 0; i < listSize; i++) {
                    VipPackage item = new VipPackage();
                    item.readFromCache(inputStream);
                    list.add(item);
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    // Closing the object stream also closes the file stream beneath it, so the
                    // second close has no further effect.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileStream != null) {
                        fileStream.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        return list;
    }

    private void saveCache(ArrayList<VipPackage> list) {
        String filePath = AppConstants.getFilePath(context, "/customer/vip_package_list/");
        File file = new File(filePath);
        File parentFile = file.getParentFile();

        // The directory is created on demand. If it neither exists nor can be made, nothing is
        // written and the old file stays as it was.
        if (parentFile.exists() || parentFile.mkdirs()) {
            ObjectOutputStream out = null;
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(file);
                out = new ObjectOutputStream(fos);
                // The count is written first so loadCache knows how many readFromCache calls to
                // make.
                out.writeInt(list.size());
                for (VipPackage item : list) {
                    item.writeToCache(out);
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) return;
        callback.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        final ArrayList<VipPackage> data = new ArrayList<>();

        // The network check comes before the cache read, so offline callers get only the 101
        // result and never see cached data.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, data);
            return;
        }

        ArrayList<VipPackage> cachedData = loadCache();
        // An empty cache, whether the file is missing or the stored list had no items, skips the
        // cached callback entirely.
        if (cachedData.size() > 0) {
            callback.onCachedListLoaded(cachedData);
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("force_setting", "1"));

        final String url = String.format("%s%s/query_service_package_list/",
                ApiPaths.preServerUrl, "/carwashing/api"
        );
        String response = NetUtils.postFormWithContext(context, url, params);

        // Returning here skips saveCache, so an empty reply leaves the previous cache untouched.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result, data);
            return;
        }

        try {
            JSONObject responseObject = new JSONObject(response);
            result.readFromJson(responseObject);
            // Items are parsed whatever status readFromJson found; only a missing
            // "service_package_list" stops it, through the exception.
            JSONArray dataObjects = responseObject.getJSONArray("service_package_list");
            for (int i = 0; i < dataObjects.length(); ++i) {
                VipPackage item = new VipPackage();
                item.readFromJson(dataObjects.getJSONObject(i));
                data.add(item);
            }
        } catch (Exception ignore) {
        }

        // Runs whatever the status, even after a parse failure, so the cache is replaced by
        // exactly what was parsed, including an empty list.
        saveCache(data);

        callback.handleResult(result, data);
    }
}
