package app.network;

import je.z_2;

import ee.b_2;

import sg.m0_2;

import ub.c_2;
import ub.d_2;

/**
 * Retrofit
 */
public abstract class RetrofitProvider implements d_2 {

    public static m0_2 createRetrofit(b_2 networkJson, z_2 okHttpClient) {
        return c_2.c(NetworkClientFactory.instance.buildRetrofit(networkJson, okHttpClient));
    }

}
