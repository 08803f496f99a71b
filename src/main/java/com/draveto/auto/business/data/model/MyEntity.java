/*
 * Groups purchased items into entries that share item, expiry, package, purchase package and bound
 * plate, and passes those entries through a Parcel. collect builds the groups from a flat list,
 * and each group keeps its PurchasedEntity members in purchasedEntities. The parcel holds the
 * header fields, then the member count and members, then the package and plate fields.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一项服务可以拥有多个有效期内的商品，即多个PurchasedEntity
 */
public class MyEntity {

	/**
	 * Each new instance takes the current value as guid and increments it.
	 */
	public static long sCurId = 1000000000L;

	public long guid = sCurId++;

	public long entity_guid;
	public String entity_name;
	public long expire_timestmap;//失效时间
	public long purchase_timestamp;//购买时间
	public long purchase_package_id;//套餐id
	public ArrayList<PurchasedEntity> purchasedEntities = new ArrayList<>();
	public long package_guid;//套餐id
	public String package_name;

	public String bind_plate_num;//绑定车牌号

	/**
	 * Groups by a key joined from five fields, keeping groups in first-seen order, and each
	 * group's header fields come from its first member. For example, three items with the same
	 * five fields but different purchase_timestamp give one group of three whose
	 * purchase_timestamp is the first item's. An empty list gives an empty result.
	 */
	public static ArrayList<MyEntity> collect(ArrayList<PurchasedEntity> purchasedEntityList) {
		ArrayList<MyEntity> myEntities = new ArrayList<>();
		HashMap<String, MyEntity> mapper = new HashMap<>();
		for (PurchasedEntity purchased : purchasedEntityList) {
			String key = String.format("%s-%s-%s-%s-%s", purchased.entity_guid, purchased.expire_timestmap, purchased.package_guid, purchased.purchase_package_id, purchased.bind_plate_num);
			MyEntity myEntity;
			if (mapper.containsKey(key)) {
				myEntity = mapper.get(key);
			} else {
				myEntity = new MyEntity();
				myEntity.purchase_package_id = purchased.purchase_package_id;
				myEntity.entity_guid = purchased.entity_guid;
				myEntity.expire_timestmap = purchased.expire_timestmap;
				myEntity.purchase_timestamp = purchased.purchase_timestamp;
				myEntity.entity_name = purchased.entity_name;
				myEntity.package_guid = purchased.package_guid;
				myEntity.package_name = purchased.package_name;
				myEntity.bind_plate_num = purchased.bind_plate_num;
				myEntities.add(myEntity);
				mapper.put(key, myEntity);
			}

			myEntity.purchasedEntities.add(purchased);
		}
		return myEntities;
	}


	public void readFromParcel(Parcel source) {
		guid = source.readLong();
		entity_guid = source.readLong();
		entity_name = source.readString();
		expire_timestmap = source.readLong();
		purchase_timestamp = source.readLong();

		// The member count sits between the timestamps and package_guid, matching writeToParcel.
		int listSize = source.readInt();
		for (int i = 0; i < listSize; ++i) {
			PurchasedEntity purchasedEntity = new PurchasedEntity();
			purchasedEntity.readFromParcel(source);
			purchasedEntities.add(purchasedEntity);
		}

		package_guid = source.readLong();
		package_name = source.readString();
		bind_plate_num = source.readString();
	}


	public void writeToParcel(Parcel dest) {
		dest.writeLong(guid);
		dest.writeLong(entity_guid);
		dest.writeString(entity_name);
		dest.writeLong(expire_timestmap);
		dest.writeLong(purchase_timestamp);

		dest.writeInt(purchasedEntities.size());
		for (PurchasedEntity purchasedEntity : purchasedEntities) {
			purchasedEntity.writeToParcel(dest);
		}
		dest.writeLong(package_guid);
		dest.writeString(package_name);
		dest.writeString(bind_plate_num);
	}
}
