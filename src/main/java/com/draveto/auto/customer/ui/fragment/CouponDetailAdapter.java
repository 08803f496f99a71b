/*
 * Binds one car-coupon record to a recycled list row, writing the plate number as the title and
 * building a multi-line body from owner name, phone, receive time and consume time. A coupon
 * counts as consumed when its consume timestamp is nonzero, and only then are the collected icon
 * and the profit and revenue rows shown and filled.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.CouponDetail;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.List;

public class CouponDetailAdapter extends MultiTypeAdapter {
    private Activity activity;

    public CouponDetailAdapter(Activity context, List datas, int layoutId) {
        super(context, datas, layoutId);
        this.activity = context;
    }

    /**
     * Every visibility is set in both branches below because rows are reused, so a row last bound
     * to a consumed coupon must not keep its profit rows when rebound to an unconsumed one.
     */
    public void bindCouponDetail(ViewHolder viewHolder, CouponDetail.CarCouponList carCouponList) {
        TextView titleView = (TextView) viewHolder.findViewById(com.bumptech.glide.R.id.title);
        TextView contentView = (TextView) viewHolder.findViewById(com.luck.picture.lib.R.id.content);

        ImageView imageView = (ImageView) viewHolder.findViewById(R.id.iv_collected);
        LinearLayout ll = (LinearLayout) viewHolder.findViewById(R.id.ll_profit);
        TextView profitView = (TextView) viewHolder.findViewById(R.id.tv_profit);
        LinearLayout ll2 = (LinearLayout) viewHolder.findViewById(R.id.ll_revenue);
        TextView revenueView = (TextView) viewHolder.findViewById(R.id.tv_revenue);

        titleView.setText(carCouponList.car.plate_num);
        String text = "";
        // With both name and phone present the first line is "name|phone"; with only one of them
        // it is that one alone; with neither the body starts directly with the receive time.
        // Presence is tested with getPhone_num() but the display uses getShowPhoneNum().
        if (TextUtils.isEmpty(carCouponList.car.owner_name) ||
                TextUtils.isEmpty(carCouponList.car.getPhone_num())) {
            if (!TextUtils.isEmpty(carCouponList.car.owner_name) ||
                    !TextUtils.isEmpty(carCouponList.car.getPhone_num())) {
                if (TextUtils.isEmpty(carCouponList.car.owner_name)) {
                    text = carCouponList.car.getShowPhoneNum() + "\n";
                } else {
                    text = carCouponList.car.owner_name + "\n";
                }
            }
        } else {
            text = carCouponList.car.owner_name + "|" + carCouponList.car.getShowPhoneNum() + "\n";
        }

        // Timestamps are in seconds and the formatter takes milliseconds; multiplying by 1000L
        // forces long arithmetic, so 1700000000 becomes 1700000000000 without int overflow.
        text += "领取时间：" + DateUtils2.formatDateAndMinuteAlt(carCouponList.recv_timestamp * 1000L);
        if (carCouponList.consume_timestamp == 0) {
            imageView.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
        } else {
            // The collected icon shows only for a consumed coupon whose collect_order_guid is
            // nonzero.
            imageView.setVisibility(carCouponList.collect_order_guid != 0 ? View.VISIBLE : View.GONE);
            ll.setVisibility(View.VISIBLE);
            ll2.setVisibility(View.VISIBLE);
            text += "\n消费时间：" + DateUtils2.formatDateAndMinuteAlt(carCouponList.consume_timestamp * 1000L);
            profitView.setText("￥" + Utils.formatNumber(carCouponList.profit));
            revenueView.setText("￥" + Utils.formatNumber(carCouponList.revenue));
        }
        contentView.setText(text);
    }

    @Override
    public void convert(ViewHolder holder, Object t) {
        // Every item in the list must be a CarCouponList; any other type fails the cast with a
        // ClassCastException.
        bindCouponDetail(holder, (CouponDetail.CarCouponList) t);
    }
}
