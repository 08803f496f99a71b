/*
 * Passes each OkHttp response through unchanged while scanning its Set-Cookie headers for a token
 * cookie and a timestamp cookie. It saves the token's value, domain and path, together with that
 * timestamp, when the timestamp is at least the saved one. CookieHeaderInterceptor reads the
 * stored value, domain and path back into outgoing requests.
 */
package cookie;

import android.app.Application;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.prefs.PreferenceHelper;

public final class CookieSaveInterceptor implements Interceptor {
    private final Application application;

    public CookieSaveInterceptor(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");

        this.application = application;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");

        Request originalRequest = chain.request();
        Response originalResponse = chain.proceed(originalRequest);

        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            String value = "";
            String domain = "";
            String path = "";
            long timestamp = 0;

            for (String cookieString : originalResponse.headers("Set-Cookie")) {
                // parse returns null for a header it cannot read, and such headers are skipped.
                Cookie cookie = Cookie.parse(originalRequest.url(), cookieString);

                if (cookie != null) {
                    if (Intrinsics.areEqual(cookie.name(), "timestamp")) {
                        // A timestamp value that is not a number makes parseLong throw, and the
                        // exception leaves intercept before anything is saved.
                        timestamp = Long.parseLong(cookie.value());
                    } else if (Intrinsics.areEqual(cookie.name(), "token")) {
                        // If several token cookies arrive, the last one in header order wins.
                        value = cookie.value();
                        domain = cookie.domain();
                        path = cookie.path();
                    }
                }
            }

            // Only store the token when it is not older than the saved one
            if (timestamp >= PreferenceHelper.getLong2(application.getApplicationContext(), "http_cookie_token_timestamp", 0)) {
                // Equal timestamps also overwrite: stored 100 and received 120 or 100 saves,
                // received 90 is ignored. Without a timestamp cookie the value stays 0, so saving
                // happens only while the stored one is 0 or less, and if no token cookie came the
                // empty strings are written.
                PreferenceHelper.putString(application.getApplicationContext(), "http_cookie_token_value", value);
                PreferenceHelper.putString(application.getApplicationContext(), "http_cookie_token_domain", domain);
                PreferenceHelper.putString(application.getApplicationContext(), "http_cookie_token_path", path);
                PreferenceHelper.putLong(application.getApplicationContext(), "http_cookie_token_timestamp", timestamp);
            }
        }

        return originalResponse;
    }
}
