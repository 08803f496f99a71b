package app.provider;

import pd.f0_2;
import pd.x0_2;

/**
 * Holds the single shared instance; the constructor is private, so INSTANCE is the only one.
 */
public final class ServiceHolder {

    public static final ServiceHolder INSTANCE = new ServiceHolder();

    private ServiceHolder() {
    };

    public final f0_2 getConfig() {
        return x0_2.b();
    }
}
