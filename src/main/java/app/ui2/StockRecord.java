/*
 * Holds one stock-in record, read leniently from JSON or carried through a parcel, and compared by
 * entity guid and in-record guid.
 */
package app.ui2;

import android.os.Parcel;

import org.json.JSONObject;

public class StockRecord {
    public long recordTimestamp;
    public double unitPrice;
    public String name;
    public String model;
    public double remainingCount;
    public long entityGuid;
    public long purchaseOrderGuid;
    public double purchasedCount;
    public double rate;
    public long inRecordGuid;

    {
        // rate has no JSON key, so it keeps 1 unless a parcel supplies it.
        rate = 1;
    }

    public StockRecord() {
    }

    /**
     * Uses opt getters, so missing keys never throw: absent longs become 0, absent doubles NaN and
     * absent strings "".
     */
    public void readFromJson(JSONObject json) {
        recordTimestamp = json.optLong("record_timestamp");
        unitPrice = json.optDouble("unit_price");
        name = json.optString("name");
        model = json.optString("model");
        remainingCount = json.optDouble("remaining_count");
        entityGuid = json.optLong("entity_guid");
        purchaseOrderGuid = json.optLong("purchase_order_guid");
        purchasedCount = json.optDouble("purchased_count");
        inRecordGuid = json.optLong("in_record_guid");
    }

    /**
     * Reads in exactly the order writeToParcel writes, so the two must change together.
     */
    public void readFromParcel(Parcel in) {
        recordTimestamp = in.readLong();
        unitPrice = in.readDouble();
        name = in.readString();
        model = in.readString();
        remainingCount = in.readDouble();
        entityGuid = in.readLong();
        purchaseOrderGuid = in.readLong();
        purchasedCount = in.readDouble();
        rate = in.readDouble();
        inRecordGuid = in.readLong();
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(recordTimestamp);
        out.writeDouble(unitPrice);
        out.writeString(name);
        out.writeString(model);
        out.writeDouble(remainingCount);
        out.writeLong(entityGuid);
        out.writeLong(purchaseOrderGuid);
        out.writeDouble(purchasedCount);
        out.writeDouble(rate);
        out.writeLong(inRecordGuid);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StockRecord) {
            StockRecord other = (StockRecord) obj;
            // Two records with the same entityGuid and inRecordGuid are equal even if their counts
            // or prices differ.
            return this.entityGuid == other.entityGuid
                    && this.inRecordGuid == other.inRecordGuid;
        }
        // Any other object falls back to the identity check of Object.equals.
        return super.equals(obj);
    }
}
