/*
 * Builds the two network objects the provider classes hand out: an OkHttpClient with 60-second
 * connect, read and write timeouts plus two caller-supplied interceptors, and a lenient kotlinx
 * Json. Both builders are reached through the single instance field. Each call builds a new
 * object, so any sharing is left to the caller.
 */
package app.network2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonKt;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import cookie.CookieHeaderInterceptor;
import cookie.CookieSaveInterceptor;

public final class NetworkModule {
    /**
     * Only instance; the constructor is private, so providers reach the builders through this
     * field alone.
     */
    public static final NetworkModule instance = new NetworkModule();

    private NetworkModule() {
    }

    public OkHttpClient createOkHttpClient(CookieHeaderInterceptor businessRequestInterceptor, CookieSaveInterceptor businessResponseInterceptor) {
        // Both interceptors are checked before the builder runs, so a null fails here and not
        // later inside OkHttp.
        Intrinsics.checkNotNullParameter(businessRequestInterceptor, "businessRequestInterceptor");
        Intrinsics.checkNotNullParameter(businessResponseInterceptor, "businessResponseInterceptor");
        // OkHttp runs application interceptors in the order they are added. The request passes the
        // header interceptor first, and the response returns through it last.
        return new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                // 业务请求拦截
                .addInterceptor(businessRequestInterceptor)
                // 业务返回拦截
                .addInterceptor(businessResponseInterceptor)
                .build();
    }

    /**
     * Returns a fresh Json on every call; RetrofitProvider wraps this result.
     */
    public Json createRetrofit() {
        // Passes the JSON settings from JsonConfig.configure, starting from the default Json.
        return JsonKt.Json(Json.Default, JsonConfig.instance);
    }

    /**
     * Builder block handed to JsonKt.Json. It holds no state, so the one shared instance is reused
     * for every Json built.
     */
    static final class JsonConfig extends Lambda implements Function1 {
        public static final JsonConfig instance = new JsonConfig();

        JsonConfig() {
            // Arity 1: the block takes one argument, the JsonBuilder.
            super(1);
        }

        public final void configure(JsonBuilder json) {
            Intrinsics.checkNotNullParameter(json, "$this$Json");
            // Keys in incoming JSON with no matching property are skipped instead of failing
            // decoding.
            json.setIgnoreUnknownKeys(true);
            // A null for a non-null property, or an unknown enum value, falls back to the
            // property's declared default instead of throwing.
            json.setCoerceInputValues(true);
        }

        @Override
        public Object invoke(Object o) {
            // The incoming argument must be a JsonBuilder, or the cast throws ClassCastException.
            this.configure((JsonBuilder) o);
            // Function1 must return a value; Unit.INSTANCE is Kotlin's "no result".
            return Unit.INSTANCE;
        }
    }
}
