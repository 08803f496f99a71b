/*
 * Singleton whose getConfig returns the IO coroutine dispatcher. The private constructor leaves
 * INSTANCE as the only instance.
 */
package app.provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class ServiceHolder {

    public static final ServiceHolder INSTANCE = new ServiceHolder();

    private ServiceHolder() {
    };

    public final CoroutineDispatcher getConfig() {
        return Dispatchers.getIO();
    }
}
