/*
 * Uploads one or more image files with a remark as a multipart POST on a background thread and
 * reports the outcome to a ConfirmCallback. run sets up the TaskResult and hands off to
 * uploadImages, which takes the request parameters and endpoint suffix from the BaseCarRequest
 * fragment, sends a token cookie loaded from preferences, and saves the token cookie back after a
 * 200 reply. An empty reply ends in onResult with status 102; any other reply, a non-200 body
 * included, is parsed and passed to handleResult.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import app.callback.ConfirmCallback;
import app.prefs.PreferenceHelper;

import mime.ContentTypes;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.ui.fragment.BaseCarRequest;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import request.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadImagesThread extends Thread {

    private static final String TAG = "z1";

    private final Context context;
    private final ConfirmCallback listener;
    private final BaseCarRequest fragment;
    private final String remark;
    /**
     * A new list filled by the constructor, so later changes to the caller's list do not change
     * what is uploaded; every element must be a String file path because uploadImages casts each
     * one.
     */
    public List images = new ArrayList();

    public UploadImagesThread(Context context, ConfirmCallback listener, BaseCarRequest fragment, String remark, List images) {
        super();
        this.context = context;
        this.listener = listener;
        this.fragment = fragment;
        this.remark = remark;
        this.images.addAll(images);
    }

    /**
     * Runs on the worker thread and reports to the listener itself; run has already ensured the
     * listener is non-null.
     */
    private void uploadImages(List images, TaskResult result) {
        RequestParams params = fragment.getSource();
        // a single image goes as "img", several as repeated "img_list" parts
        if (images.size() == 1) {
            params.addFile("img", new File((String) images.get(0)));
        } else {
            // An empty list also lands here and adds no file parts, so only the remark and the
            // fragment's own params are sent.
            for (Object image : images) {
                params.addFile("img_list", new File((String) image));
            }
        }
        params.addText("remark", remark, ContentTypes.TEXT);

        // No slash is added between the API prefix and fragment.getThumbnail(), so that suffix
        // must begin with one to form a proper path.
        String url = String.format("%s%s%s", ApiPaths.preServerUrl, "/carwashing/api", fragment.getThumbnail());
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(params.build());

        // 准备Cookie，用户登录状态保持
        CookieStore cookieStore = new BasicCookieStore();
        HttpContext httpContext = new BasicHttpContext();
        // Each cookie attribute falls back to its preference default, path "/" and version 0, when
        // nothing has been stored yet.
        BasicClientCookie clientCookie = new BasicClientCookie("token",
                PreferenceHelper.getString2(context, "http_cookie_token_value", ""));
        clientCookie.setDomain(PreferenceHelper.getString2(context, "http_cookie_token_domain", ""));
        clientCookie.setPath(PreferenceHelper.getString2(context, "http_cookie_token_path", "/"));
        clientCookie.setVersion(PreferenceHelper.getInt2(context, "http_cookie_token_version", 0));
        cookieStore.addCookie(clientCookie);
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

        //设置超时为1分钟
        int timeout = 60000;
        // A new client is created for each upload, and its connection manager is shut down below
        // once the reply has been handled.
        HttpClient httpClient = NetUtils.createHttpClientWithTimeout(context, timeout);
        String responseJson = "";
        try {
            HttpResponse response = httpClient.execute(httpPost, httpContext);
            // Only a 200 reply refreshes the stored token cookie; each cookie named token in the
            // store overwrites all four saved attributes.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                responseJson = EntityUtils.toString(response.getEntity());
                // 保存Cookie，用户登录状态保持
                cookieStore = (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);
                if (cookieStore != null) {
                    List<Cookie> cookieList = cookieStore.getCookies();
                    if (cookieList != null) {
                        for (Cookie cookie : cookieList) {
                            if ("token".equals(cookie.getName())) {
                                PreferenceHelper.putString(context, "http_cookie_token_value", cookie.getValue());
                                PreferenceHelper.putString(context, "http_cookie_token_domain", cookie.getDomain());
                                PreferenceHelper.putString(context, "http_cookie_token_path", cookie.getPath());
                                PreferenceHelper.putInt(context, "http_cookie_token_version", cookie.getVersion());
                            }
                        }
                    }
                }
            } else {
                // A non-200 body is still read and logged at debug level, then parsed below like a
                // success, so handleResult sees whatever status it carries.
                responseJson = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "result:\n" + responseJson);
            }
        } catch (Exception e) {
            // A network or read failure leaves responseJson empty, which becomes status 102 below.
            Log.e(TAG, "connect failed", e);
        }
        // Runs after both success and failure, since the catch does not rethrow.
        httpClient.getConnectionManager().shutdown();

        if (TextUtils.isEmpty(responseJson)) {
            result.statusCode = 102;
            listener.onResult(result);
            return;
        }
        try {
            JSONObject object = new JSONObject(responseJson);
            // If the body is not JSON the status stays at the -1 set in run.
            result.readFromJson(object);
        } catch (Exception e) {
            /* no-op */
        }

        listener.handleResult(result);
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // A null callback ends the thread before any upload starts.
        if (listener == null) {
            return;
        }
        listener.onTaskStarted();

        final TaskResult result = new TaskResult();
        result.statusCode = -1;

        // All network work and both result callbacks happen inside this call.
        uploadImages(images, result);
    }
}
