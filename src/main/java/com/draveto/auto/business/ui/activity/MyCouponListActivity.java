/*
 * Shows purchased coupons handed over as a marshalled Parcel and returns the tapped one to the
 * caller. onCreate decodes the byte array into PurchasedCoupon objects and gives them to the
 * adapter before initView binds it to the list. A tap marshals that single coupon back into bytes
 * and returns it with the pay-type guid the caller supplied.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.PurchasedCoupon;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyCouponListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String logTag = MyCouponListActivity.class.getSimpleName();
    private Context context;

    private ActionBar actionBar;
    private PurchasedCouponAdapter couponAdapter;
    /**
     * Caller's pay-type guid, -1 when absent, returned unchanged in the result intent.
     */
    private long payTypeGuid;
    private ListView couponList;

    private void initView() {
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        couponList = (ListView) findViewById(android.R.id.list);
        TextView emptyText = (TextView) findViewById(R.id.empty);
        // The empty label is shown whenever the adapter holds no coupons.
        couponList.setEmptyView(emptyText);
        couponList.setOnItemClickListener(this);

        // couponAdapter is built in onCreate before initView runs, so it is non-null here.
        couponList.setAdapter(couponAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(logTag);

        setContentView(R.layout.activity_my_coupon_list);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The coupon list arrives as a marshalled parcel: a count followed by the coupons
        byte[] data = intent.getByteArrayExtra("extra_list_data");
        Parcel parcel = Parcel.obtain();
        // Reading must mirror the sender's layout: one int count, then each coupon in
        // readFromParcel order; a count of 2 yields two coupons.
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        ArrayList<PurchasedCoupon> coupons = new ArrayList<>();
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            PurchasedCoupon coupon = new PurchasedCoupon();
            coupon.readFromParcel(parcel);
            coupons.add(coupon);
        }
        // The parcel goes back to the pool once every coupon has been copied out.
        parcel.recycle();
        couponAdapter = new PurchasedCouponAdapter(context);
        couponAdapter.setCoupons(coupons);

        payTypeGuid = intent.getLongExtra("extra_paytype_guid", -1);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(logTag);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PurchasedCoupon coupon = couponAdapter.getCoupon(position);
        // Taps on a position that has no coupon are ignored.
        if (coupon == null) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        // The result holds one coupon without the count prefix used for the incoming list.
        coupon.writeToParcel(parcel);
        parcel.setDataPosition(0);
        Intent intent = new Intent();
        intent.putExtra("extra_coupon_data", parcel.marshall());
        intent.putExtra("extra_paytype_guid", payTypeGuid);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
