package cookie;

import android.app.Application;

import com.draveto.auto.AppConstants;

import ed.r_2;

import je.b0_2;
import je.d0_2;
import je.w_2;

import app.prefs.PreferenceHelper;

public final class CookieHeaderInterceptor implements w_2 {
    private final Application application;

    public CookieHeaderInterceptor(Application application) {
        r_2.f(application, "application");

        this.application = application;
    }

    @Override
    public d0_2 intercept(a_2 chain) {
        r_2.f(chain, "chain");

        b0_2 originalRequest = chain.S();

        // Before any token is saved, the header still carries "token=" with an empty value.
        String value = PreferenceHelper.getString2(application.getApplicationContext(), "http_cookie_token_value", "");
        String domain = PreferenceHelper.getString2(application.getApplicationContext(), "http_cookie_token_domain", "");
        String path = PreferenceHelper.getString2(application.getApplicationContext(), "http_cookie_token_path", "/");
        // Defaults to 0 when nothing is stored under this key.
        int port = PreferenceHelper.getInt2(application.getApplicationContext(), "http_cookie_token_version", 0);

        // With value abc, no saved domain and defaults: "token=abc; device_info=...; domain=;
        // path=/; version=0".
        String cookie = "token=" + value + "; device_info=" + AppConstants.deviceInfo + "; domain=" + domain + "; path=" + path + "; version=" + port;

        b0_2.a_2 rq = originalRequest.h();

        rq.a("Cookie", cookie);

        return chain.a(rq.b());
    }
}
