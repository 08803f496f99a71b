/*
 * Lists RechargeRecord rows taken from the hosting VipStatActivity, reloading them each time the
 * page is shown after the view exists. Tapping a row opens a customer detail screen: a VipInfo
 * with the record's guid and card number is parceled into an intent for SmartFragmentActivity.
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
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.customer.ui.fragment.CustomerDetailFragment;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.statistics.ui.activity.VipStatActivity;
import com.draveto.auto.R;
import vip.RechargeRecord;

public class VipStatFragment3 extends BaseFragment implements AdapterView.OnItemClickListener {
    private Context context;
    private VipStatActivity activity;

    private ProfitListAdapter adapter;

    private ListView listView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast means the fragment can only attach to a VipStatActivity; any other host throws
        // ClassCastException here.
        this.activity = (VipStatActivity) activity;

        context = activity.getApplicationContext();

        adapter = new ProfitListAdapter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_stat_3, container, false);

        bindViews(view);

        // Set after bindViews so loadData runs only once the list is wired; if the page was
        // already showing, it loads here.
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
    public void onShowPage() {
        super.onShowPage();

        if (mCreated) {
            loadData();
        }
    }

    /**
     * Reads the list from the activity again on each call; the fragment keeps no copy of its own.
     */
    public void loadData() {
        adapter.setItems(activity.getDetailList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cleared so onShowPage skips loading while no view exists.
        mCreated = false;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private void bindViews(View v) {
        listView = v.findViewById(android.R.id.list);

        TextView tv = v.findViewById(R.id.tv_empty_view);
        listView.setEmptyView(tv);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item means no record at that position, and the click is ignored.
        RechargeRecord profit = adapter.getProfitItem(position);
        if (profit == null) {
            return;
        }

        // Only guid and card number are set, so the detail screen receives a VipInfo holding just
        // these two fields.
        VipInfo vipInfo = new VipInfo();
        vipInfo.guid = profit.vipGuid;
        vipInfo.card_num = profit.cardNum;

        Parcel parcel = Parcel.obtain();
        vipInfo.writeToParcel(parcel);
        parcel.setDataPosition(0);

        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        // The target fragment is named by class name, and the VipInfo bytes go in "extra_data" to
        // be unmarshalled on the other side.
        intent.putExtra("extra_fragment_class_name", CustomerDetailFragment.class.getName());
        intent.putExtra("extra_data", parcel.marshall());

        activity.startActivity(intent);
        // Slide-in from the right, applied right after startActivity.
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
