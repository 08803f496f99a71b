/*
 * One service order for a car, parsed from JSON, passed between components through a Parcel, and
 * shown with a localized state label. It carries the amount due and the amount paid, a state
 * constant, timestamps, and two lists of DeductInfo entries for execution and sale deductions. The
 * Parcel writer and reader mirror each other field by field, with each list prefixed by its size,
 * so the two must change together. Orders sort by guid.
 */
package com.draveto.auto.business.data.model;

import android.content.Context;
import android.os.Parcel;

import com.draveto.auto.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.ColoredTextBuilder;

public class ServiceOrder implements Serializable, Comparable<ServiceOrder> {
    public static final int ORDER_ID_INVALID = -1;

    /**
     * Default state of a new order; stateToString shows it as "Unknown".
     */
    public static final int ORDER_STATE_INVALID = 0;
    public static final int ORDER_STATE_ORDERED = 1001;
    public static final int ORDER_STATE_DISPATCHED = 1002;
    public static final int ORDER_STATE_FINISHED = 1003;
    public static final int ORDER_STATE_CLOSED = 1004;

    public long guid;
    public long service_item_guid;
    public String service_item_name = "";
    public CarInfo carInfo = new CarInfo();
    public double payable;//应收
    public String salesman = "";
    public String remark = "";
    public int state = ORDER_STATE_INVALID;

    public long startTimestamp;
    public long dispatchTimestamp;
    public long finishTimestamp;
    public long cycle;

    public double sale_price;//实收
    public int sell_deduct_type;//销售提成的模式
    public int enable_sell_deduct;//员工执行销售提成(0/1)
    public int exe_deduct_type;//执行提成的模式
    public int enable_exe_deduct;//员工执行提成(0/1)
    public String extraInfo = "";

    public ArrayList<DeductInfo> saleDeductList = new ArrayList<>();
    public ArrayList<DeductInfo> exeDeductList = new ArrayList<>();

    /**
     * Joins the employee_name of each execution-deduction entry with commas, so two entries named
     * A and B give "A,B"; a comma is added only when text is already present.
     */
    public String getExeDeductWorker(){
        ColoredTextBuilder workerNames = new ColoredTextBuilder();
        for (DeductInfo info : exeDeductList) {
            if (workerNames.length() > 0) {
                workerNames.append(',');
            }
            workerNames.append(info.employee_name);
        }
        return workerNames.toString();
    }

    /**
     * Returns the larger of sale_price and payable, so the result never drops below the amount
     * due: sale_price 80 with payable 100 gives 100, while 120 gives 120.
     */
    public double getSalePrice() {
        return sale_price < payable ? payable : sale_price;
    }

    /**
     * True when sale deduction is enabled (flag 1) with type 102 or 103, or when execution
     * deduction is enabled with type 102 or 103; any other combination, including a flag of 0,
     * gives false.
     */
    public boolean needShowDeductTip() {
        if (enable_sell_deduct == 1) {
            if (sell_deduct_type == 102 || sell_deduct_type == 103) {
                return true;
            }
        }

        if (enable_exe_deduct == 1) {
            if (exe_deduct_type == 102 || exe_deduct_type == 103) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys read with get are required and throw JSONException when missing; car_info, cycle and
     * the two lists are read only when present. A missing order_state is taken as
     * ORDER_STATE_CLOSED. The deduct fields use optInt, so a missing one becomes 0, which makes
     * needShowDeductTip skip that branch.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        service_item_name = json.getString("service_item");
        service_item_guid = json.getLong("service_item_guid");
        if (json.has("car_info")) {
            JSONObject carInfoJson = json.getJSONObject("car_info");
            carInfo.readFromJson(carInfoJson);
        }
        payable = json.getDouble("payable");
        remark = json.getString("remark");
        if (json.has("order_state")) {
            state = json.getInt("order_state");
        } else {
            state = ORDER_STATE_CLOSED;
        }

        startTimestamp = json.getLong("start_timestamp");
        dispatchTimestamp = json.getLong("dispatch_timestamp");
        finishTimestamp = json.getLong("finish_timestamp");
        if (json.has("cycle")) {
            cycle = json.getLong("cycle");
        }

        sale_price = json.getDouble("sale_price");
        sell_deduct_type = json.optInt("sell_deduct_type");
        enable_sell_deduct = json.optInt("enable_sell_deduct");
        exe_deduct_type = json.optInt("exe_deduct_type");
        enable_exe_deduct = json.optInt("enable_exe_deduct");

        // Parsed entries are appended, so a second call on the same object adds to the existing
        // list instead of replacing it.
        if (json.has("exe_list")) {
            JSONArray exeDeductJsonArray = json.getJSONArray("exe_list");
            for (int i = 0; i < exeDeductJsonArray.length(); i++) {
                JSONObject exeDeductJson = exeDeductJsonArray.getJSONObject(i);
                DeductInfo deductInfo = new DeductInfo();
                deductInfo.readFromJson(exeDeductJson);
                exeDeductList.add(deductInfo);
            }
        }

        // The JSON key for the sale list is "saler_list".
        if (json.has("saler_list")) {
            JSONArray salerDeductJsonArray = json.getJSONArray("saler_list");
            for (int i = 0; i < salerDeductJsonArray.length(); i++) {
                JSONObject salerDeductJson = salerDeductJsonArray.getJSONObject(i);
                DeductInfo deductInfo = new DeductInfo();
                deductInfo.readFromJson(salerDeductJson);
                saleDeductList.add(deductInfo);
            }
        }
    }

    /**
     * The field order here is the wire format; CarInfo and each DeductInfo write their own fields
     * inline, and each list is preceded by its size so the reader knows how many entries follow.
     */
    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeLong(service_item_guid);
        out.writeString(service_item_name);
        carInfo.writeToParcel(out);
        out.writeDouble(payable);
        out.writeString(salesman);
        out.writeString(remark);
        out.writeInt(state);

        out.writeLong(startTimestamp);
        out.writeLong(dispatchTimestamp);
        out.writeLong(finishTimestamp);
        out.writeLong(cycle);

        out.writeDouble(sale_price);
        out.writeInt(sell_deduct_type);
        out.writeInt(enable_sell_deduct);
        // same order as readFromParcel
        out.writeInt(enable_exe_deduct);
        out.writeInt(exe_deduct_type);

        out.writeInt(exeDeductList.size());
        for (DeductInfo deductInfo : exeDeductList) {
            deductInfo.writeToParcel(out);
        }
        out.writeInt(saleDeductList.size());
        for (DeductInfo deductInfo : saleDeductList) {
            deductInfo.writeToParcel(out);
        }
    }

    /**
     * Must read in the same order as writeToParcel; reading one field out of place shifts every
     * later value. The lists are appended to, so read into a fresh object.
     */
    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        service_item_guid = in.readLong();
        service_item_name = in.readString();
        carInfo.readFromParcel(in);
        payable = in.readDouble();
        salesman = in.readString();
        remark = in.readString();
        state = in.readInt();

        startTimestamp = in.readLong();
        dispatchTimestamp = in.readLong();
        finishTimestamp = in.readLong();
        cycle = in.readLong();

        sale_price = in.readDouble();
        sell_deduct_type = in.readInt();
        enable_sell_deduct = in.readInt();
        enable_exe_deduct = in.readInt();
        exe_deduct_type = in.readInt();

        int exeDeductListSize = in.readInt();
        for (int i = 0; i < exeDeductListSize; i++) {
            DeductInfo deductInfo = new DeductInfo();
            deductInfo.readFromParcel(in);
            exeDeductList.add(deductInfo);
        }
        int saleDeductListSize = in.readInt();
        for (int i = 0; i < saleDeductListSize; i++) {
            DeductInfo deductInfo = new DeductInfo();
            deductInfo.readFromParcel(in);
            saleDeductList.add(deductInfo);
        }

    }

    /**
     * Maps the four known states to string resources; ORDER_STATE_INVALID and any other value fall
     * through to "Unknown", which is not localized.
     */
    public String stateToString(Context context) {
        switch (state) {
            case ORDER_STATE_ORDERED:
                return context.getString(R.string.service_order_state_txt_ordered);
            case ORDER_STATE_DISPATCHED:
                return context.getString(R.string.service_order_state_txt_dispatched);
            case ORDER_STATE_FINISHED:
                return context.getString(R.string.service_order_state_txt_finished);
            case ORDER_STATE_CLOSED:
                return context.getString(R.string.service_order_state_txt_closed);
            default:
                return "Unknown";
        }
    }

    /**
     * Copies the listed scalar and string fields into a new order; carInfo is the same object in
     * both, so changes made through one show in the other.
     */
    public ServiceOrder getCopy() {
        ServiceOrder o = new ServiceOrder();
        o.guid = guid;
        o.service_item_guid = service_item_guid;
        o.service_item_name = service_item_name;
        o.carInfo = carInfo;
        o.payable = payable;
        o.salesman = salesman;
        o.remark = remark;
        o.state = state;

        o.startTimestamp = startTimestamp;
        o.dispatchTimestamp = dispatchTimestamp;
        o.finishTimestamp = finishTimestamp;
        o.cycle = cycle;

        o.sell_deduct_type = sell_deduct_type;
        o.enable_sell_deduct = enable_sell_deduct;
        o.exe_deduct_type = exe_deduct_type;
        o.enable_exe_deduct = enable_exe_deduct;

        o.extraInfo = extraInfo;

        return o;
    }

    /**
     * Orders by guid alone, using comparisons instead of subtraction, because subtracting two
     * longs and narrowing the result to int could give the wrong sign.
     */
    @Override
    public int compareTo(ServiceOrder o2) {
        if (guid == o2.guid) {
            return 0;
        } else if (guid < o2.guid) {
            return -1;
        } else {
            return 1;
        }
    }
}
