package com.draveto.auto.model;

import java.util.List;

/**
 * Reply of query_order_biz_type_list.
 */
public class OrderBizTypeInfo {
    /**
     * Null when the reply has no such key. Entries compare by id.
     */
    private List<OrderBizType> order_biz_type_list;

    public List<OrderBizType> getOrder_biz_type_list() {
        return order_biz_type_list;
    }
}
