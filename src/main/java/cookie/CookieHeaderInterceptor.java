/*
 * Adds a Cookie header to every outgoing OkHttp request, built from a token, domain, path and a
 * number kept in preferences, then passes the rewritten request down the chain.
 */
package cookie;

import android.app.Application;

import java.io.IOException;

import com.draveto.auto.AppConstants;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.prefs.PreferenceHelper;

public final class CookieHeaderInterceptor implements Interceptor {
    private final Application application;

    public CookieHeaderInterceptor(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");

        this.application = application;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");

        Request originalRequest = chain.request();

        // Each lookup has a default, so with nothing stored the header still goes out with an
        // empty token and domain, path / and version 0.
        String value = PreferenceHelper.getString2(application.getApplicationContext(), "http_cookie_token_value", "");
        String domain = PreferenceHelper.getString2(application.getApplicationContext(), "http_cookie_token_domain", "");
        String path = PreferenceHelper.getString2(application.getApplicationContext(), "http_cookie_token_path", "/");
        int port = PreferenceHelper.getInt2(application.getApplicationContext(), "http_cookie_token_version", 0);

        // With only token abc stored this gives token=abc, the device info, then domain=; path=/;
        // version=0 in one header value.
        String cookie = "token=" + value + "; device_info=" + AppConstants.deviceInfo + "; domain=" + domain + "; path=" + path + "; version=" + port;

        Request.Builder rq = originalRequest.newBuilder();

        // addHeader appends rather than replaces, so any Cookie header already on the request is
        // kept beside this one.
        rq.addHeader("Cookie", cookie);

        return chain.proceed(rq.build());
    }
}
