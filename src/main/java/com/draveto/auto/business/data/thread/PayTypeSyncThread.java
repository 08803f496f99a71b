/*
 * Loads pay types on a background thread. It shows a locally cached copy first, then refreshes it
 * from the server. run() checks the network and delivers any cached list through onPayTypesLoaded.
 * It then queries the server, filters and relabels the types, rewrites the cache file, and passes
 * the TaskResult and the list to handleResult. The load and save helpers share one file layout: an
 * int count followed by each PayType's own readFromCache or writeToCache data, so the two must
 * stay in step.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.AppConstants;
import com.draveto.auto.business.data.model.PayType;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import app.callback.ConfirmCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayTypeSyncThread extends Thread {

    /**
     * Adds an early delivery step to ConfirmCallback, so cached pay types can be shown before the
     * server reply arrives.
     */
    public static abstract class PayTypeCallback extends ConfirmCallback {
        public abstract void onPayTypesLoaded(ArrayList payTypeList);
    }

    private final Context context;
    private final PayTypeCallback callback;

    public PayTypeSyncThread(Context context, PayTypeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns an empty list when the file does not exist. Any read error returns the types read up
     * to that point, because the exception is swallowed and the partial list is returned.
     */
    private ArrayList loadPayTypesFromCache() {
        ArrayList list = new ArrayList();
        String filePath = AppConstants.getFilePath(context, "/business/pay_type_list/");
        File cache = new File(filePath);
        if (cache.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(cache);
                ois = new ObjectInputStream(fis);

                int count = ois.readInt();
                for (int i = 0; i < count; i++) {
                    PayType type = new PayType();
                    type.readFromCache(ois);
                    list.add(type);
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
     * Gives up silently if the parent directory cannot be created. A write error leaves a partly
     * written file, which the next load reads as far as it can.
     */
    private void savePayTypesToCache(ArrayList list) {
        String filePath = AppConstants.getFilePath(context, "/business/pay_type_list/");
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
            // The count is written first, so the loader knows how many entries to read back.
            oos.writeInt(count);
            for (Object o : list) {
                PayType type = (PayType) o;
                type.writeToCache(oos);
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

        // The network is checked before the cache is read, so when offline no cached list is
        // delivered either.
        if (!NetUtils.isNetworkAvailable(context)) {
            result.statusCode = 101;
            callback.onResult(result, list);
            return;
        }

        ArrayList cacheList = loadPayTypesFromCache();
        // An empty cache is not reported, so onPayTypesLoaded is never called with an empty list.
        if (cacheList.size() > 0) {
            callback.onPayTypesLoaded(cacheList);
        }

        ArrayList pairList = new ArrayList();
        String rst = NetUtils.postFormWithContext(context, String.format("%s%s/query_pay_type/", ApiPaths.preServerUrl, "/carwashing/api"), pairList);
        if (TextUtils.isEmpty(rst)) {
            result.statusCode = 102;
            callback.onResult(result, list);
            return;
        }

        try {
            JSONObject obj = new JSONObject(rst);
            result.readFromJson(obj);

            // The list is parsed whatever status readFromJson set. A missing pay_type_list leaves
            // the list empty.
            JSONArray ja = obj.getJSONArray("pay_type_list");
            for (int i = 0; i < ja.length(); i++) {
                PayType type = new PayType();
                type.readFromJson(ja.getJSONObject(i));

                // pay type 100205 is left out; 100204 is shown under its own display name
                if (type.inter_id == 100205) {
                    continue;
                }
                if (type.inter_id == 100204) {
                    // Only the display name is replaced. The type keeps its inter_id and stays in
                    // the list.
                    type.name = "已购套餐";
                }

                list.add(type);
            }

        } catch (Exception e) {
        }

        // This runs even when parsing failed. The cache is overwritten with whatever list was
        // built, possibly an empty one, and the next run then skips early delivery.
        savePayTypesToCache(list);

        callback.handleResult(result, list);
    }
}
