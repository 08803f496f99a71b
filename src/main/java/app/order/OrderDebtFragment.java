/*
 * Shows the debt entries of the hosting OrderAmountDetailsActivity in a list and opens an order
 * detail screen for a tapped entry. onAttach keeps the activity, onCreateView builds the adapter
 * over the debts field, and reloadData refills that same list from activity.getAmountList() before
 * notifying the adapter. Data loads only once both mCreated and mShowing are set, so whichever of
 * view creation or page showing comes last triggers it. A tap passes the entry's guid and a
 * not-recorded flag to CollectOrderDetailsActivity.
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

import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.model.OrderAmount;
import com.draveto.auto.statistics.ui.activity.OrderAmountDetailsActivity;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OrderDebtFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private Context context;
    /**
     * Set by a cast in onAttach, so hosting this fragment in any other activity throws
     * ClassCastException there.
     */
    private OrderAmountDetailsActivity activity;

    private ListView listView;

    private MultiTypeAdapter adapter;
    /**
     * The one list instance shared with the adapter; reloadData refills it in place, so the
     * adapter always reads the current rows.
     */
    private List<OrderAmount.Debt> debts = new ArrayList<OrderAmount.Debt>();

    @SuppressWarnings("unchecked")
    private void initList(View view) {
        listView = (ListView) view.findViewById(android.R.id.list);
        TextView emptyView = (TextView) view.findViewById(R.id.list_empty_view_id);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        // convert casts each item to Debt, so every element placed in debts must be a Debt.
        adapter = new MultiTypeAdapter(
                getActivity(),
                debts,
                R.layout.order_amount_debt_item_layout) {
            public void convertDebt(final ViewHolder holder, final OrderAmount.Debt debt) {
                TextView plateNumView = (TextView) holder.findViewById(R.id.license_plate_view_id);
                TextView startTimeView = (TextView) holder.findViewById(R.id.start_time_view_id);
                TextView debtTimeView = (TextView) holder.findViewById(R.id.debt_time_view_id);
                TextView ownerNameView = (TextView) holder.findViewById(R.id.owner_name_view_id);

                plateNumView.setText(debt.plate_num);

                // start_ts is in seconds and is scaled to milliseconds in long arithmetic, e.g.
                // 1500000000 becomes 1500000000000.
                startTimeView.setText("开单时间：" + DateUtils2.formatDateAndMinute(debt.start_ts * 1000L));
                // A zero debt_ts hides the debt time line; visibility is set in both branches
                // because a recycled row may carry the previous row's state.
                if (debt.debt_ts == 0L) {
                    debtTimeView.setVisibility(View.GONE);
                } else {
                    debtTimeView.setText("挂账时间：" + DateUtils2.formatDateAndMinute(debt.debt_ts * 1000L));
                    debtTimeView.setVisibility(View.VISIBLE);
                }
                // An empty or null owner name hides the line, again resetting visibility for
                // recycled rows.
                if (TextUtils.isEmpty(debt.owner_name)) {
                    ownerNameView.setVisibility(View.GONE);
                } else {
                    ownerNameView.setText(debt.owner_name);
                    ownerNameView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void convert(ViewHolder holder, Object obj) {
                convertDebt(holder, (OrderAmount.Debt) obj);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Needs onAttach and initList to have run, since it uses both activity and adapter; onShowPage
     * only calls it once mCreated is set.
     */
    public void reloadData() {
        debts.clear();
        debts.addAll(activity.getAmountList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (OrderAmountDetailsActivity) activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_amount_debt_fragment_layout, container, false);

        initList(view);

        // If the page was already showing, its earlier onShowPage skipped loading because the view
        // did not exist yet, so loading happens here.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared before teardown so a later onShowPage does not reload into a destroyed list.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            reloadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getActivity(), CollectOrderDetailsActivity.class);
        // The click position indexes debts directly, since the adapter is built over this same
        // list in the same order.
        intent.putExtra("extra_order_guid", debts.get(i).guid);
        intent.putExtra("extra_is_recorded", false);
        startActivity(intent);
        // Called after startActivity to give the transition the open animations.
        getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }
}
