/*
 * Lists one service item's deduction records under a title holding the service name, and opens the
 * order details screen for a tapped record. onAttach creates the adapter, rebuilds a
 * ServiceExeDeductCollect from Parcel bytes carried in the intent and hands its deductList to the
 * adapter. initViews, which runs later from onCreateView, attaches that adapter and the item click
 * listener. An empty list is replaced by the dedicated empty view.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.ServiceExeDeduct;
import com.draveto.auto.business.data.model.ServiceExeDeductCollect;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.ui.widget.ActionBar;

import app.fragment.BaseFragment;

public class ServiceDeductFragment2 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private Activity activity;

    /**
     * Created empty so that initViews can read service_item_name even when no intent data was
     * parsed.
     */
    private ServiceExeDeductCollect collect = new ServiceExeDeductCollect();

    final Handler handler = new Handler();
    private ListView listView;
    private ServiceDeductAdapter adapter;


    private void initViews(View contentView) {
        ActionBar actionBar = (ActionBar) contentView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });

        // The title comes from the collect parsed in onAttach, which runs before onCreateView.
        actionBar.titleView.setText(collect.service_item_name);

        listView = (ListView) contentView.findViewById(android.R.id.list);
        TextView emptyTV = (TextView) contentView.findViewById(R.id.list_empty_view);
        // The empty view takes the list's place while the adapter reports no rows.
        listView.setEmptyView(emptyTV);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        this.activity = activity;

        // Created before the intent check, so initViews always has an adapter to set even when no
        // data arrives.
        adapter = new ServiceDeductAdapter(context);

        Intent data = activity.getIntent();
        if (data == null) {
            return;
        }

        byte[] array = data.getByteArrayExtra("extra_data");

        // The bytes are loaded into a pooled Parcel and rewound to position 0, because unmarshall
        // leaves the read position at the end. readFromParcel then reads the fields in the order
        // they were written.
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(array, 0, array.length);
        parcel.setDataPosition(0);
        collect.readFromParcel(parcel);

        adapter.setItems(collect.deductList);
        // Returns the Parcel to the pool once the collect has been filled.
        parcel.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_service_deduct_fragment2, container, false);

        initViews(contentView);

        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return contentView;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null row means there is no record at that position, so the tap is ignored.
        ServiceExeDeduct item = (ServiceExeDeduct) adapter.getDeductAt(position);
        if (item == null) {
            return;
        }

        // The details screen gets the order guid, and extra_is_recorded is true only when
        // order_type equals 1. The open animation pairs with the close animation used by the back
        // button.
        Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_guid", item.collect_order_guid);
        intent.putExtra("extra_is_recorded", item.order_type == 1);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }
}
