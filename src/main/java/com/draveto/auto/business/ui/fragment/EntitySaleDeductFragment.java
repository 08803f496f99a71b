/*
 * Shows a read-only list of deduction entries for one entity and opens order details for a tapped
 * row. The entries are decoded from Parcel bytes that the launching activity's intent carries
 * under "extra_data". onAttach decodes them into collect and fills a SaleDeductAdapter before
 * onCreateView runs. That lets initViews take the title from collect.entity_name and attach an
 * adapter that is already populated. A row click passes that entry's collect order guid, and
 * whether its order_type is 1, to CollectOrderDetailsActivity.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EntitySaleDeduct;
import com.draveto.auto.business.data.model.EntitySaleDeductCollect;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.ui.widget.ActionBar;

import app.fragment.BaseFragment;

public class EntitySaleDeductFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Application context, used only to build the adapter.
     */
    private Context context;
    /**
     * Kept from onAttach so row clicks can start the details screen and set its transition.
     */
    private Activity activity;

    private ListView listView;

    /**
     * Created eagerly, so initViews can read entity_name even when the intent carried no data.
     */
    private EntitySaleDeductCollect collect = new EntitySaleDeductCollect();

    private SaleDeductAdapter adapter;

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
        // Attach runs before view creation, so collect has already been filled from the intent by
        // this point.
        actionBar.titleView.setText(collect.entity_name);

        listView = (ListView) view.findViewById(android.R.id.list);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        // The adapter is created in onAttach, so it is non-null here.
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entity_sale_deduct, container, false);
        initViews(view);

        // The flag is set after the views exist, and onShowPage is replayed if the page was shown
        // before its view was built.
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
        adapter = new SaleDeductAdapter(context);

        // With no intent, collect keeps its constructed state and the adapter gets no data.
        Intent intent = activity.getIntent();
        if (intent == null) return;

        // The bytes are copied into a pooled Parcel. The read position must go back to 0 before
        // reading, because unmarshall leaves it at the end of the data.
        byte[] data = intent.getByteArrayExtra("extra_data");
        Parcel dest = Parcel.obtain();
        dest.unmarshall(data, 0, data.length);
        dest.setDataPosition(0);

        // 给Fragment的参数赋值
        collect.readFromParcel(dest);
        adapter.setData(collect.deductList);
        // The Parcel goes back to the pool only after collect has read everything out of it.
        dest.recycle();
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
        // A null entry for this position means the click is ignored.
        EntitySaleDeduct deduct = adapter.getDeduct(position);
        if (deduct == null) return;

        Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_guid", deduct.collect_order_guid);
        // An order_type of 1 is passed as true, and any other value as false.
        intent.putExtra("extra_is_recorded", deduct.order_type == 1);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }
}
