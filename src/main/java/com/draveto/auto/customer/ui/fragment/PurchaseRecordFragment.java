/*
 * Shows a read-only list of purchased services and entities carried in a VipPackage that the
 * hosting activity's intent passes as parcel bytes. onAttach decodes the package and flattens both
 * collections into RechargedItem rows with formatted dates, filling the items list before
 * onCreateView builds the adapter over that same list. The back button and the submit button both
 * finish the activity with the same closing animation.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.fragment.BaseFragment;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.MyEntity;
import com.draveto.auto.business.data.model.MyService;
import com.draveto.auto.customer.data.model.RechargedItem;
import com.draveto.auto.customer.data.model.VipPackage;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PurchaseRecordFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;

    /**
     * Shared between onAttach, which fills it, and the adapter, which reads it; it is never
     * cleared here.
     */
    private final ArrayList items = new ArrayList<>();
    private MultiTypeAdapter adapter;

    /**
     * Depends on onAttach having set activity, because the adapter is built from it.
     */
    private void initViews(View view) {
        ActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up getActivity() at click time, so the click does nothing if the fragment
                // is no longer attached.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });

        view.findViewById(R.id.btn_submit).setOnClickListener(this);

        ListView listView = view.findViewById(R.id.recharge_item_list);
        // bind is an extra typed method on the anonymous subclass; convert casts each row object
        // to RechargedItem and hands it to bind.
        adapter = new MultiTypeAdapter(activity, items, R.layout.item_purchase_record) {
            public void bind(ViewHolder holder, RechargedItem item) {
                TextView itemNameView = (TextView) holder.findViewById(R.id.name);
                itemNameView.setText(item.name);

                TextView purchaseDateView = (TextView) holder.findViewById(R.id.purchaseDateText);
                // The date text is already formatted in onAttach; only the fixed label is added
                // here.
                purchaseDateView.setText("购买时间：" + item.purchaseDateText);

                TextView expireDateView = (TextView) holder.findViewById(R.id.expireDateText);
                expireDateView.setText("过期时间：" + item.expireDateText);

                TextView countView = (TextView) holder.findViewById(R.id.count);
                // The count gets an "x" prefix: a count of 3 shows as "x3".
                countView.setText("x" + item.count);
            }

            @Override
            public void convert(ViewHolder holder, Object object) {
                bind(holder, (RechargedItem) object);
            }
        };
        listView.setAdapter(adapter);
    }

    //region - lifecycle -
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity.getApplicationContext();

        Intent intent = activity.getIntent();
        // Without an intent the list simply stays empty.
        if (intent == null) return;

        byte[] data = intent.getByteArrayExtra("extra_data");
        // The extra holds the bytes of a marshalled Parcel; it is unmarshalled into a pooled
        // Parcel, read into a VipPackage, and the Parcel is recycled right after.
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // Unmarshalling leaves the read position at the end, so it is rewound to 0 before
        // readFromParcel.
        parcel.setDataPosition(0);
        VipPackage vipPackage = new VipPackage();
        vipPackage.readFromParcel(parcel);
        parcel.recycle();

        // The pattern gives minute precision on a 24-hour clock.
        Format sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (MyService item : vipPackage.purchasedServices) {
            RechargedItem rechargedItem = new RechargedItem();
            rechargedItem.name = item.service_item_name;
            // Count is the size of the nested purchasedServices list held by each service.
            rechargedItem.count = item.purchasedServices.size();
            // Timestamps are in seconds; multiplying by 1000L yields milliseconds in long
            // arithmetic, so 1000 s becomes 1,000,000 ms and large values cannot overflow int.
            rechargedItem.expireDateText = sdf.format(item.expire_timestmap * 1000L);
            rechargedItem.purchaseDateText = sdf.format(item.purchase_timestamp * 1000L);
            items.add(rechargedItem);
        }
        // Entities are added after services, so the list shows all services first, then all
        // entities.
        for (MyEntity item : vipPackage.purchasedEntities) {
            RechargedItem rechargedItem = new RechargedItem();
            rechargedItem.name = item.entity_name;
            rechargedItem.count = item.purchasedEntities.size();
            rechargedItem.expireDateText = sdf.format(item.expire_timestmap * 1000L);
            rechargedItem.purchaseDateText = sdf.format(item.purchase_timestamp * 1000L);
            items.add(rechargedItem);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        switch (v.getId()) {
            case R.id.btn_submit:
                // Uses the activity field saved in onAttach, unlike the back button, which calls
                // getActivity().
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        final View v = inf.inflate(R.layout.fragment_purchase_record, container, false);

        initViews(v);

        // mCreated and mShowing come from BaseFragment; if the page was already marked showing
        // before the view existed, onShowPage runs now.
        mCreated = true;

        if (mShowing)
            onShowPage();

        return v;
    }
    //endregion
}
