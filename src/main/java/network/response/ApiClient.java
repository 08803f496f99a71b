package network.response;

import com.draveto.auto.ApiPaths;

import retrofit.serialization.SerializationConverterKt;

import json.Json;

import jvm.Intrinsics;

import okhttp.MediaType;
import okhttp.OkHttpClient;

import retrofit.Retrofit;

/**
 * @Description: 连接网络
 */
public final class ApiClient {

    /**
     * Holds the server address the current retrofit was built from. getRetrofit compares against
     * it.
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
        String str = ApiPaths.SERVER_URL;
        Intrinsics.checkNotNullExpressionValue(str, "SERVER_URL");
        this.baseUrl = str;
    }

    /**
     * Every build reuses the injected Json and OkHttpClient and sends bodies as application/json.
     */
    private final Retrofit createRetrofit() {
        Retrofit build = new Retrofit.Builder()
                .baseUrl(ApiPaths.SERVER_URL)
                .client(okHttpClient)
                .addConverterFactory(SerializationConverterKt.asConverterFactory(networkJson, MediaType.Companion.get("application/json")))
                .build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }

    /**
     * Shares the instance lock with rebuild, so the check and rebuild cannot interleave. Callers
     * already holding an older Retrofit keep its old address.
     */
    public final synchronized Retrofit getRetrofit() {
        // Rebuild when the server address has changed since the last build
        if (!Intrinsics.areEqual((Object) this.baseUrl, (Object) ApiPaths.SERVER_URL)) {
            rebuild();
        }
        return this.retrofit;
    }

    public final synchronized void rebuild() {
        this.retrofit = createRetrofit();
        String str = ApiPaths.SERVER_URL;
        Intrinsics.checkNotNullExpressionValue(str, "SERVER_URL");
        this.baseUrl = str;
    }
}
