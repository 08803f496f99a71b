/*
 * Holds three task counts from JSON; each key is optional, and a missing one reads as 0 through
 * optInt.
 */
package com.draveto.auto.business.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCountBean {
    @SuppressWarnings("WeakerAccess")
    public int daily = 0;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public int book = 0;
    @SuppressWarnings({"WeakerAccess"})
    public int invitation = 0;

    @SuppressWarnings({"WeakerAccess"})
    public void readFromJson(JSONObject json) throws JSONException {
        daily = json.optInt("daily");
        book = json.optInt("book");
        invitation = json.optInt("invitation");
    }
}
