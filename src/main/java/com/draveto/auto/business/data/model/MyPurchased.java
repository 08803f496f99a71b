/*
 * Holds one purchased service or product row with its list layout mode, selection and remaining
 * counts, prices and package details. The LAYOUT_ values pick the row kind, and local_id comes
 * from a shared counter.
 */
package com.draveto.auto.business.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购频次
 */

public class MyPurchased {
    public static final int LAYOUT_TITLE = 0;
    public static final int LAYOUT_ITEM_1 = 1;
    public static final int LAYOUT_ITEM_2 = 2;
    public static final int LAYOUT_ITEM_3 = 3;
    public static final int LAYOUT_ITEM_4 = 4;
    public static final int LAYOUT_ITEM_5 = 5;
    public static final int LAYOUT_SPACE = 6;
    public static final int PURCHASE_TYPE_SERVICE = 0;//服务
    public static final int PURCHASE_TYPE_ENTITY = 1;//实物

    public int purchase_type = PURCHASE_TYPE_SERVICE;//0=服务，1=实物
    public int select_count = 0;//选中数量
    public int remain_count = 0;//折后剩余
    public int LAYOUT_MODE = LAYOUT_TITLE;
    public boolean disableUnderLine = false;

    public static long sCurId = 1000000000L;
    /**
     * Each new instance takes sCurId as its id and increments it, so ids start at 1000000000 in
     * the order instances are created.
     */
    public long local_id = sCurId++;

    public long guid;
    public String name;
    public List<Double> priceList = new ArrayList<>();
    public long package_guid;
    public long purchase_package_id;
    public String package_name;
    public long expire_ts;
    public String limited_car;


}
