/*
 * Shows a host activity's list of order amounts: each row gives the plate number, the open time
 * and, when present, the owner name, and tapping a row opens that order's details. The list object
 * is shared with the adapter, so refresh replaces its contents from the host and notifies the
 * adapter instead of building a new one. Loading follows page visibility: onShowPage refreshes
 * only once the view exists, and onCreateView replays a show that arrived before then.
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

import app.fragment.BaseFragment;

import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.model.OrderAmount;
import com.draveto.auto.statistics.ui.activity.OrderAmountDetailsActivity;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;
import com.draveto.auto.R;

import java.util.ArrayList;
import java.util.List;

public class OrderAmountListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private Context appContext;
    /**
     * Set in onAttach by casting the host, so this fragment can only attach to an
     * OrderAmountDetailsActivity; any other host throws ClassCastException.
     */
    private OrderAmountDetailsActivity activity;

    private ListView listView;
    private MultiTypeAdapter adapter;

    /**
     * Handed to the adapter by reference; onItemClick indexes into the same list, so a clicked
     * position maps to the row that was shown.
     */
    private List orders = new ArrayList<>();

    private void initViews(View view) {
        listView = view.findViewById(android.R.id.list);
        TextView emptyView = view.findViewById(R.id.list_empty_view);
        // Shown in place of the rows whenever orders is empty, for example before the first
        // refresh.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        adapter = new MultiTypeAdapter(getActivity(), orders, R.layout.item_order_amount_list) {
            public void bind(ViewHolder viewHolder, OrderAmount.Temp node) {
                TextView plate = (TextView) viewHolder.findViewById(R.id.plate_num);
                TextView startTs = (TextView) viewHolder.findViewById(R.id.create_dt);
                TextView ownerName = (TextView) viewHolder.findViewById(R.id.owner);
                plate.setText(node.plate_num);
                // start_ts is multiplied by 1000 before formatting, so a stored 1,500 reaches the
                // formatter as 1,500,000.
                startTs.setText("开单时间：" + DateUtils2.formatDateAndMinute(
                        node.start_ts * 1000L));
                if (TextUtils.isEmpty(node.owner_name)) {
                    ownerName.setVisibility(View.GONE);
                } else {
                    ownerName.setText(node.owner_name);
                    // Visibility is set in both branches because rows are recycled; a row hidden
                    // for an empty owner would otherwise stay hidden when reused for an order that
                    // has one.
                    ownerName.setVisibility(View.VISIBLE);
                }
            }

            // Untyped adapter callback, forwarded to the typed binding
            @Override
            public void convert(ViewHolder viewHolder, Object item) {
                bind(viewHolder, (OrderAmount.Temp) item);
            }
        };
        listView.setAdapter(adapter);
    }

    public void refresh() {
        // Clearing and refilling the same list, rather than assigning a new one, keeps the adapter
        // pointing at the data it displays.
        orders.clear();
        orders.addAll(activity.getDetailList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (OrderAmountDetailsActivity) activity;
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_amount_list, container, false);
        initViews(view);
        // The inherited flag is set before the pending show is replayed, since onShowPage
        // refreshes only when it is true; a show that came before the view existed is caught up
        // here.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a later show does not refresh into a list view that has been discarded.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CollectOrderDetailsActivity.class);
        OrderAmount.Temp temp = (OrderAmount.Temp) orders.get(position);
        intent.putExtra("extra_order_guid", temp.guid);
        // The detail screen receives the order guid and a false recorded flag.
        intent.putExtra("extra_is_recorded", false);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            refresh();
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
