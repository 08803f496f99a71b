/*
 * Loads service items for a plate number on a background thread, optionally limited to one
 * category. Cached items from the previous fetch are delivered first through onServiceItemsLoaded.
 * The server is then queried without a network check, and the fresh list is written back to the
 * cache. The cache file is an int count followed by each ServiceItem's own readFromCache or
 * writeToCache data, so loadItemsFromCache and saveItemsToCache must stay in step. The final list
 * is handed to onResult, the same method used for the empty-reply case.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.AppConstants;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.NetUtils;

import app.callback.ConfirmCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceItemThread extends Thread {

    /**
     * Adds an early delivery step to ConfirmCallback, so cached items can be shown before the
     * server reply arrives.
     */
    public static abstract class ServiceItemCallback extends ConfirmCallback {
        public abstract void onServiceItemsLoaded(ArrayList list);
    }

    private final Context context;
    private final ServiceItemCallback callback;
    private final String plateNum;
    /**
     * A negative value means no category filter.
     */
    private final long categoryGuid;

    public ServiceItemThread(Context context, ServiceItemCallback callback, String plateNum, long categoryGuid) {
        this.context = context;
        this.callback = callback;
        this.plateNum = plateNum;
        this.categoryGuid = categoryGuid;
    }

    /**
     * Returns an empty list when no cache file exists. A read error keeps the items read before
     * it.
     */
    private ArrayList loadItemsFromCache() {
        ArrayList list = new ArrayList();
        String filePath = AppConstants.getFilePath(context, "/business/service_item_list/");
        File cache = new File(filePath);
        if (cache.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(cache);
                ois = new ObjectInputStream(fis);

                int count = ois.readInt();
                for (int i = 0; i < count; i++) {
                    ServiceItem item = new ServiceItem();
                    item.readFromCache(ois);
                    list.add(item);
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        return list;
    }

    /**
     * Gives up silently if the parent directory cannot be created.
     */
    private void saveItemsToCache(ArrayList list) {
        String filePath = AppConstants.getFilePath(context, "/business/service_item_list/");
        File cache = new File(filePath);

        File dir = cache.getParentFile();
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return;
            }
        }

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(cache);
            oos = new ObjectOutputStream(fos);

            int count = list.size();
            // The count is written first, so the loader knows how many items to read back.
            oos.writeInt(count);
            for (Object o : list) {
                ServiceItem item = (ServiceItem) o;
                item.writeToCache(oos);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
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

        // The cache is read before any network work, so cached items appear even when the request
        // later fails.
        ArrayList cacheList = loadItemsFromCache();
        // An empty cache is not reported.
        if (cacheList.size() > 0) {
            callback.onServiceItemsLoaded(cacheList);
        }

        ArrayList pairList = new ArrayList();
        pairList.add(new BasicNameValuePair("plate_num", plateNum));

        // category_guid is sent only for zero or greater. For example, -1 asks the server without
        // a category, while 5 sends "5".
        if (categoryGuid >= 0) {
            pairList.add(new BasicNameValuePair("category_guid", String.valueOf(categoryGuid)));
        }

        String rst = NetUtils.postFormWithContext(context,
                String.format("%s%s/query_service_item/",
                        ApiPaths.preServerUrl,
                        "/carwashing/api"), pairList);
        if (TextUtils.isEmpty(rst)) {
            result.statusCode = 102;
            callback.onResult(result, list);
            return;
        }

        try {
            JSONObject obj = new JSONObject(rst);
            result.readFromJson(obj);
            // Items are read only for status 200. Otherwise the list stays empty.
            if (result.statusCode == 200) {
                JSONArray serviceItemArray = obj.getJSONArray("service_item_list");
                for (int i = 0; i < serviceItemArray.length(); i++) {
                    ServiceItem item = new ServiceItem();
                    item.readFromJson(serviceItemArray.getJSONObject(i));
                    list.add(item);
                }
            }
        } catch (Exception e) {
            // Parse failures are only logged, and the partial or empty list still goes on to the
            // cache and the callback.
            Logger.debug("parse json failed" + e.getMessage());
        }

        // The cache is overwritten even with an empty list, for example after a non-200 status,
        // and the next run then skips early delivery.
        saveItemsToCache(list);
        callback.onResult(result, list);
    }
}
