/*
 * Shows the collect orders that the host VipStatActivity holds, using a CollectOrderAdapter. The
 * fragment does not fetch data itself. Each time the page is shown after its view exists, it reads
 * getAmountList from the activity and refreshes the list. A tap opens the order's detail screen by
 * its guid.
 */
package app.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.fragment.BaseFragment;

import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.statistics.ui.activity.VipStatActivity;

import vip.CollectOrder2;

public class VipStatFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private CollectOrderAdapter adapter;

    /**
     * Typed as VipStatActivity, so this fragment can only be attached to that activity, because
     * the cast in onAttach would fail otherwise.
     */
    private VipStatActivity activity;
    private Context context;

    private ListView listView;

    private void initList(View fragmentView) {
        listView = (ListView) fragmentView.findViewById(android.R.id.list);
        TextView emptyView = (TextView) fragmentView.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Needs onAttach to have set both the adapter and the activity. The activity's list is passed
     * by reference, not copied.
     */
    public void refreshList() {
        adapter.setItems(activity.getAmountList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (VipStatActivity) activity;
        // The adapter gets the application context. The activity itself is kept for starting
        // screens.
        context = activity.getApplicationContext();

        adapter = new CollectOrderAdapter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge_stat, container, false);

        initList(view);

        mCreated = true;

        // If the page was marked as showing before its view existed, the refresh that onShowPage
        // skipped at that time is run now.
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
        // Clearing mCreated stops onShowPage from touching a list whose views are gone.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getOrderAt returns null for positions outside the current list, so such clicks do
        // nothing.
        CollectOrder2 order = (CollectOrder2) adapter.getOrderAt(position);
        if (order == null) {
            return;
        }
        Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_guid", order.orderGuid);
        // extra_is_recorded is always true from this screen.
        intent.putExtra("extra_is_recorded", true);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Refreshes only after onCreateView. An earlier call is covered by the mShowing check
        // there.
        if (mCreated) {
            refreshList();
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
