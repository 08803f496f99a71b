/*
 * Groups a member's purchased services and entities into packages, one VipPackage per distinct
 * purchase, and serializes a package to a Parcel or, in reduced form, to an object stream. collect
 * walks services first and then entities through one shared key map, so a service and an entity
 * with the same key land in the same package, and the result keeps first-seen order. Plate numbers
 * bound to the items gather in a sorted set that getLimitednCar joins into one string.
 * writeToParcel and readFromParcel mirror each other field by field, while the cache methods carry
 * only guid, name and price.
 */
package com.draveto.auto.customer.data.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.draveto.auto.business.data.model.MyEntity;
import com.draveto.auto.business.data.model.MyService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

// 用户购买的套餐
public class VipPackage {
    public long guid;
    public String name;
    public double price;

    public long expire_ts;    // 有效期
    public ArrayList<MyService> purchasedServices = new ArrayList<>();  // 购买的项目
    public ArrayList<MyEntity> purchasedEntities = new ArrayList<>();  // 购买的项目
    public TreeSet<String> limitedCar = new TreeSet<>();  // 绑定的车牌号

    /**
     * Example: services with package guid 12, expiry 1700 and purchase id 3 share the key
     * "12-1700-3" and form one package; guid-0 items are keyed by plate, so "0-AB123" and
     * "0-CD456" become two separate loose-purchase packages.
     */
    public static ArrayList<VipPackage> collect(ArrayList<MyService> services, ArrayList<MyEntity> entities) {
        ArrayList<VipPackage> vipPackages = new ArrayList<>();
        Map<String, VipPackage> packageDictionary = new HashMap<>();
        for (MyService myService : services) {
            String id = String.format("%s-%s-%s", myService.service_package_guid, myService.expire_timestmap, myService.purchase_package_id);
            // Items bought outside a package have guid 0 and are split by bound plate instead of
            // by expiry and purchase id; a null plate gives the key "0-null" through string
            // concatenation.
            if (myService.service_package_guid == 0) {
                id = myService.service_package_guid + "-" + myService.bind_plate_num;
            }
            VipPackage vipPackage = packageDictionary.containsKey(id) ? packageDictionary.get(id) : null;
            if (vipPackage == null) {
                vipPackage = new VipPackage();
                vipPackage.guid = myService.service_package_guid;
                vipPackage.name = myService.service_package_name;
                vipPackage.expire_ts = myService.expire_timestmap;
                // Guid 0 gets the fixed loose-purchase label in place of the name carried by the
                // service.
                if (vipPackage.guid == 0) {
                    vipPackage.name = "零散购买";
                }
                // The list keeps creation order, while the map serves only lookups by key.
                vipPackages.add(vipPackage);
                packageDictionary.put(id, vipPackage);
            }
            // Empty or null plates are skipped, so limitedCar holds real plates, each once, in
            // sorted order.
            if (!TextUtils.isEmpty(myService.bind_plate_num)) {
                vipPackage.limitedCar.add(myService.bind_plate_num);
            }
            vipPackage.purchasedServices.add(myService);
        }

        for (MyEntity myEntity : entities) {
            // Same key scheme as for services, so an entity joins a package already opened by a
            // matching service.
            String id = String.format("%s-%s-%s", myEntity.package_guid, myEntity.expire_timestmap, myEntity.purchase_package_id);
            if (myEntity.package_guid == 0) {
                id = myEntity.package_guid + "-" + myEntity.bind_plate_num;
            }
            VipPackage vipPackage = packageDictionary.containsKey(id) ? packageDictionary.get(id) : null;
            if (vipPackage == null) {
                vipPackage = new VipPackage();
                vipPackage.guid = myEntity.package_guid;
                vipPackage.name = myEntity.package_name;
                if (vipPackage.guid == 0) {
                    vipPackage.name = "零散购买";
                }
                // For a package first opened by an entity, name and expiry come from that entity;
                // a package opened by a service keeps the service's values.
                vipPackage.expire_ts = myEntity.expire_timestmap;
                vipPackages.add(vipPackage);
                packageDictionary.put(id, vipPackage);
            }
            if (!TextUtils.isEmpty(myEntity.bind_plate_num)) {
                vipPackage.limitedCar.add(myEntity.bind_plate_num);
            }
            vipPackage.purchasedEntities.add(myEntity);
        }

        return vipPackages;
    }

    // 处理零散服务，按照绑定的车牌号分类展示
    private static void dealPackagesByLimitedCar(ArrayList<VipPackage> vipPackages) {
        ArrayList<VipPackage> newAdds = new ArrayList<>();
        Map<String, VipPackage> packageDictionary = new HashMap<>();
        boolean changed = false;
        for (Iterator<VipPackage> it = vipPackages.iterator(); it.hasNext(); ) {
            VipPackage vipPackage = it.next();
            if ("零散购买".equals(vipPackage.name)) {
                packageDictionary.clear();
                changed = false;
                for (MyService myService : vipPackage.purchasedServices) {
                    String plateNum = myService.bind_plate_num;
                    VipPackage phonePackage = packageDictionary.containsKey(plateNum) ? packageDictionary.get(plateNum) : null;
                    if (phonePackage == null) {
                        phonePackage = new VipPackage();
                        phonePackage.guid = vipPackage.guid;
                        phonePackage.name = vipPackage.name;
                        phonePackage.expire_ts = vipPackage.expire_ts;
                        if (!TextUtils.isEmpty(plateNum)) {
                            phonePackage.limitedCar.add(plateNum);
                            changed = true;
                        } else {
                            phonePackage.purchasedEntities.addAll(vipPackage.purchasedEntities);
                        }
                        packageDictionary.put(plateNum, phonePackage);
                        newAdds.add(phonePackage);
                    }
                    phonePackage.purchasedServices.add(myService);
                }

                if (changed) {
                    it.remove();
                }
            }
        }
        if (changed && !newAdds.isEmpty()) {
            vipPackages.addAll(newAdds);
        }
    }

    /**
     * Joins plates in the TreeSet's sorted order with no separator, e.g. {"B2", "A1"} gives
     * "A1B2"; an empty set gives "".
     */
    public String getLimitednCar() {
        StringBuilder sb = new StringBuilder();
        for (String s : limitedCar) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Reads guid, name and price in the order writeToCache writes them; expiry, items and plates
     * are not part of the cached form.
     */
    public void readFromCache(ObjectInputStream in) throws IOException {
        guid = in.readLong();
        name = in.readUTF();
        price = in.readDouble();
    }

    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        name = json.getString("name");
        price = json.getDouble("price");
    }

    /**
     * Appends to the existing lists and set, so it expects a fresh instance; each collection is
     * preceded by its size as written by writeToParcel.
     */
    public void readFromParcel(Parcel p) {
        guid = p.readLong();
        name = p.readString();
        price = p.readDouble();
        expire_ts = p.readLong();
        int size = p.readInt();
        for (int i = 0; i < size; i++) {
            MyService myService = new MyService();
            myService.readFromParcel(p);
            purchasedServices.add(myService);
        }
        size = p.readInt();
        for (int i = 0; i < size; i++) {
            MyEntity myEntity = new MyEntity();
            myEntity.readFromParcel(p);
            purchasedEntities.add(myEntity);
        }

        size = p.readInt();
        for (int i = 0; i < size; i++) {
            String carNum = p.readString();
            limitedCar.add(carNum);
        }
    }

    /**
     * writeUTF throws NullPointerException on a null string, so name must be set before caching.
     */
    public void writeToCache(ObjectOutputStream out) throws IOException {
        out.writeLong(guid);
        out.writeUTF(name);
        out.writeDouble(price);
    }

    public void writeToParcel(Parcel p) {
        p.writeLong(guid);
        p.writeString(name);
        p.writeDouble(price);
        p.writeLong(expire_ts);
        p.writeInt(purchasedServices.size());
        for (MyService myService : purchasedServices) {
            myService.writeToParcel(p);
        }
        p.writeInt(purchasedEntities.size());
        for (MyEntity myEntity : purchasedEntities) {
            myEntity.writeToParcel(p);
        }

        // Plates go out in sorted order; reading them back into a TreeSet restores the same set.
        p.writeInt(limitedCar.size());
        for (String carNum : limitedCar) {
            p.writeString(carNum);
        }
    }
}
