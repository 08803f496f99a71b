/*
 * Keeps one Retrofit instance built against ApiPaths.preServerUrl, using the given OkHttp client
 * and a JSON converter made from the supplied kotlinx Json. baseUrl records the URL seen after the
 * latest build, and getRetrofit compares it on each call, rebuilding when the shared URL has
 * changed. getRetrofit and rebuild are both synchronized, so a check and the rebuild it triggers
 * happen under one lock.
 */
package network.response;

import com.draveto.auto.ApiPaths;

import retrofit.serialization.SerializationConverterKt;

import kotlinx.serialization.json.Json;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * @Description: 连接网络
 */
public final class ApiClient {

    /**
     * Used only for the change check; the build itself reads ApiPaths.preServerUrl directly.
     */
    private String baseUrl;
    private final Json networkJson;
    private final OkHttpClient okHttpClient;
    private Retrofit retrofit;

    public ApiClient(Json networkJson2, OkHttpClient okHttpClient2) {
        Intrinsics.checkNotNullParameter(networkJson2, "networkJson");
        Intrinsics.checkNotNullParameter(okHttpClient2, "okHttpClient");
        this.networkJson = networkJson2;
        this.okHttpClient = okHttpClient2;
        this.retrofit = createRetrofit();
        String str = ApiPaths.preServerUrl;
        Intrinsics.checkNotNullExpressionValue(str, "preServerUrl");
        this.baseUrl = str;
    }

    /**
     * Retrofit rejects a base URL whose path does not end in "/", so preServerUrl must meet that
     * or construction and every rebuild throw.
     */
    private final Retrofit createRetrofit() {
        Retrofit build = new Retrofit.Builder()
                .baseUrl(ApiPaths.preServerUrl)
                .client(okHttpClient)
                .addConverterFactory(SerializationConverterKt.asConverterFactory(networkJson, MediaType.Companion.get("application/json")))
                .build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }

    public final synchronized Retrofit getRetrofit() {
        // Rebuild when the server address has changed since the last build
        if (!Intrinsics.areEqual((Object) this.baseUrl, (Object) ApiPaths.preServerUrl)) {
            rebuild();
        }
        return this.retrofit;
    }

    public final synchronized void rebuild() {
        this.retrofit = createRetrofit();
        String str = ApiPaths.preServerUrl;
        Intrinsics.checkNotNullExpressionValue(str, "preServerUrl");
        this.baseUrl = str;
    }
}
