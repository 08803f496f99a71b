package app.provider;

import pd.f0_2;

import ub.c_2;
import ub.d_2;

public abstract class ServiceAccess implements d_2 {

    /**
     * Passes the holder's config through c_2.c and casts the result back to f0_2.
     */
    public static f0_2 resolveConfig() {
        return (f0_2) c_2.c(ServiceHolder.INSTANCE.getConfig());
    }

}
