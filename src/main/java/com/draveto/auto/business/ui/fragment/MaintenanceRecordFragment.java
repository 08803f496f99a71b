/*
 * Lists the maintenance records for a plate as one page of a ScrollChildViewPager, fed by a
 * MechanicInfoLoader. The loader is built in onAttach with the plate as its keyword, and it
 * reports progress as RecordHandler messages whose arg1 state decides whether the adapter is
 * refilled from the loader's items. The page refreshes once after its view is created and shown.
 * Tapping a row that has a linked order opens that order's details. setPlateNum and setViewPager
 * must be called before the fragment attaches, because onAttach reads the plate and onCreateView
 * reads the pager.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.MechanicInfo;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.business.ui.activity.MechanicInfoAdapter;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ScrollChildViewPager;
import com.draveto.auto.util.Utils;
import app.fragment.BaseFragment;
import app.order2.MechanicInfoLoader;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class MaintenanceRecordFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView emptyView;
    private MechanicInfoAdapter adapter;
    private ScrollChildViewPager viewPager;

    private Context context;
    private Activity activity;

    /**
     * Empty by default; it is copied into the loader keyword only in onAttach, so a later
     * setPlateNum has no effect on the loader.
     */
    private String plateNum = "";

    private MechanicInfoLoader dataLoader;

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment, and all loader messages are handled there.
     */
    final RecordHandler recordHandler = new RecordHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_maintenance, container, false);

        initViews(v);
        // When a pager has been set, the inflated view is also registered with it as a page.
        if (viewPager != null) {
            viewPager.addPageView(v, 1);
        }

        mCreated = true;

        if (mShowing) {
            onShowPage();
        }
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        this.context = activity.getApplicationContext();

        dataLoader = new MechanicInfoLoader(context);
        // The loader sends messages with what 1, which is the only value RecordHandler acts on.
        dataLoader.addListener(recordHandler, 1);

        dataLoader.setKeyword(plateNum);

        // The adapter is created here, before onCreateView, because initViews attaches it to the
        // list.
        adapter = new MechanicInfoAdapter(this.context);
        // Marking the page as showing makes onCreateView call onShowPage at once, which starts the
        // first load.
        mShowing = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        v.getId();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // mCreated is cleared after the refresh, so later show calls do not reload; the next
        // reload needs a recreated view.
        if (mCreated) {
            refreshData();
            mCreated = false;
        }
    }

    public void releaseLoader() {
        if (dataLoader != null) {
            // The listener is removed before cancel, so the handler receives no further status
            // messages.
            dataLoader.removeListener(recordHandler);
            dataLoader.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        releaseLoader();
        super.onDestroy();
    }


    private void initViews(View v) {
        listView = (ListView) v.findViewById(android.R.id.list);
        emptyView = (TextView) v.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row data comes from the adapter, which holds the loader's items.
        MechanicInfo mechanicInfo = (MechanicInfo) adapter.getMechanic(position);
        if (mechanicInfo == null) {
            return;
        }

        // A guid of zero or less means no linked order, so only a toast is shown.
        if (mechanicInfo.collect_order_guid <= 0) {
            Utils.showToast("该条保养记录,无关联订单");
            return;
        }

        Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_guid", mechanicInfo.collect_order_guid);
        intent.putExtra("extra_is_recorded", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_alpha_anim);
    }

    class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleStatus(msg);
                    break;
                default:
                    break;
            }
        }

        // arg1 carries the loader state: 1 loading, 2 and 3 data available, 4 failed
        private void handleStatus(Message msg) {
            switch (msg.arg1) {
                case 1:
                    if (emptyView != null) {
                        emptyView.setText("正在加载中...");
                    }
                    break;
                case 2:
                case 3:
                    // States 2 and 3 pull the loader's current items into the list.
                    updateList();
                    break;
                case 4:
                    if (emptyView != null) {
                        emptyView.setText("无记录");
                    }
                    // A failure still refreshes the list with whatever items the loader holds, and
                    // the status code is handled only when the message carries a non-200
                    // TaskResult.
                    updateList();

                    if (msg.obj instanceof TaskResult) {
                        TaskResult result = (TaskResult) msg.obj;
                        if (result.statusCode != 200) {
                            result.handleStatusCode(activity);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Resets the loader and shows its current items at once; new rows arrive later through status
     * messages. Before the pager attaches the page there is no loader yet; the page loads when it is created.
     */
    public void refreshData(){
        // onAttach creates the loader, so this only returns early before the fragment attaches.
        if (dataLoader == null) {
            return;
        }
        dataLoader.reset();
        updateList();
    }

    public void updateList() {
        // This assumes the loader exists; it is only called after refreshData's check or from
        // loader messages.
        ArrayList<MechanicInfo> MechanicInfos = dataLoader.getItems();
        adapter.setMechanics(MechanicInfos);
        adapter.notifyDataSetChanged();
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public void setViewPager(ScrollChildViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Orders records newest first by timestamp and breaks ties with a locale-aware comparison of
     * remark. For example, timestamps 200 and 100 compare to -1, so 200 sorts first.
     */
    private final Comparator comparator = new Comparator<MechanicInfo>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(MechanicInfo lhs, MechanicInfo rhs) {
            return compareMechanics(lhs, rhs);
        }

        public int compareMechanics(MechanicInfo lhs, MechanicInfo rhs) {
            long lhs_time_stamp = lhs.timestamp;
            long rhs_time_stamp = rhs.timestamp;
            if (lhs_time_stamp < rhs_time_stamp) {
                return 1;
            } else if (lhs_time_stamp > rhs_time_stamp) {
                return -1;
            }
            return collator.compare(lhs.remark, rhs.remark);
        }
    };


}
