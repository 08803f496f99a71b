/*
 * Holds a phone number and info text. A missing JSON key becomes an empty string instead of
 * throwing.
 */
package com.draveto.auto.main.data.model;

import org.json.JSONObject;

public class ContactInfo {
    public String phone = "";
    public String infoText = "";

    public void readFromJson(JSONObject jsonObject) {
        phone = jsonObject.optString("phone");
        infoText = jsonObject.optString("info");
    }
}
