package app.network;

import com.draveto.auto.ApiPaths;

import chat.interceptor.ChatResponseInterceptor;
import chat.interceptor.TokenInterceptor;

import java.util.concurrent.TimeUnit;

import je.x_2;
import je.z_2;

import ee.b_2;

import sg.m0_2;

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
    public z_2 buildOkHttpClient(TokenInterceptor requestInterceptor, ChatResponseInterceptor responseInterceptor) {
        return new z_2.a_2()
                .d(60, TimeUnit.SECONDS)
                .K(0, TimeUnit.SECONDS)
                .L(60, TimeUnit.SECONDS)
                .a(requestInterceptor)
                .a(responseInterceptor)
                .c();
    }

    /**
     * 构建Retrofit
     */
    public m0_2 buildRetrofit(b_2 networkJson, z_2 okhttpCallFactory) {
        final m0_2.b_2 builder = new m0_2.b_2();
        return builder.b(ApiPaths.autoApiBaseUrl)
                .e(okhttpCallFactory)
                .a(k8.c_2.a(networkJson, x_2.e.a("application/json")))
                .d();
    }
}
