package app.network2;

import dd.l_2;

import ed.r_2;
import ed.s_2;

import ee.b_2;
import ee.e_2;
import ee.o_2;

import java.util.concurrent.TimeUnit;

import je.z_2;

import rc.h0_2;

import interceptor.BusinessRequestInterceptor;
import interceptor.BusinessResponseInterceptor;

/**
 * One shared instance, reached through instance; the private constructor keeps it the only one.
 */
public final class NetworkModule {
    public static final NetworkModule instance = new NetworkModule();

    private NetworkModule() {
    }

    /**
     * Both interceptors are required and are checked before the builder runs. They are added
     * request-first, then response, so keep that order when adding others.
     */
    public z_2 createOkHttpClient(BusinessRequestInterceptor businessRequestInterceptor, BusinessResponseInterceptor businessResponseInterceptor) {
        r_2.f(businessRequestInterceptor, "businessRequestInterceptor");
        r_2.f(businessResponseInterceptor, "businessResponseInterceptor");
        // The three calls with 60 give each configured timeout one minute.
        return new z_2.a_2()
                .d(60L, TimeUnit.SECONDS)
                .K(60, TimeUnit.SECONDS)
                .L(60, TimeUnit.SECONDS)
                // 业务请求拦截
                .a(businessRequestInterceptor)
                // 业务返回拦截
                .a(businessResponseInterceptor)
                .c();
    }

    public b_2 createRetrofit() {
        // Passes the JSON settings from JsonConfig.configure, with null and 1 for the other
        // arguments.
        return o_2.b(null, JsonConfig.instance, 1, null);
    }

    static final class JsonConfig extends s_2 implements l_2 {
        public static final JsonConfig instance = new JsonConfig();

        JsonConfig() {
            super(1);
        }

        /**
         * Turns on two options on the received object. Both flags are set to true every time it is
         * invoked.
         */
        public final void configure(e_2 json) {
            r_2.f(json, "$this$Json");
            json.d(true);
            json.c(true);
        }

        @Override
        public Object invoke(Object o) {
            // The incoming argument must be an e_2, or the cast throws ClassCastException.
            this.configure((e_2) o);
            return h0_2.a;
        }
    }
}
