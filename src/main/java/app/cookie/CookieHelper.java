/*
 * Writes a stored auth token into the WebView cookie store for a page URL. The constructor loads
 * the token and path from preferences. syncCookie derives a cookie domain from the URL and passes
 * it to setCookies, which clears the existing cookies, writes a single token cookie and flushes
 * the store.
 */
package app.cookie;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import app.prefs.PreferenceHelper;

import com.draveto.auto.InitApp;
import com.draveto.auto.util.AppLog;

public class CookieHelper {

    private String token;
    private String tokenPath;

    public CookieHelper() {
        loadToken();
    }

    private String extractDomain(String url) {

        String domain = "";
        if (url.contains("http")) {
            String host = Uri.parse(url).getHost();
            domain = host == null ? "" : host;
            int dot = domain.indexOf('.');
            if (dot >= 0 && domain.indexOf('.', dot + 1) >= 0) {
                domain = domain.substring(dot);
            }
        }
        return domain;
    }

    /**
     * Runs from the constructor. Call it again after the stored values change. An empty token
     * makes setCookies a no-op.
     */
    public void loadToken() {
        token = PreferenceHelper.getString2(InitApp.getAppContext(), "http_cookie_token_value", "");
        tokenPath = PreferenceHelper.getString2(InitApp.getAppContext(), "http_cookie_token_path", "/");
    }

    public void syncCookie(String url, WebView webView) {
        String domain = extractDomain(url);
        setCookies(domain, url, webView);
    }

    public void setCookies(String domain, String url, WebView webView) {
        // Without a URL or token nothing is cleared or written.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
            return;
        }

        try {
            CookieSyncManager.createInstance(InitApp.getAppContext());

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();

            cookieManager.setAcceptThirdPartyCookies(webView, true);
            // Existing session and stored cookies are removed before the token cookie is written.
            cookieManager.removeAllCookie();

            // With token "abc", domain ".host.test" and path "/", the cookie is
            // "token=abc;domain=.host.test;path=/".
            String cookieStr = "token" + "=" + token + ";"
                    + "domain" + "=" + domain + ";"
                    + "path" + "=" + tokenPath;

            cookieManager.setCookie(url, cookieStr);
            AppLog.debugWithTag("web_setcookie", "domain" + "=" + domain + ";" + "path" + "=" + tokenPath);

            CookieManager.getInstance().flush();

        } catch (Exception e) {
            // Any failure is printed and swallowed, so callers get no signal.
            e.printStackTrace();
        }
    }
}
