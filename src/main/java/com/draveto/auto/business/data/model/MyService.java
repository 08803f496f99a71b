/*
 * Groups purchased service records into per-item summaries and moves those summaries through an
 * Android Parcel. collect builds one MyService for each distinct mix of item, expiry, package,
 * purchase package and plate, and keeps the matching PurchasedService records in that summary's
 * list. Each instance gets a guid from a static counter when it is constructed. The parcel methods
 * write and read the same field sequence, with the nested records stored as a count followed by
 * each record.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;

public class MyService {

    public long guid;
    public long purchase_package_id;
    public long service_item_guid;
    public String service_item_name;
    public long expire_timestmap;
    public long purchase_timestamp;
    public long service_package_guid;
    public String service_package_name;
    public String bind_plate_num;

    public ArrayList<PurchasedService> purchasedServices = new ArrayList<>();

    /**
     * Next guid to hand out; starts at 1000000000 and grows by one for every MyService constructed
     * in this process.
     */
    public static long sCurId = 1000000000L;

    public MyService() {
        guid = sCurId++;
    }

    /**
     * Result order follows first appearance in psList, and the map only finds an existing group.
     * Example: records A, B, C where A and C share all five key fields give two MyService objects,
     * the first holding [A, C] and the second [B]. Fields outside the key, such as
     * purchase_timestamp and the names, come from the first record of each group. Empty input
     * returns an empty list.
     */
    public static ArrayList<MyService> collect(ArrayList<PurchasedService> psList) {
        ArrayList<MyService> msList = new ArrayList<>();
        HashMap<String, MyService> msHashMap = new HashMap<>();
        for (PurchasedService ps : psList) {
            String key = String.format("%s-%s-%s-%s-%s", ps.service_item_guid, ps.expire_timestmap, ps.service_package_guid, ps.purchase_package_id,ps.bind_plate_num);
            MyService ms;
            if (msHashMap.containsKey(key)) {
                ms = msHashMap.get(key);
            } else {
                ms = new MyService();
                ms.purchase_package_id = ps.purchase_package_id;
                ms.service_item_guid = ps.service_item_guid;
                ms.expire_timestmap = ps.expire_timestmap;
                ms.purchase_timestamp = ps.purchase_timestamp;
                ms.service_item_name = ps.service_item_name;
                ms.service_package_guid = ps.service_package_guid;
                ms.service_package_name = ps.service_package_name;
                ms.bind_plate_num = ps.bind_plate_num;

                msList.add(ms);
                msHashMap.put(key, ms);
            }
            ms.purchasedServices.add(ps);
        }
        return msList;
    }


    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        service_item_guid = in.readLong();
        service_item_name = in.readString();
        expire_timestmap = in.readLong();
        purchase_timestamp = in.readLong();

        // The count written by writeToParcel says how many nested records follow; each is appended
        // to the existing list.
        int length = in.readInt();
        for (int i = 0; i < length; i++) {
            PurchasedService ps = new PurchasedService();
            ps.readFromParcel(in);
            purchasedServices.add(ps);
        }
        service_package_guid = in.readLong();
        service_package_name = in.readString();
        bind_plate_num = in.readString();
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeLong(service_item_guid);
        out.writeString(service_item_name);
        out.writeLong(expire_timestmap);
        out.writeLong(purchase_timestamp);

        out.writeInt(purchasedServices.size());
        for (PurchasedService ps : purchasedServices) {
            ps.writeToParcel(out);
        }
        out.writeLong(service_package_guid);
        out.writeString(service_package_name);
        out.writeString(bind_plate_num);
    }
}
