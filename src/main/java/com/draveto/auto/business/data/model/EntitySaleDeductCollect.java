/*
 * Groups EntitySaleDeduct records under one item with a count and a total deduction, and carries
 * the group through a Parcel. The parcel holds the header fields, then the list size, then each
 * record in turn.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.util.ArrayList;

public class EntitySaleDeductCollect {

	/**
	 * Each new instance takes the current value as its guid and advances it, so ids start at
	 * 1000000000 and rise by one.
	 */
	public static long sCurId = 1000000000L;

	public long guid = sCurId++;
	public String entity_name;
	public String entity_model;
	public int count;
	public double deduct_total; // 总提成
	public ArrayList<EntitySaleDeduct> deductList = new ArrayList<EntitySaleDeduct>();

	public EntitySaleDeductCollect() {
	}


	public void readFromParcel(Parcel source) {
		guid = source.readLong();

		entity_name = source.readString();
		entity_model = source.readString();
		count = source.readInt();
		deduct_total = source.readDouble();

		int listSize = source.readInt();
		for (int i = 0; i < listSize; ++i) {
			EntitySaleDeduct deduct = new EntitySaleDeduct();
			deduct.readFromParcel(source);
			deductList.add(deduct);
		}
	}


	public void writeToParcel(Parcel dest) {
		dest.writeLong(guid);

		dest.writeString(entity_name);
		dest.writeString(entity_model);
		dest.writeInt(count);
		dest.writeDouble(deduct_total);

		dest.writeInt(deductList.size());
		for (EntitySaleDeduct deductItem : deductList) {
			deductItem.writeToParcel(dest);
		}
	}
}
