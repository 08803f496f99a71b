/*
 * Builds server URLs from ApiPaths.preServerUrl and runs synchronous HTTP requests through Apache
 * HttpClient. Form posts, prepared posts and GETs all go through execute. execute loads the saved
 * token cookie from preferences into a fresh cookie store, sends the request on a new client from
 * newBuilder, saves the token the server returns on HTTP 200, and shuts the client down. The
 * http_cookie_token_* preferences are the session shared by every request. A response body that is
 * not a JSON object is also passed to ServerIpUpdater.
 */
package com.draveto.auto.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.prefs.PreferenceHelper;

/**
 * The app's HTTP core: form POSTs to the shop server, sending and keeping the login session cookie
 * "token" (stored in the http_cookie_token_* preferences), and the URL builders over
 * ApiPaths.preServerUrl. Requests are synchronous and meant for worker threads. Every post
 * returns the response body, or "" when the request failed.
 */
public abstract class NetUtils {
    private static final String TAG = "NetUtils";
    /** Connect and read timeout of the form posts, in milliseconds. */
    public static int timeout = 30000;

    /**
     * The path is appended without a separator. For example, "/order/list" becomes preServerUrl +
     * "/carwashing/api/order/list", so paths are expected to start with "/".
     */
    public static String buildCarwashingUrl(String path) {
        return buildUrl("/carwashing/api", path);
    }

    public static String buildStorageUrl(String path) {
        return buildUrl("/storage/api", path);
    }

    public static String buildDatastatUrl(String path) {
        return buildUrl("/datastat/api", path);
    }

    public static String buildBaseUrl(String path) {
        return ApiPaths.preServerUrl + path;
    }

    /**
     * Plain concatenation: no slash is added or removed, and a null part becomes the text "null".
     */
    public static String buildUrl(String prefix, String path) {
        return ApiPaths.preServerUrl + prefix + path;
    }

    public static HttpClient createHttpClientWithTimeout(Context context, int timeout) {
        // The same limit applies to connecting, to leasing a connection from the manager, and to
        // waiting for data on the socket.
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();
        // Each call builds a new client with its own connection manager. No client or connection
        // is shared between requests.
        return newBuilder().setDefaultRequestConfig(config).build();
    }

    /**
     * A client builder whose connections skip HttpClient's SSLConnectionSocketFactory: Android's
     * boot class path carries older org.apache.http.conn.ssl classes that it cannot initialise
     * against, so TLS goes through the platform's SSLSocketFactory and hostname verifier.
     */
    static HttpClientBuilder newBuilder() {
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new PlatformTlsSocketFactory())
                .build();
        // BasicHttpClientConnectionManager keeps a single connection, so each client serves one
        // request at a time.
        return HttpClientBuilder.create().setConnectionManager(new BasicHttpClientConnectionManager(registry));
    }

    /**
     * connectSocket opens a plain TCP connection, and createLayeredSocket then wraps that socket
     * in TLS.
     */
    private static final class PlatformTlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            // Returns an unconnected socket; connectSocket connects it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            // A local address is bound only when HttpClient supplies one.
            if (localAddress != null) sock.bind(localAddress);
            sock.connect(remoteAddress, connectTimeout);
            // The host name, not the resolved address, is passed on, so the TLS layer and the
            // verifier below check against the name the request used.
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // With autoClose set to true, closing the TLS socket also closes the TCP socket under
            // it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            // The handshake runs here so that a session exists for the verifier. A handshake
            // failure throws IOException, which execute catches and turns into an "" result.
            ssl.startHandshake();
            // On a name mismatch the socket is closed before the exception is thrown, so the
            // request fails in execute and returns "".
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("host name does not match the certificate: " + target);
            }
            return ssl;
        }
    }

    /** Form POST with the application context's session. */
    public static String postForm(String url, List<? extends NameValuePair> params) {
        // The session cookie is read from and saved to the preferences of the application context.
        return postFormWithContext(InitApp.getAppContext(), url, params);
    }

    /**
     * POSTs params as an UTF-8 application/x-www-form-urlencoded body. Array values are repeated
     * "name[]" pairs and nested lists JSON strings, both built by the callers.
     */
    public static String postFormWithContext(Context context, String url, List<? extends NameValuePair> params) {
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (Exception e) {
            Logger.errorWithTag(TAG, "form encoding failed: " + e);
            return "";
        }
        return execute(context, post);
    }

    /**
     * Only builds the request. Send it with executePost so that it carries the session cookie.
     */
    public static HttpPost buildEntityPost(String url, HttpEntity entity) {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        return post;
    }

    /** Sends a prepared POST (such as a multipart one) in the login session. */
    public static String executePost(HttpPost post, String url) {
        // The url argument is used only in the log. The request goes to the URI already set on the
        // post.
        Logger.debugWithTag(TAG, "post " + url);
        return execute(InitApp.getAppContext(), post);
    }

    /** Plain GET in the login session; returns the body text, or "" on failure. */
    public static String httpGetText(Context context, String url) {
        try {
            return execute(context, new HttpGet(url));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Runs the request with the saved "token" cookie and, on HTTP 200, saves the token cookie the
     * server sends back. The body is returned whatever the HTTP status, as the callers read the
     * status from the JSON envelope.
     */
    private static String execute(Context context, HttpUriRequest request) {
        // The cookie store is new for each request, so only the saved token is carried between
        // calls. Any other cookie the server sets is dropped.
        CookieStore cookieStore = new BasicCookieStore();
        String token = PreferenceHelper.getString2(context, "http_cookie_token_value", "");
        // Without a saved token the request goes out with no cookie.
        if (!TextUtils.isEmpty(token)) {
            BasicClientCookie clientCookie = new BasicClientCookie("token", token);
            String domain = PreferenceHelper.getString2(context, "http_cookie_token_domain", "");
            URI uri = request.getURI();
            // When no domain has been saved, the request's host is used. For example, a URL with
            // host h gives a cookie domain of h, and that value is what gets saved back after a
            // 200.
            clientCookie.setDomain(TextUtils.isEmpty(domain) ? uri.getHost() : domain);
            clientCookie.setPath(PreferenceHelper.getString2(context, "http_cookie_token_path", "/"));
            // Missing preferences fall back to path "/" and version 0.
            clientCookie.setVersion(PreferenceHelper.getInt2(context, "http_cookie_token_version", 0));
            cookieStore.addCookie(clientCookie);
        }
        HttpClientContext httpContext = HttpClientContext.create();
        httpContext.setCookieStore(cookieStore);

        // timeout is read on every call, so changing the static field affects all later requests.
        HttpClient httpClient = createHttpClientWithTimeout(context, timeout);
        String body = "";
        try {
            HttpResponse response = httpClient.execute(request, httpContext);
            HttpEntity entity = response.getEntity();
            // A response without an entity yields "".
            body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The store still holds the cookie that was sent. If the server sets no new token,
                // the 200 response saves the same token again.
                for (Cookie cookie : httpContext.getCookieStore().getCookies()) {
                    if ("token".equals(cookie.getName())) {
                        PreferenceHelper.putString(context, "http_cookie_token_value", cookie.getValue());
                        PreferenceHelper.putString(context, "http_cookie_token_domain", cookie.getDomain());
                        PreferenceHelper.putString(context, "http_cookie_token_path", cookie.getPath());
                        PreferenceHelper.putInt(context, "http_cookie_token_version", cookie.getVersion());
                    }
                }
            } else {
                // A non-200 status is only logged; the saved token stays as it was.
                Logger.debugWithTag(TAG, "HTTP " + response.getStatusLine().getStatusCode() + " from " + request.getURI());
            }
        } catch (Exception | NoSuchMethodError e) {
            // NoSuchMethodError: on a connect timeout HttpClient builds its ConnectTimeoutException
            // with a constructor that Android's older copy of that class lacks.
            Logger.errorWithTag(TAG, "request to " + request.getURI() + " failed: " + e);
        } finally {
            // The shutdown in finally runs on every path and closes the client's only connection.
            httpClient.getConnectionManager().shutdown();
        }
        // Failures leave the body as "". Since "" does not start with "{", every failed request
        // also reaches verifyUrl.
        if (!body.trim().startsWith("{")) {
            // No JSON back: ServerIpUpdater checks whether the shop host's address has moved.
            ServerIpUpdater.getInstance().verifyUrl(request.getURI().toString(), body);
        }
        return body;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // There must be an active network and it must be connected; a network that is still
        // connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable(InitApp.getAppContext());
    }
}
