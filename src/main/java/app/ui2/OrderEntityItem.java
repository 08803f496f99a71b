package app.ui2;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A line which contains info about an entity.
 */

public class OrderEntityItem {
    /** Guid of the entity in order line entity. */
    public long guid;

    /** Guid of the entity. */
    public long entityGuid;

    /** Name of the entity. */
    public String entityName;

    /** Model of the entity. */
    public String entityModel;

    /** Category name of the entity. */
    public String categoryName;

    /** Car model of the entity, if given. */
    public String carModel;

    /** Sale price, if given; 0 otherwise. */
    public double salePrice;

    /** Total price of the entity. */
    public double price;

    /** Unit price of the entity. */
    public double unitPrice;

    /** Count of the entity. */
    public double count;

    /** Remark. */
    public String remark;

    /** Carried through parcels only. */
    public double totalPrice;

    /**
     * guid -1 marks a line not yet saved.
     */
    public OrderEntityItem() {
        guid = -1;
        entityName = "";
        entityModel = "";
        categoryName = "";
        carModel = "";
        remark = "";
    }

    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        entityGuid = json.getLong("entity_guid");
        entityName = json.getString("entity_name");
        entityModel = json.getString("entity_model");
        // car_model, category_name and sale_price are optional and keep their defaults when
        // missing.
        if (json.has("car_model")) {
            carModel = json.getString("car_model");
        }
        if (json.has("category_name")) {
            categoryName = json.getString("category_name");
        }
        if (json.has("sale_price")) {
            salePrice = json.getDouble("sale_price");
        }
        // price is the line total that SalesOrder sums into totalPrice.
        price = json.getDouble("price");
        unitPrice = json.getDouble("unit_price");
        count = json.getDouble("count");
        remark = json.getString("remark");
    }

    /**
     * Read order must mirror writeToParcel exactly, including remark before unitPrice and
     * totalPrice last.
     */
    public void readFromParcel(Parcel in) {
        guid = in.readLong();
        entityGuid = in.readLong();
        entityName = in.readString();
        entityModel = in.readString();
        categoryName = in.readString();
        carModel = in.readString();
        salePrice = in.readDouble();
        price = in.readDouble();
        count = in.readDouble();
        remark = in.readString();
        unitPrice = in.readDouble();
        totalPrice = in.readDouble();
    }

    public void writeToParcel(Parcel out) {
        out.writeLong(guid);
        out.writeLong(entityGuid);
        out.writeString(entityName);
        out.writeString(entityModel);
        out.writeString(categoryName);
        out.writeString(carModel);
        out.writeDouble(salePrice);
        out.writeDouble(price);
        out.writeDouble(count);
        out.writeString(remark);
        out.writeDouble(unitPrice);
        out.writeDouble(totalPrice);
    }

}
