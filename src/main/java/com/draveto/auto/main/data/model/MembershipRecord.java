/*
 * Holds one membership card entry: creation and expiry dates, amount, remark and card type.
 */
package com.draveto.auto.main.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipRecord {

    public String createDate = "";
    public String expireDate = "";
    public double money;
    public String remark = "";
    public String cardType = "";

    /**
     * All five keys are required. Remark is read before money, so a bad money value throws after
     * the dates and remark are already set.
     */
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        createDate = jsonObject.getString("create_dt");
        expireDate = jsonObject.getString("expire_dt");
        remark = jsonObject.getString("remark");
        money = jsonObject.getDouble("money");
        cardType = jsonObject.getString("type");
    }
}
