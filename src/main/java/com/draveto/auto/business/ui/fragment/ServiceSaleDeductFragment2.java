/*
 * Lists the deduction entries for one service item and opens the order details screen for a tapped
 * row. The entries are decoded from Parcel bytes that the launching activity's intent carries
 * under "extra_data". onAttach reads them into collect and gives collect.deductList to a
 * ServiceSaleDeductAdapter before the view exists. That lets initViews title the action bar with
 * the service item name and attach an adapter that is already filled. A row click passes the
 * entry's collect order guid, and whether its order_type is 1, to CollectOrderDetailsActivity.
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
import com.draveto.auto.business.data.model.ServiceSaleDeduct;
import com.draveto.auto.business.data.model.ServiceSaleDeductCollect;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.ui.widget.ActionBar;

import app.fragment.BaseFragment;

/**
 * 服务项目扣款详细列表 <br/>
 */
public class ServiceSaleDeductFragment2 extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Application context, passed to the adapter for inflating rows and formatting plate names.
     */
    private Context context;
    /**
     * Kept from onAttach so row clicks can start the details screen and set its transition.
     */
    private Activity activity;

    private ListView listView;

    /**
     * Created eagerly, so the title can be read even when the intent carried no data.
     */
    private ServiceSaleDeductCollect collect = new ServiceSaleDeductCollect();

    private ServiceSaleDeductAdapter adapter;

    private void initViews(View view) {
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        // collect was already filled in onAttach, which runs before the view is created.
        actionBar.titleView.setText(collect.service_item_name);

        listView = (ListView) view.findViewById(android.R.id.list);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        // The adapter is non-null here because onAttach creates it before onCreateView.
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_sale_deduct_fragment2, container, false);
        initViews(view);

        // The flag is set once the views exist, and a pending show is replayed.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        this.activity = activity;
        // The adapter is created before the intent check, so it exists even when there is no data
        // to read.
        adapter = new ServiceSaleDeductAdapter(context);

        Intent intent = activity.getIntent();
        if (intent == null) return;

        // The bytes are copied into a pooled Parcel. The position is reset to 0 so readFromParcel
        // starts at the beginning.
        byte[] data = intent.getByteArrayExtra("extra_data");
        Parcel dest = Parcel.obtain();
        dest.unmarshall(data, 0, data.length);
        dest.setDataPosition(0);

        // 给Fragment的参数赋值
        collect.readFromParcel(dest);
        // The adapter shares collect's list rather than copying it.
        adapter.setDeducts(collect.deductList);
        // The Parcel is recycled only after collect has finished reading from it.
        dest.recycle();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null entry means the position has no data, so the click is ignored.
        ServiceSaleDeduct deduct = adapter.getDeduct(position);
        if (deduct == null) return;

        Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_guid", deduct.collect_order_guid);
        // An order_type of 1 is passed as true, and any other value as false.
        intent.putExtra("extra_is_recorded", deduct.order_type == 1);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that constructs
     * the fragment.
     */
    final Handler handler = new Handler();

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

}
