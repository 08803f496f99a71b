/*
 * Supplies the OkHttpClient for Dagger. createClient passes both interceptors to
 * NetworkModule.instance and returns whatever that module builds.
 */
package app.network2;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import cookie.CookieHeaderInterceptor;
import cookie.CookieSaveInterceptor;

/**
 * Static factory that hands the client from NetworkModule.instance through
 * Preconditions.checkNotNullFromProvides.
 */
public abstract class ClientProvider implements Factory {
    public static OkHttpClient createClient(CookieHeaderInterceptor businessRequestInterceptor, CookieSaveInterceptor businessResponseInterceptor) {
        // checkNotNullFromProvides throws if the module ever returns null, so injection fails
        // early.
        return Preconditions.checkNotNullFromProvides(NetworkModule.instance.createOkHttpClient(businessRequestInterceptor, businessResponseInterceptor));
    }
}
