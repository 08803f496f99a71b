package app.network2;

import ee.b_2;

import ub.c_2;
import ub.d_2;

public abstract class RetrofitProvider implements d_2 {
    public static b_2 createRetrofit() {
        // Delegates to NetworkModule.instance and wraps the result with c_2.c.
        return c_2.c(NetworkModule.instance.createRetrofit());
    }
}
