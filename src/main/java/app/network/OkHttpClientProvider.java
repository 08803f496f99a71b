package app.network;

import okhttp3.OkHttpClient;

import chat.interceptor.ChatResponseInterceptor;
import chat.interceptor.TokenInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * OkHttpClient
 */
public abstract class OkHttpClientProvider implements Factory {

        public static OkHttpClient createOkHttpClient(TokenInterceptor requestInterceptor, ChatResponseInterceptor responseInterceptor) {
        return Preconditions.checkNotNullFromProvides(NetworkClientFactory.instance.buildOkHttpClient(requestInterceptor, responseInterceptor));
    }

}
