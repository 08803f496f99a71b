/*
 * Holds a shop tenant's connection settings, boss flag and chain shops, read from JSON. It builds
 * the server base URL from either the domain name or the IP and port, depending on connectionMode.
 */
package com.draveto.auto.main.data.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenantConfig {
    /**
     * Each new instance takes the current counter value as its serial, and then the counter goes
     * up by one.
     */
    public static long nextSerial = 1000000000L;

    // connection mode
    public static final int CONNECTION_MODE_DOMAIN_NAME = 1;
    public static final int CONNECTION_MODE_IP = 2;

    public String domainName;
    public String shopName;
    public boolean isBoss;
    public ArrayList chainList = new ArrayList();
    public String ip;
    public int port;
    public long tenantId;
    public int connectionMode = CONNECTION_MODE_IP;
    public long serial = nextSerial++;

    public String getServerUrl() {
        switch (connectionMode) {
            case CONNECTION_MODE_DOMAIN_NAME:
                return domainName;
            case CONNECTION_MODE_IP:
                return String.format("http://%s:%s", ip, port);
            default:
                return domainName;
        }
    }

    /**
     * Chain shops are appended, so calling this twice on one object adds them twice.
     * connectionMode is not read here. tenant_id is the only optional key and defaults to 0.
     */
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        domainName = jsonObject.getString("domain_name");
        shopName = jsonObject.getString("shop_name");
        // Any non-zero boss value counts as true.
        isBoss = (jsonObject.getInt("boss") != 0);

        JSONArray array = jsonObject.getJSONArray("chain_list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ChainShop chainShop = new ChainShop();
            chainShop.readFromJson(object);
            chainList.add(chainShop);
        }

        // 读取IP和端口
        ip = jsonObject.getString("ip");
        port = jsonObject.getInt("port");

        tenantId = jsonObject.optLong("tenant_id");
    }
}
