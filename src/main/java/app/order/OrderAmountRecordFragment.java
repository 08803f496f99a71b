/*
 * Shows the order records supplied by the hosting OrderAmountDetailsActivity as a list, one row
 * per record with plate number, open time, record time and owner name. A tap opens
 * CollectOrderDetailsActivity for that order. The records list belongs to this fragment and is
 * handed to the adapter by reference. reloadRecords refills that list in place from the activity's
 * getCountList(), so the adapter only needs notifyDataSetChanged. A reload happens when the page
 * is shown and the view exists. If the page became visible before the view was built, onCreateView
 * replays onShowPage.
 */
package app.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.model.OrderAmount;
import com.draveto.auto.statistics.ui.activity.OrderAmountDetailsActivity;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderAmountRecordFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {
    private OrderAmountDetailsActivity activity;
    private Context context;

    private ListView listView;
    private MultiTypeAdapter recordAdapter;
    /**
     * Backs the adapter directly, so it must be cleared and refilled rather than replaced, or the
     * adapter would keep showing the old list.
     */
    private List records = new ArrayList();

    private void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(android.R.id.list);
        TextView emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        // convert casts every item to OrderAmount.Record, so records must hold only that type.
        recordAdapter = new MultiTypeAdapter(getActivity(), records, R.layout.item_order_record) {
            @Override
            public void convert(ViewHolder holder, Object data) {
                bindRecord(holder, (OrderAmount.Record) data);
            }

            public void bindRecord(ViewHolder holder, OrderAmount.Record orderRecord) {
                TextView plateNumView = (TextView) holder.findViewById(R.id.tv_plate_number);
                TextView startTsView = (TextView) holder.findViewById(R.id.tv_order_start_ts);
                TextView recordTsView = (TextView) holder.findViewById(R.id.tv_order_record_ts);
                TextView ownerView = (TextView) holder.findViewById(R.id.tv_vehicle_owner_name);

                plateNumView.setText(orderRecord.plate_num);
                // The timestamps are in seconds and are widened to long before multiplying by
                // 1000, so the millisecond value is computed in 64 bits; a 32-bit int near 1.7
                // billion times 1000 would overflow.
                startTsView.setText("开单时间：" + DateUtils2.formatDateAndMinute(
                        ((long) orderRecord.start_ts) * 1000));
                recordTsView.setText("入账时间：" + DateUtils2.formatDateAndMinute(
                        ((long) orderRecord.record_ts) * 1000));

                // Rows are recycled, so both branches set visibility: a row hidden for a record
                // with no owner must be made visible again when reused for one that has a name.
                if (TextUtils.isEmpty(orderRecord.owner_name)) {
                    ownerView.setVisibility(View.GONE);
                } else {
                    ownerView.setText(orderRecord.owner_name);
                    ownerView.setVisibility(View.VISIBLE);
                }
            }
        };

        listView.setAdapter(recordAdapter);
    }

    /**
     * Needs initViews to have run, since recordAdapter is created there; callers check mCreated
     * for that reason.
     */
    public void reloadRecords() {
        records.clear();
        records.addAll(activity.getCountList());
        recordAdapter.notifyDataSetChanged();
    }

    ///////////////////////////////////////////////////////////////////////////
    ////  Overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other host activity; reloadRecords depends
        // on this reference for its data.
        this.activity = (OrderAmountDetailsActivity) activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_order_amount_records, container, false);

        initViews(rootView);

        // mCreated tells onShowPage that the adapter now exists. If mShowing is already set, the
        // page became visible before this view was built, so the load is replayed here.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down so that a later onShowPage skips reloading until
        // onCreateView builds a new view.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CollectOrderDetailsActivity.class);
        // The position indexes records directly because the list has no header rows.
        intent.putExtra("extra_order_guid",
                ((OrderAmount.Record) records.get(position)).guid);
        intent.putExtra("extra_is_recorded", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_hold);
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            reloadRecords();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
