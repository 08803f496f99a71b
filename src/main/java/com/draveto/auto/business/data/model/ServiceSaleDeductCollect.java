/*
 * Groups sale-deduction records under one service item with a count and a total, written to a
 * Parcel as its own fields followed by a size-prefixed record list.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.util.ArrayList;

public class ServiceSaleDeductCollect {
    /**
     * A counter separate from the execution collect class; each new object takes the next value,
     * starting at 1000000000.
     */
    public static long sCurId = 1000000000;

    public long guid;

    public String service_item_name;

    public int count;

    public double deduct_total; //汇总

    public ArrayList<ServiceSaleDeduct> deductList = new ArrayList<>();

    public ServiceSaleDeductCollect() {
        guid = sCurId++;
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeString(service_item_name);
        out.writeInt(count);
        out.writeDouble(deduct_total);
        out.writeInt(deductList.size());
        for (ServiceSaleDeduct saleDeduct : deductList) {
            saleDeduct.writeToParcel(out);
        }
    }

    /**
     * The parceled guid replaces the one the constructor drew, and records are appended, so read
     * into a fresh object.
     */
    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        service_item_name = in.readString();
        count = in.readInt();
        deduct_total = in.readDouble();
        int deductListSize = in.readInt();
        for (int i = 0; i < deductListSize; i++) {
            ServiceSaleDeduct saleDeduct = new ServiceSaleDeduct();
            saleDeduct.readFromParcel(in);
            deductList.add(saleDeduct);
        }

    }
}
