package cookie;

import android.app.Application;

import ed.r_2;

import je.b0_2;
import je.d0_2;
import je.m_2;
import je.w_2;

import app.prefs.PreferenceHelper;

public final class CookieSaveInterceptor implements w_2 {
    private final Application application;

    public CookieSaveInterceptor(Application application) {
        r_2.f(application, "application");

        this.application = application;
    }

    @Override
    public d0_2 intercept(a_2 chain) {
        r_2.f(chain, "chain");

        b0_2 originalRequest = chain.S();
        // The request runs first because the cookies come from its response.
        d0_2 originalResponse = chain.a(originalRequest);

        // Responses without Set-Cookie leave the stored token untouched.
        if (!originalResponse.A("Set-Cookie").isEmpty()) {
            String value = "";
            String domain = "";
            String path = "";
            long timestamp = 0;

            for (String cookieString : originalResponse.A("Set-Cookie")) {
                // Parsed against the request URL; a header that fails to parse comes back null and
                // is skipped.
                m_2 cookie = m_2.j.c(originalRequest.j(), cookieString);

                if (cookie != null) {
                    // If several cookies share a name, the last one read wins.
                    if (r_2.b(cookie.f(), "timestamp")) {
                        // A non-numeric timestamp throws NumberFormatException out of intercept.
                        timestamp = Long.parseLong(cookie.i());
                    } else if (r_2.b(cookie.f(), "token")) {
                        value = cookie.i();
                        domain = cookie.e();
                        path = cookie.g();
                    }
                }
            }

            // Only store the token when it is not older than the saved one
            if (timestamp >= PreferenceHelper.getLong2(application.getApplicationContext(), "http_cookie_token_timestamp", 0)) {
                // Without a timestamp cookie the timestamp stays 0 and passes only while the saved
                // one is also 0. Without a token cookie, empty strings are stored.
                PreferenceHelper.putString(application.getApplicationContext(), "http_cookie_token_value", value);
                PreferenceHelper.putString(application.getApplicationContext(), "http_cookie_token_domain", domain);
                PreferenceHelper.putString(application.getApplicationContext(), "http_cookie_token_path", path);
                PreferenceHelper.putLong(application.getApplicationContext(), "http_cookie_token_timestamp", timestamp);
            }
        }

        return originalResponse;
    }
}
