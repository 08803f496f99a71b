/*
 * Groups execution-deduction records under one service item with a count, a total and an average
 * grade, and flattens the group into a Parcel as its own fields followed by a size-prefixed list
 * of records.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.util.ArrayList;

public class ServiceExeDeductCollect {
    /**
     * Shared counter for guids; each constructor call takes the current value and advances it, so
     * the first object gets 1000000000 and the next 1000000001.
     */
    public static long sCurId = 1000000000;

    public long guid;

    public String service_item_name;

    public int count;

    public double deduct_total; //汇总

    public double grade_average; //评分平均值

    public ArrayList<ServiceExeDeduct> deductList = new ArrayList<>();

    public ServiceExeDeductCollect() {
        guid = sCurId++;
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeString(service_item_name);
        out.writeInt(count);
        out.writeDouble(deduct_total);
        out.writeDouble(grade_average);
        out.writeInt(deductList.size());
        for (ServiceExeDeduct saleDeduct : deductList) {
            saleDeduct.writeToParcel(out);
        }
    }

    /**
     * Overwrites the guid the constructor assigned and appends records to deductList, so call it
     * on a fresh object to avoid mixing in old entries.
     */
    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        service_item_name = in.readString();
        count = in.readInt();
        deduct_total = in.readDouble();
        grade_average = in.readDouble();
        int deductListSize = in.readInt();
        for (int i = 0; i < deductListSize; i++) {
            ServiceExeDeduct saleDeduct = new ServiceExeDeduct();
            saleDeduct.readFromParcel(in);
            deductList.add(saleDeduct);
        }
    }
}
