/*
 * Pairs an entity order id with an entity id; the constructor takes the order id first.
 */
package com.draveto.auto.model;

public class ReplaceEntityBean {
    long entity_id;
    long entity_order_id;

    public ReplaceEntityBean(long entity_order_id, long entity_id) {
        this.entity_order_id = entity_order_id;
        this.entity_id = entity_id;
    }
}
