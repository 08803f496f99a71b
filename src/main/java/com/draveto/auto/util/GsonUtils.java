package com.draveto.auto.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * Shared Gson objects. Model field names equal the JSON keys, so the default naming is used.
 */
public abstract class GsonUtils {
    /**
     * One Gson serves all threads, since Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();
    private static final JsonParser jsonParser = new JsonParser();

    public static Gson getGson() {
        return gson;
    }

    /** A fresh builder, for callers that register their own type adapters. */
    public static GsonBuilder getGsonBuilder() {
        // Adapters registered on it never reach the shared gson.
        return new GsonBuilder();
    }

    public static JsonParser getJsonParser() {
        return jsonParser;
    }
}
