/*
 * Process-wide singleton that holds the shared Dispatcher, a main-thread Handler used to post
 * callbacks to the UI, and a cached thread pool. It creates RealCall requests from a URL plus
 * either a parameter list or a single name/value pair.
 */
package app.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.NameValuePair;

/**
 * 网络请求服务的管理器
 */

public class HttpManager {
    private static HttpManager instance = null;
    private ThreadPoolExecutor executor = null;
    private Handler handler;
    private Dispatcher dispatcher;

    private HttpManager() {
        if (executor == null) {
            executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        }
        // Bound to the main looper, so anything posted through getHandler runs on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
        };
        // One dispatcher per manager, so the 64-call cap applies to every call made through this
        // singleton.
        dispatcher = new Dispatcher();
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public static ThreadPoolExecutor getExecutor() {
        return getInstance().executor;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The list's elements are copied into the new call's own list; null means no parameters.
     */
    public Call newCall(String url, List param) {
        return RealCall.newCall(this, url, param);
    }

    public Call newCallForPair(NameValuePair pair, String url) {
        return RealCall.newCallForPair(this, url, pair);
    }

}
