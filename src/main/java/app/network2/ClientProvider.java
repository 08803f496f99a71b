package app.network2;

import je.z_2;

import ub.c_2;
import ub.d_2;

import interceptor.BusinessRequestInterceptor;
import interceptor.BusinessResponseInterceptor;

/**
 * Static factory that hands the client from NetworkModule.instance through c_2.c.
 */
public abstract class ClientProvider implements d_2 {
    public static z_2 createClient(BusinessRequestInterceptor businessRequestInterceptor, BusinessResponseInterceptor businessResponseInterceptor) {
        // The same two interceptors are forwarded unchanged.
        return c_2.c(NetworkModule.instance.createOkHttpClient(businessRequestInterceptor, businessResponseInterceptor));
    }
}
