package com.draveto.auto.util;

import com.google.gson.Gson;

/**
 * Hands out the shared Gson of GsonUtils.
 */
public abstract class GsonProvider {

    /**
     * The same instance as GsonUtils.getGson, not a copy.
     */
    public static Gson getGson() {
        return GsonUtils.getGson();
    }
}
