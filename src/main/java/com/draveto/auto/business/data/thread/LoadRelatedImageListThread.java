/*
 * Loads a list of RelatedImage objects on a background thread, taking the form parameters, the
 * endpoint and the JSON array key from a BaseCarRequest. Unlike the org.json threads, it parses
 * with Gson, and it reports an unreadable body as 102 through onResult. On success, handleResult
 * receives the result, the image list, a count and a help URL.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.RelatedImage;
import com.draveto.auto.business.ui.fragment.BaseCarRequest;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import app.callback.ConfirmCallback;
import app.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class LoadRelatedImageListThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final BaseCarRequest fragment;

    public LoadRelatedImageListThread(Context context, ConfirmCallback listener, BaseCarRequest fragment) {
        this.context = context;
        this.listener = listener;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ResultCallback callback = listener;
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;
        List selectedList = new ArrayList();
        ArrayList urlParams = fragment.getItems();
        // getUrl supplies the path after /carwashing/api, and getPath below names the array key in
        // the reply; both come from the same request object.
        String carPhotoUrl = String.format("%s%s%s", ApiPaths.preServerUrl, "/carwashing/api", fragment.getUrl());

        String response = NetUtils.postFormWithContext(context, carPhotoUrl, urlParams);
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result, selectedList);
        } else {
            JsonObject jb;
            // status_code must be present; desc, count and help_url are optional and keep their
            // defaults of null, 0 and "". A body that cannot be read is reported like an empty one.
            try {
                jb = GsonUtils.getJsonParser().parse(response).getAsJsonObject();
                // A missing status_code makes get return null, and getAsInt then throws
                // NullPointerException, which this catch takes as a RuntimeException.
                result.statusCode = jb.get("status_code").getAsInt();
            } catch (RuntimeException e) {
                result.statusCode = 102;
                listener.onResult(result, selectedList);
                return;
            }
            if (jb.has("desc")) {
                result.desc = jb.get("desc").getAsString();
            }
            int count = 0;
            if (jb.has("count")) {
                count = jb.get("count").getAsInt();
            }
            String helpUrl = ("");
            if (jb.has("help_url")) {
                helpUrl = jb.get("help_url").getAsString();
            }
            // If the key is absent, ja is null. Gson's fromJson returns null for a null element,
            // so the list stays empty.
            JsonArray ja = jb.getAsJsonArray(fragment.getPath());
            List relatedImageList = GsonUtils.getGson().fromJson(ja, new TypeToken<List<RelatedImage>>() {
            }.getType());
            if (relatedImageList != null) {
                selectedList = relatedImageList;
            }
            // The count and the help URL go only to handleResult. The error paths call onResult
            // with just the status and the empty list, and statusCode is not checked here.
            listener.handleResult(result, selectedList, count, helpUrl);
        }
    }


}
