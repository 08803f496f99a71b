/*
 * Loads membership categories, delivering cached copies first and the server's list afterwards.
 * run returns status 101 when the network is unavailable. Otherwise it reports any non-empty cache
 * through onCategoriesLoaded, posts to query_vip_category and parses category_list. The parsed
 * list is written back to the cache file and then passed with the result to handleResult. The file
 * stores a record count followed by each category's own serialized form, so saveCategoriesToCache
 * and loadCategoriesFromCache must keep the same layout and path.
 */
package app.task;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.AppConstants;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.customer.data.model.VipCategory;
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
 * 获取会员类别
 */
public class VipCategoryTask extends Thread {
    private final Context context;
    private final VipCategoryCallback callback;

    public VipCategoryTask(Context context, VipCategoryCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Adds an early hook to ConfirmCallback. In one run, onCategoriesLoaded can fire before
     * onResult or handleResult, and all of them are called on this worker thread.
     */
    public abstract static class VipCategoryCallback extends ConfirmCallback {
        public abstract void onCategoriesLoaded(ArrayList categories);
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

        final ArrayList<VipCategory> categories = new ArrayList<>();
        // The network check runs before the cache is read, so with no network even cached
        // categories are not delivered.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, categories);
            return;
        }

        ArrayList<VipCategory> cachedCategories = loadCategoriesFromCache();
        // An empty, missing or unreadable cache skips the early callback.
        if (cachedCategories.size() > 0) {
            // 先回调缓存中的数据
            callback.onCategoriesLoaded(cachedCategories);
        }

        final ArrayList<NameValuePair> parameters = new ArrayList<>();

        String url = String.format("%s%s/query_vip_category/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, url, parameters);

        // The cache is left untouched on this path.
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            callback.onResult(result, categories);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            result.readFromJson(jsonObject);
            // The array is read whatever the status code is; if it is missing, the exception is
            // swallowed and categories stays empty.
            JSONArray jsonArray = jsonObject.getJSONArray("category_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                VipCategory category = new VipCategory();
                category.readFromJson(jsonArray.getJSONObject(i));
                categories.add(category);
            }
        } catch (Exception e) {
        }

        // The cache is rewritten after any non-empty response, even when parsing failed. An empty
        // or partial list can therefore replace the previously cached categories.
        saveCategoriesToCache(categories);
        callback.handleResult(result, categories);
    }

    private void saveCategoriesToCache(ArrayList<VipCategory> categories) {
        // This path must match the one in loadCategoriesFromCache, or cached data will never be
        // read back.
        String path = AppConstants.getFilePath(context, "/customer/vip_category_list/");

        File sfFile = new File(path);
        File folder = sfFile.getParentFile();
        // The parent folder is created on first save; if mkdirs fails, nothing is written.
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return;
            }
        }

        FileOutputStream fos = null;
        ObjectOutputStream os = null;

        try {
            fos = new FileOutputStream(sfFile);
            os = new ObjectOutputStream(fos);
            // The count comes first so the reader knows how many records follow. For example,
            // three categories write 3 and then three records.
            os.writeInt(categories.size()); // 写入记录的条数
            for (VipCategory category : categories) {
                category.writeToCache(os);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (os != null) {
                    // Closing the object stream also closes the file stream beneath it; fos is
                    // closed directly only for the case where creating os failed.
                    os.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    private ArrayList<VipCategory> loadCategoriesFromCache() {
        ArrayList<VipCategory> categories = new ArrayList<>();
        String path = AppConstants.getFilePath(context, "/customer/vip_category_list/");

        File sfFile = new File(path);
        if (sfFile.exists()) {
            FileInputStream fis = null;
            ObjectInputStream is = null;

            try {
                fis = new FileInputStream(sfFile);
                is = new ObjectInputStream(fis);
                // Exactly count records are read. A truncated or mismatched file throws, and the
                // categories read before that are still returned.
                int count = is.readInt(); // 读出记录的条数
                for (int i = 0; i < count; i++) {
                    VipCategory category = new VipCategory();
                    category.readFromCache(is);
                    categories.add(category);
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        // Empty when the file is missing or its header cannot be read.
        return categories;
    }
}
