package app.provider;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ServiceAccess implements Factory {

    /**
     * Passes the holder's config through checkNotNullFromProvides and casts the result back to
     * CoroutineDispatcher.
     */
    public static CoroutineDispatcher resolveConfig() {
        return (CoroutineDispatcher) Preconditions.checkNotNullFromProvides(ServiceHolder.INSTANCE.getConfig());
    }

}
