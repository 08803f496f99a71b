package app.ui2;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityLineItem {
    /** Guid of the entity in order line entity. */
    public long guid;

    /** Guid of the entity. */
    public long entityGuid;

    /** Name of the entity. */
    public String entityName;

    /** Model of the entity. */
    public String entityModel;

    /** Purchasing count. */
    public double count;

    /** Purchasing price. */
    public double price;

    /** Unit price of the entity. */
    public double unitPrice;

    /** Unit price as first read from JSON. */
    public double originalUnitPrice;

    /** The max price. */
    public double maxPrice;

    /**
     * Not read from JSON; only parcels carry it.
     */
    public long orderGuid;

    public EntityLineItem() {
        guid = -1;
        // Double.MAX_VALUE means no price limit until one is set.
        maxPrice = Double.MAX_VALUE;
    }

    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        entityGuid = json.getLong("entity_guid");
        entityName = json.getString("entity_name");
        entityModel = json.getString("entity_model");
        price = json.getDouble("price");
        unitPrice = json.getDouble("unit_price");
        // Keeps the first unit price so later edits to unitPrice can be compared with it.
        originalUnitPrice = unitPrice;
        count = json.getDouble("count");
    }

    /**
     * Order must mirror writeToParcel, with price, count, maxPrice and orderGuid before the unit
     * prices.
     */
    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        entityGuid = in.readLong();
        entityName = in.readString();
        entityModel = in.readString();
        price = in.readDouble();
        count = in.readDouble();
        maxPrice = in.readDouble();
        orderGuid = in.readLong();
        unitPrice = in.readDouble();
        originalUnitPrice = in.readDouble();
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeLong(entityGuid);
        out.writeString(entityName);
        out.writeString(entityModel);
        out.writeDouble(price);
        out.writeDouble(count);
        out.writeDouble(maxPrice);
        out.writeLong(orderGuid);
        out.writeDouble(unitPrice);
        out.writeDouble(originalUnitPrice);
    }
}
