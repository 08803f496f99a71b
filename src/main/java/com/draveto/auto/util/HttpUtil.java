package com.draveto.auto.util;

import android.content.Context;

import com.draveto.auto.ApiPaths;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;

import java.util.List;

/**
 * URL builders for the carwashing, datastat and task prefixes, and the form post of the login and
 * employee threads (the same session-keeping post as NetUtils).
 */
public abstract class HttpUtil {

    /**
     * Plain concatenation, so path must start with "/". For example, "/x" gives preServerUrl +
     * "/carwashing/api/x".
     */
    public static String buildCarwashingUrl(String path) {
        return ApiPaths.preServerUrl + "/carwashing/api" + path;
    }

    public static String buildDatastatUrl(String path) {
        return ApiPaths.preServerUrl + "/datastat/api" + path;
    }

    public static String buildTaskUrl(String path) {
        return ApiPaths.preServerUrl + "/task/api" + path;
    }

    /**
     * Delegates to NetUtils, so both posts keep the same session.
     */
    public static String postFormWithContext(Context context, String url, List<? extends NameValuePair> params) {
        return NetUtils.postFormWithContext(context, url, params);
    }

    /**
     * A client with the default timeouts. scheme and port name the default port of that scheme
     * for the caller's requests; HttpClient 4.5 resolves default ports itself, so they only
     * document the intent.
     */
    public static HttpClient createHttpClient(Context context, String scheme, int port) {
        // Returns a new client on every call.
        return NetUtils.newBuilder().build();
    }
}
