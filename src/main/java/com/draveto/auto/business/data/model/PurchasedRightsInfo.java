/*
 * Holds a purchased rights package with its included services and entities, and moves it between
 * JSON, Android Parcel and bean-style getters and setters. readFromJson and readFromParcel fill
 * the top-level fields, then append ServiceListBean and EntityListBean items built by the nested
 * classes' own readers. writeToParcel mirrors readFromParcel: scalar fields first, then each list
 * as a count followed by its items, services before entities. Both nested beans share one layout
 * of id, name and two prices.
 */
package com.draveto.auto.business.data.model;

import android.os.Parcel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedRightsInfo {
    /**
     * Fields are boxed types and stay null until a reader or a setter fills them.
     */
    private Long id;
    private Long rights_id;
    private String name;
    private Double buy_price;
    private Long start_dt;
    private Long end_dt;
    private String bind_car;
    private Long valid_days;
    /**
     * Both lists start empty, so the readers can append without a null check; the setters replace
     * the list object itself.
     */
    private List<ServiceListBean> service_list = new ArrayList<>();
    private List<EntityListBean> entity_list = new ArrayList<>();

    public String getBind_car() {
        return bind_car;
    }

    public Double getBuy_price() {
        return buy_price;
    }

    public Long getEnd_dt() {
        return end_dt;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this object and in the next
     * parcel write.
     */
    public List<EntityListBean> getEntity_list() {
        return entity_list;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getRights_id() {
        return rights_id;
    }

    public List<ServiceListBean> getService_list() {
        return service_list;
    }

    public Long getStart_dt() {
        return start_dt;
    }

    public Long getValid_days() {
        return valid_days;
    }

    public void setBind_car(String bind_car) {
        this.bind_car = bind_car;
    }

    public void setBuy_price(Double buy_price) {
        this.buy_price = buy_price;
    }

    public void setEnd_dt(Long end_dt) {
        this.end_dt = end_dt;
    }

    public void setEntity_list(List<EntityListBean> entity_list) {
        this.entity_list = entity_list;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRights_id(Long rights_id) {
        this.rights_id = rights_id;
    }

    public void setService_list(List<ServiceListBean> service_list) {
        this.service_list = service_list;
    }

    public void setStart_dt(Long start_dt) {
        this.start_dt = start_dt;
    }

    public void setValid_days(Long valid_days) {
        this.valid_days = valid_days;
    }

    /**
     * Every scalar key except valid_days is required, and the getters throw JSONException when one
     * is missing; valid_days becomes 0 when absent. buy_price is rounded half-up to two decimals,
     * so 59.999 becomes 60.0. The service and entity arrays are optional: an absent array leaves
     * that list as it is, and new items are added after any already present.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        id = json.getLong("id");
        rights_id = json.getLong("rights_id");
        name = json.getString("name");
        buy_price = json.getDouble("buy_price");
        buy_price = new BigDecimal(buy_price)
                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        start_dt = json.getLong("start_dt");
        end_dt = json.getLong("end_dt");
        bind_car = json.getString("bind_car");
        valid_days = json.optLong("valid_days");

        // optJSONArray gives null both for a missing key and for a value that is not an array.
        JSONArray jsonArray = json.optJSONArray("service_list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonService = jsonArray.getJSONObject(i);
                ServiceListBean serviceListBean = new ServiceListBean();
                serviceListBean.readFromJson(jsonService);
                service_list.add(serviceListBean);
            }
        }
        jsonArray = json.optJSONArray("entity_list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonClass = jsonArray.getJSONObject(i);
                EntityListBean entityListBean = new EntityListBean();
                entityListBean.readFromJson(jsonClass);
                entity_list.add(entityListBean);
            }
        }
    }

    /**
     * Must read in the exact order writeToParcel writes. Each list is preceded by its item count,
     * and the items are appended to the current lists.
     */
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        rights_id = in.readLong();
        name = in.readString();
        buy_price = in.readDouble();
        start_dt = in.readLong();
        end_dt = in.readLong();
        bind_car = in.readString();
        valid_days = in.readLong();

        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            ServiceListBean serviceListBean = new ServiceListBean();
            serviceListBean.readFromParcel(in);
            service_list.add(serviceListBean);
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            EntityListBean entityListBean = new EntityListBean();
            entityListBean.readFromParcel(in);
            entity_list.add(entityListBean);
        }
    }

    /**
     * Unboxes each Long and Double field, so all must be non-null; readFromJson and readFromParcel
     * set every one.
     */
    public void writeToParcel(Parcel out) {
        out.writeLong(id);
        out.writeLong(rights_id);
        out.writeString(name);
        out.writeDouble(buy_price);
        out.writeLong(start_dt);
        out.writeLong(end_dt);
        out.writeString(bind_car);
        out.writeLong(valid_days);

        // The count goes first so readFromParcel knows how many ServiceListBean items to read
        // before it reads the entity count.
        out.writeInt(service_list.size());
        for (ServiceListBean bean : service_list) {
            bean.writeToParcel(out);
        }
        out.writeInt(entity_list.size());
        for (EntityListBean bean : entity_list) {
            bean.writeToParcel(out);
        }
    }


    /**
     * One service included in the package, with its discounted and original price; the prices are
     * kept as read, without the rounding applied to buy_price.
     */
    public static class ServiceListBean{
        private Long service_id;
        private String name;
        private Double discount_price;
        private Double original_price;

        public Double getDiscount_price() {
            return discount_price;
        }

        public Long getService_id() {
            return service_id;
        }

        public String getName() {
            return name;
        }

        public Double getOriginal_price() {
            return original_price;
        }

        public void setDiscount_price(Double discount_price) {
            this.discount_price = discount_price;
        }

        public void setService_id(Long service_id) {
            this.service_id = service_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOriginal_price(Double original_price) {
            this.original_price = original_price;
        }

        /**
         * All four keys are required; a missing one throws JSONException.
         */
        public void readFromJson(JSONObject json) throws JSONException {
            service_id = json.getLong("service_id");
            name = json.getString("name");
            discount_price = json.getDouble("discount_price");
            original_price = json.getDouble("original_price");
        }

        /**
         * Field order is id, name, discount price, original price, the same as writeToParcel.
         */
        public void readFromParcel(Parcel in) {
            service_id = in.readLong();
            name = in.readString();
            discount_price = in.readDouble();
            original_price = in.readDouble();
        }

        public void writeToParcel(Parcel out) {
            out.writeLong(service_id);
            out.writeString(name);
            out.writeDouble(discount_price);
            out.writeDouble(original_price);
        }
    }

    /**
     * One entity included in the package, with the same id, name and two-price layout as
     * ServiceListBean.
     */
    public static class EntityListBean{
        private Long entity_id;
        private String name;
        private Double discount_price;
        private Double original_price;

        public Double getDiscount_price() {
            return discount_price;
        }

        public Long getEntity_id() {
            return entity_id;
        }

        public String getName() {
            return name;
        }

        public Double getOriginal_price() {
            return original_price;
        }

        public void setDiscount_price(Double discount_price) {
            this.discount_price = discount_price;
        }

        public void setEntity_id(Long entity_id) {
            this.entity_id = entity_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOriginal_price(Double original_price) {
            this.original_price = original_price;
        }

        /**
         * All four keys are required, and the prices are kept unrounded.
         */
        public void readFromJson(JSONObject json) throws JSONException {
            entity_id = json.getLong("entity_id");
            name = json.getString("name");
            discount_price = json.getDouble("discount_price");
            original_price = json.getDouble("original_price");
        }

        public void readFromParcel(Parcel in) {
            entity_id = in.readLong();
            name = in.readString();
            discount_price = in.readDouble();
            original_price = in.readDouble();
        }

        /**
         * Writes in the order readFromParcel reads; every boxed field must be set, since writeLong
         * and writeDouble unbox them.
         */
        public void writeToParcel(Parcel out) {
            out.writeLong(entity_id);
            out.writeString(name);
            out.writeDouble(discount_price);
            out.writeDouble(original_price);
        }
    }
}
