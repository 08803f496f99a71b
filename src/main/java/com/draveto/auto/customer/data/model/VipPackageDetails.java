/*
 * Parses one package's detail response: header figures from the nested service_package object, the
 * service and entity item lists from the top level, and optional package and item vouchers.
 * getDescription then renders the items as one "name ×count" line each.
 */
package com.draveto.auto.customer.data.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipPackageDetails {
    public long guid;
    public double price;
    public double total_price;
    public double sell_deduct_price;
    public int valid_days;
    public ArrayList<ServiceItemInPackage> serviceItemInPackages = new ArrayList<>();
    public ArrayList<EntityItemInPackage> entityItemInPackages = new ArrayList<>();
    public PackageVoucher packageVoucher;
    public Voucher voucher;

    /**
     * Services come first, then entities, one line each joined by newlines; e.g. services [Wash
     * ×2] and entities [Oil ×1] give "Wash ×2\nOil ×1", and no items give "".
     */
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < serviceItemInPackages.size(); i++) {
            ServiceItemInPackage item = serviceItemInPackages.get(i);
            if (i != 0) {
                sb.append("\n");
            }
            sb.append(String.format("%s ×%d", item.name, item.count));
        }
        for (int i = 0; i < entityItemInPackages.size(); i++) {
            EntityItemInPackage item = entityItemInPackages.get(i);
            // An entity line needs a leading newline when it is not the first line overall, which
            // includes the first entity after any service line.
            if (i != 0 || serviceItemInPackages.size() > 0) {
                sb.append("\n");
            }
            sb.append(String.format("%s ×%d", item.name, item.count));
        }
        return sb.toString();
    }

    public void readFromJson(JSONObject json) throws JSONException {
        // The header fields sit in service_package while the item arrays are read from the outer
        // object; all these keys are required, and a missing one throws JSONException.
        JSONObject packageDetailJson = json.getJSONObject("service_package");
        guid = packageDetailJson.getLong("guid");
        price = packageDetailJson.getDouble("price");
        total_price = packageDetailJson.getDouble("total_price");
        sell_deduct_price = packageDetailJson.getDouble("sell_deduct_price");
        valid_days = packageDetailJson.getInt("valid_days");

        JSONArray itemArray = json.getJSONArray("service_item_list");
        for (int i = 0; i < itemArray.length(); i++) {
            JSONObject itemJson = itemArray.getJSONObject(i);
            ServiceItemInPackage serviceItemInPackage = new ServiceItemInPackage();
            serviceItemInPackage.readFromJson(itemJson);
            serviceItemInPackages.add(serviceItemInPackage);
        }

        itemArray = json.getJSONArray("entity_list");
        for (int i = 0; i < itemArray.length(); i++) {
            JSONObject itemJson = itemArray.getJSONObject(i);
            EntityItemInPackage entityItemInPackage = new EntityItemInPackage();
            entityItemInPackage.readFromJson(itemJson);
            entityItemInPackages.add(entityItemInPackage);
        }

        // 套餐券
        try {
            // Any failure, including an absent voucher_package key, leaves packageVoucher null
            // instead of failing the whole parse.
            PackageVoucher voucher = new PackageVoucher();
            voucher.readFromJson(packageDetailJson.getJSONObject("voucher_package"));
            packageVoucher = voucher;
        } catch (Exception ignore) {
            packageVoucher = null;
        }

        // 项目券
        try {
            // Same handling for the item voucher: a missing or malformed voucher object yields
            // null.
            Voucher voucher = new Voucher();
            voucher.readFromJson(packageDetailJson.getJSONObject("voucher"));
            this.voucher = voucher;
        } catch (Exception ignore) {
            this.voucher = null;
        }
    }
}
