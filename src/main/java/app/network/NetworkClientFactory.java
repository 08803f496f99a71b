package app.network;

import com.draveto.auto.ApiPaths;

import chat.interceptor.ChatResponseInterceptor;
import chat.interceptor.TokenInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import kotlinx.serialization.json.Json;

import retrofit.serialization.SerializationConverterKt;

import retrofit2.Retrofit;

/**
 * 网络客户端工厂，专注于网络相关对象的构建
 */
public final class NetworkClientFactory {

    public static final NetworkClientFactory instance = new NetworkClientFactory();

    private NetworkClientFactory() {
    }

    /**
     * 构建OkHttpClient
     */
    public OkHttpClient buildOkHttpClient(TokenInterceptor requestInterceptor, ChatResponseInterceptor responseInterceptor) {
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(requestInterceptor)
                .addInterceptor(responseInterceptor)
                .build();
    }

    /**
     * 构建Retrofit
     */
    public Retrofit buildRetrofit(Json networkJson, OkHttpClient okhttpCallFactory) {
        final Retrofit.Builder builder = new Retrofit.Builder();
        return builder.baseUrl(ApiPaths.autoApiBaseUrl)
                .client(okhttpCallFactory)
                .addConverterFactory(SerializationConverterKt.asConverterFactory(networkJson, MediaType.Companion.get("application/json")))
                .build();
    }
}
