package com.draveto.auto.model;

import android.text.TextUtils;

/**
 * A car bound to a member card (query_vip_bind_car_list "plate_num_list").
 */
public class LimitedCarInfo {
    public String plate_num;

    /**
     * TextUtils.isEmpty also covers a null plate, so a null plate gets the label too.
     */
    public String plateToStr() {
        // An empty plate or one with the "t_" prefix is a temporary plate, shown as the fixed label.
        if (TextUtils.isEmpty(plate_num) || plate_num.startsWith("t_")) {
            return "临牌";
        }
        return plate_num;
    }
}
