package app.network;

import okhttp3.OkHttpClient;

import kotlinx.serialization.json.Json;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Retrofit
 */
public abstract class RetrofitProvider implements Factory {

    public static Retrofit createRetrofit(Json networkJson, OkHttpClient okHttpClient) {
        return Preconditions.checkNotNullFromProvides(NetworkClientFactory.instance.buildRetrofit(networkJson, okHttpClient));
    }

}
