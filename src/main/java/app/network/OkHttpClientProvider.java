package app.network;

import je.z_2;

import chat.interceptor.ChatResponseInterceptor;
import chat.interceptor.TokenInterceptor;

import ub.c_2;
import ub.d_2;

/**
 * OkHttpClient
 */
public abstract class OkHttpClientProvider implements d_2 {

        public static z_2 createOkHttpClient(TokenInterceptor requestInterceptor, ChatResponseInterceptor responseInterceptor) {
        return c_2.c(NetworkClientFactory.instance.buildOkHttpClient(requestInterceptor, responseInterceptor));
    }

}
