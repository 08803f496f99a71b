/*
 * Carries one recharge record's fields plus a list of EntityVipRechargeDeduct entries through a
 * Parcel, with a locally generated guid. The parcel holds guid and the six record fields, then the
 * list size, then each entry. readFromParcel appends to deductList, so any entries already in the
 * list stay ahead of the read ones.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.util.ArrayList;

public class EntityVipRechargeDeductCollect {

	/**
	 * Shared counter: each new instance takes its value as guid and increments it. readFromParcel
	 * then replaces that guid with the parcelled one.
	 */
	public static long sCurId = 1000000000L;

	public long guid = sCurId++;
	public long recharge_timestamp;
	public String recharge_type;
	public double recharge;
	public String card_num;
	public double deduct; //单笔提成
	public String remark;
	public ArrayList<EntityVipRechargeDeduct> deductList = new ArrayList<EntityVipRechargeDeduct>();

	public EntityVipRechargeDeductCollect() {
	}


	public void readFromParcel(Parcel source) {
		guid = source.readLong();
		recharge_timestamp = source.readLong();
		recharge_type = source.readString();
		recharge = source.readDouble();
		card_num = source.readString();
		deduct = source.readDouble();
		remark = source.readString();

		int listSize = source.readInt();
		for (int i = 0; i < listSize; ++i) {
			EntityVipRechargeDeduct deduct = new EntityVipRechargeDeduct();
			deduct.readFromParcel(source);
			deductList.add(deduct);
		}
	}


	public void writeToParcel(Parcel dest) {
		dest.writeLong(guid);
		dest.writeLong(recharge_timestamp);
		dest.writeString(recharge_type);
		dest.writeDouble(recharge);
		dest.writeString(card_num);
		dest.writeDouble(deduct);
		dest.writeString(remark);

		dest.writeInt(deductList.size());
		for (EntityVipRechargeDeduct deductItem : deductList) {
			deductItem.writeToParcel(dest);
		}
	}
}
