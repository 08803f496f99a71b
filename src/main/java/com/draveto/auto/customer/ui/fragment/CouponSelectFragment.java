/*
 * Shows the coupons fetched by QueryCouponListTask, sorted newest send time first. When a coupon
 * is tapped, it is either opened in a detail screen or handed back to the caller, depending on the
 * action in the hosting activity's intent. onAttach reads that action and keeps the activity.
 * onCreateView builds the list and sets mCreated, and onResume or onShowPage start a load only
 * once the views exist. Each successful load refills, in place, the coupons list that the adapter
 * reads, so a notifyDataSetChanged call is enough to show it.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.Coupon;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.task.QueryCouponListTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CouponSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Used when the intent carries no "extra_action"; onItemClick acts only on
     * "action_select_coupon" and "action_normal", so with any other value a tap does nothing.
     */
    private String action = "action_normal";

    private Activity activity;
    private ListView listView;
    private TextView emptyView;

    private CouponAdapter adapter;
    /**
     * The same instance is handed to the adapter in initViews, which is why it is cleared and
     * refilled rather than reassigned.
     */
    private ArrayList coupons = new ArrayList();

    private Context context;
    /**
     * Non-null while a request is in flight; loadCoupons returns early while it is set, so
     * repeated resumes don't start overlapping loads.
     */
    private QueryCouponListTask loadTask;

    private void loadCoupons() {
        if (loadTask != null) {
            return;
        }
        // The empty view doubles as the loading indicator; the list shows it only while it holds
        // no coupons.
        emptyView.setText("加载中...");
        loadTask = new QueryCouponListTask(context, new ConfirmCallback() {
            @Override
            public void onResult(final TaskResult taskResult, final Object... results) {
                final ArrayList coupons = (ArrayList) results[0];
                // Cleared as soon as the result arrives, before the UI update, so a new load may
                // start right away.
                loadTask = null;
                // The list and the views are changed only on the UI thread, inside this Runnable.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            CouponSelectFragment.this.coupons.clear();
                            CouponSelectFragment.this.coupons.addAll(coupons);
                            // Sorts descending by send_timestamp: for times 100 and 200,
                            // compare(100, 200) returns 1, so 200 comes first; equal times return
                            // 0 and keep their order, since Collections.sort is stable.
                            Collections.sort(CouponSelectFragment.this.coupons, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return compareCoupons((Coupon) o1, (Coupon) o2);
                                }

                                public int compareCoupons(Coupon coupon1, Coupon coupon2) {
                                    long t1 = coupon1.send_timestamp;
                                    long t2 = coupon2.send_timestamp;
                                    if (t1 == t2) {
                                        return 0;
                                    }
                                    return t1 > t2 ? -1 : 1;
                                }
                            });
                            adapter.notifyDataSetChanged();
                            // Reached after a successful load, so "无" is visible only if the
                            // server returned no coupons.
                            emptyView.setText("无");
                        } else {
                            // On any non-200 status the previous list is kept unchanged.
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }

            @Override
            public void onTaskStarted() {
            }
        });
        loadTask.start();
    }

    private void initViews(View root) {

        final ActionBar actionBar = (ActionBar) root.findViewById(R.id.action_bar);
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
        // Only select mode changes the title; otherwise the layout's own title stays.
        if (action.equals("action_select_coupon")) {
            actionBar.titleView.setText("选择历史优惠券");
        }

        listView = (ListView) root.findViewById(android.R.id.list);
        emptyView = (TextView) root.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        // The activity is set in onAttach, which runs before onCreateView, unless onAttach
        // returned early on a null intent.
        adapter = new CouponAdapter(activity, coupons, R.layout.item_coupon);
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent intent = activity.getIntent();
        // With no intent, the action keeps its default and activity and context stay null.
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra("extra_action");
        if (TextUtils.isEmpty(action)) {
            this.action = "action_normal";
        } else {
            this.action = action;
        }
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_coupon_select, container, false);
        initViews(root);
        // onShowPage may already have run before the views existed (mShowing set), so the deferred
        // load is started here.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a later onShowPage does not load into views that no longer exist.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes coupons directly, which matches the rows because the adapter reads
        // the same list.
        Coupon coupon = (Coupon) coupons.get(position);
        if (coupon == null) {
            return;
        }
        // The coupon travels as raw Parcel bytes under "extra_data"; the receiver has to
        // unmarshall them and read them back in the order writeToParcel wrote them.
        Parcel parcel = Parcel.obtain();
        coupon.writeToParcel(parcel);
        parcel.setDataPosition(0);
        Intent intent;
        switch (action) {
            // Select mode returns the coupon to the caller as RESULT_OK and closes this screen.
            case "action_select_coupon":
                intent = new Intent();
                intent.putExtra("extra_data", parcel.marshall());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                break;
            // Normal mode opens CouponDetailFragment inside SmartFragmentActivity, passing the
            // fragment's class name.
            case "action_normal":
                intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", CouponDetailFragment.class.getName());
                intent.putExtra("extra_data", parcel.marshall());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks for a reload; the loadTask guard drops it if one is already running.
        onShowPage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            loadCoupons();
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
