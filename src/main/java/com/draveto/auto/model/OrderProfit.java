/*
 * A profit record read from JSON, where each instance takes a unique guid from a shared static
 * counter.
 */
package com.draveto.auto.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderProfit {
    public static long sCurId = 1000000000L;

    /**
     * Each construction takes the current counter value and then advances it, so the first guid is
     * 1000000000 and the next is 1000000001.
     */
    public long guid = sCurId++;

    public String dt;
    public double revenue; // 营业额
    public double cost; // 进货成本
    public double profit; // 毛利润
    public int count; // 接车量

    /**
     * All five keys are required, since getString, getDouble and getInt throw JSONException when a
     * key is absent.
     */
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        dt = jsonObject.getString("dt");
        revenue = jsonObject.getDouble("revenue");
        cost = jsonObject.getDouble("cost");
        profit = jsonObject.getDouble("profit");
        count = jsonObject.getInt("count");
    }
}
