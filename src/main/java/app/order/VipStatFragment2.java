/*
 * Lists VIP records from the hosting VipStatActivity and opens a customer detail screen for a
 * tapped member. The adapter is made in onAttach, before onCreateView attaches it to the list, and
 * reloadData feeds it activity.getCountList(). As on the debt page, loading runs once both
 * mCreated and mShowing hold. A tap copies the member's fields into a VipInfo, writes it into a
 * Parcel and starts SmartFragmentActivity with the fragment class name and those bytes.
 */
package app.order;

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

import app.fragment.BaseFragment;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.customer.ui.fragment.CustomerDetailFragment;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.statistics.ui.activity.VipStatActivity;

import vip.NewVip;

public class VipStatFragment2 extends BaseFragment implements AdapterView.OnItemClickListener{

    private Context context;
    private VipStatActivity activity;

    private ListView listView;

    /**
     * Created in onAttach, so it already exists when initList attaches it and reloadData fills it.
     */
    private CustomerListAdapter adapter;

    private void initList(View view) {
        listView = (ListView) view.findViewById(android.R.id.list);
        TextView emptyView = (TextView) view.findViewById(R.id.list_empty_view_id);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    public void reloadData() {
        adapter.setItems(activity.getCountList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast fails with ClassCastException if the host is not a VipStatActivity.
        this.activity = (VipStatActivity) activity;
        this.context = activity.getApplicationContext();

        adapter = new CustomerListAdapter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.left_drawer_debt_fragment, container, false);

        initList(view);

        // Catches up on the load that an earlier onShowPage skipped while no view existed.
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
        // Cleared first so onShowPage will not reload into a list being torn down.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the adapter yields no record for this position, the tap does nothing.
        NewVip newVip = adapter.getRecord(position);
        if (newVip == null) {
            return;
        }

        // Only guid, card number, phone, category name and name are carried over; other VipInfo
        // fields keep their defaults.
        VipInfo vip = new VipInfo();
        vip.guid = newVip.guid;
        vip.card_num = newVip.cardNum;
        vip.setPhone_num(newVip.getPhone_num());
        vip.category_name = newVip.categoryName;
        vip.name = newVip.name;

        // The selected member is handed over as marshalled parcel bytes.
        Parcel parcel = Parcel.obtain();
        vip.writeToParcel(parcel);
        parcel.setDataPosition(0);

        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra(
                "extra_fragment_class_name",
                CustomerDetailFragment.class.getName()
        );
        // The receiver has to unmarshall these bytes and read the fields back in the order
        // writeToParcel wrote them.
        intent.putExtra("extra_data", parcel.marshall());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }
}
