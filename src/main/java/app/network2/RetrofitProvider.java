package app.network2;

import kotlinx.serialization.json.Json;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class RetrofitProvider implements Factory {
    public static Json createRetrofit() {
        // Delegates to NetworkModule.instance and wraps the result with checkNotNullFromProvides.
        return Preconditions.checkNotNullFromProvides(NetworkModule.instance.createRetrofit());
    }
}
