package com.draveto.auto.model;

import java.util.List;

/**
 * Reply of check_entity_order_enough: the products whose stock does not cover the order.
 */
public class EntityOrderEnoughBean {
    /**
     * Gson fills this from the key of the same name, and it is null when the key is absent. Each
     * entry names a product by entity_guid.
     */
    private List<EntityListBean> entity_list;

    public List<EntityListBean> getEntity_list() {
        return entity_list;
    }

    /**
     * Fields the reply omits stay 0 or null.
     */
    public static class EntityListBean {
        private long entity_category_id;
        private long entity_guid;
        private String entity_name;
        private String entity_model;
        private double last_purchase_price;

        public long getEntity_category_id() {
            return entity_category_id;
        }

        public long getEntity_guid() {
            return entity_guid;
        }

        public String getEntity_name() {
            return entity_name;
        }

        public String getEntity_model() {
            return entity_model;
        }

        public double getLast_purchase_price() {
            return last_purchase_price;
        }
    }
}
