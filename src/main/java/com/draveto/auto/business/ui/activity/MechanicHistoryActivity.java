/*
 * Shows a vehicle's owner and membership details together with its service records, for the plate
 * number passed in "extra_plate_number". Two sources feed the screen: a QueryCarThread that
 * fetches CarInfo and VipInfoBrief, and a MechanicInfoLoader that reports its progress to
 * MechanicHandler. Both lead to refreshView, which redraws the list and the header from the latest
 * carInfo, vipInfo and loader items. Each resume re-queries the car and resets the loader. An
 * EventBus event with a new plate number switches both sources to it, and tapping a record opens
 * its order details.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.order2.MechanicInfoLoader;

import com.draveto.auto.R;
import com.draveto.auto.ActivityHandler;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.data.model.CarInfo;
import com.draveto.auto.business.data.model.MechanicInfo;
import com.draveto.auto.business.data.model.VipInfoBrief;
import com.draveto.auto.business.data.thread.QueryCarThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class MechanicHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "MechanicHistoryActivity";
    /**
     * Messages with what 1 come from historyLoader; what 2 is sent when the car query returns.
     */
    final MechanicHandler handler = new MechanicHandler(this);
    private Context appContext;

    private MechanicInfoAdapter adapter;
    private String plateNumber;

    private ActionBar actionBar;
    private ImageButton editButton;
    private TextView plateNumText;
    private TextView vipCategoryText;
    private TextView ownerNameText;
    private TextView brandText;
    private TextView modelText;
    private TextView colorText;
    private TextView phoneText;
    private ListView listView;

    /**
     * Non-null while a car query is running; loadData relies on it so that at most one query runs
     * at a time.
     */
    private QueryCarThread loadTask;
    private MechanicInfoLoader historyLoader;
    /**
     * Both start as empty objects so the refreshView call in onCreate, which runs before any data
     * arrives, has something to read.
     */
    private CarInfo carInfo = new CarInfo();
    private VipInfoBrief vipInfo = new VipInfoBrief();

    private void loadData() {
        if (loadTask != null) {
            return;
        }
        // The callback expects a CarInfo at results[0] and a VipInfoBrief at results[1]. The
        // status check is posted through handler so that handleStatusCode runs on the handler's
        // thread rather than the query's.
        loadTask = new QueryCarThread(appContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult taskResult, Object... results) {
                carInfo = (CarInfo) results[0];
                vipInfo = (VipInfoBrief) results[1];
                handler.sendEmptyMessage(2);
                // loadTask is cleared only after the results are stored, which lets the next
                // loadData start a new query.
                loadTask = null;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode != HttpURLConnection.HTTP_OK) {
                            taskResult.handleStatusCode(MechanicHistoryActivity.this);
                        }
                    }
                });
            }
        }, plateNumber);
        loadTask.start();
    }

    private void initView() {
        actionBar = findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_left, R.anim.push_down_out);
            }
        });
        editButton = actionBar.addImageButton(R.drawable.ic_done_white_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果用户手动刷新
                historyLoader.reset();
            }
        });

        plateNumText = findViewById(R.id.plate_num);
        vipCategoryText = findViewById(R.id.vip_category_text);
        ownerNameText = findViewById(R.id.owner_name);
        phoneText = findViewById(R.id.phone);
        brandText = findViewById(R.id.brand);
        modelText = findViewById(R.id.model);
        colorText = findViewById(R.id.color_text);

        View viewCarOwnerText = findViewById(R.id.view_car_owner_text);
        viewCarOwnerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // carInfo is written into a Parcel, rewound to position 0 and marshalled to bytes,
                // which CarOwerActivity receives as "extra_data".
                Parcel p = Parcel.obtain();
                carInfo.writeToParcel(p);
                p.setDataPosition(0);
                Intent intent = new Intent(MechanicHistoryActivity.this, CarOwerActivity.class);
                intent.putExtra("extra_data", p.marshall());
                startActivity(intent);
                MechanicHistoryActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.push_up_in);
            }
        });

        listView = findViewById(android.R.id.list);
        TextView emptyView = findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Reads the loader's current items and the stored car and membership data. It runs from
     * onCreate and from handler messages, so it must cope with the empty starting objects.
     */
    public void refreshView() {
        ArrayList<MechanicInfo> items = historyLoader.getItems();
        adapter.setMechanics(items);
        adapter.notifyDataSetChanged();

        plateNumText.setText(carInfo.plateNumberToString(appContext));
        vipCategoryText.setText(vipInfo.vip_catetory);
        ownerNameText.setText(carInfo.owner_name);
        phoneText.setText(carInfo.getShowPhoneNum());
        brandText.setText(carInfo.brand);
        modelText.setText(carInfo.modelToString(appContext));
        Drawable d = colorText.getBackground();
        d.setColorFilter(carInfo.color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        ProcessExitManager.getInstance(appContext).addEntry(TAG);

        setContentView(R.layout.activity_vip_history);
        Intent intent = getIntent();
        // Without an intent or a plate number the screen finishes before historyLoader exists,
        // which is why onDestroy checks it for null.
        if (intent == null) {
            finish();
            return;
        }
        plateNumber = intent.getStringExtra("extra_plate_number");
        if (TextUtils.isEmpty(plateNumber)) {
            finish();
            return;
        }

        historyLoader = new MechanicInfoLoader(appContext);
        // Registers handler under what code 1, which MechanicHandler routes to handleArg.
        historyLoader.addListener(handler, 1);
        historyLoader.setKeyword(plateNumber);

        adapter = new MechanicInfoAdapter(appContext);

        // findViews
        initView();
        refreshView();

        loadData();


        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Detaching handler and cancelling the loader stop the history load together with the
        // screen.
        if (historyLoader != null) {
            historyLoader.removeListener(handler);
            historyLoader.cancel();
        }

        super.onDestroy();

        EventBus.getDefault().unregister(this);
        ProcessExitManager.getInstance(appContext).removeEntry(TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item ends the click without opening anything. Otherwise the record's
        // collect_order_guid opens CollectOrderDetailsActivity, marked as already recorded.
        MechanicInfo item = adapter.getMechanic(position);
        if (item == null) {
            return;
        }
        Intent intent = new Intent(this, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_guid", item.collect_order_guid);
        intent.putExtra("extra_is_recorded", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.push_up_in);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Subscribe
    public void onPlateNumChange(MsgEvent msgEvent) {
        switch (msgEvent.getWhat()) {
            // Event 204 carries a new plate number. Clicking the refresh button reuses its path,
            // which resets historyLoader; the loader keyword is updated and car info requeried here.
            case 204:
                String plateNumber = (String) msgEvent.getData();
                if (!TextUtils.isEmpty(plateNumber)) {
                    // Updating the field makes later loadData calls, such as the one in onResume,
                    // query the new plate.
                    this.plateNumber = plateNumber;
                    historyLoader.setKeyword(plateNumber);
                    loadData();
                    if (editButton != null) {
                        editButton.performClick();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        loadData();
        // Each resume re-queries the car unless a query is still running, and restarts the history
        // load through reset.
        historyLoader.reset();
    }

    static class MechanicHandler extends ActivityHandler<MechanicHistoryActivity> {

        public MechanicHandler(MechanicHistoryActivity activity) {
            super(activity);
        }

        /**
         * Message 1 carries a loader state in arg1; message 2 follows a finished car query and
         * only redraws.
         */
        @Override
        protected void handleTargetMessage(MechanicHistoryActivity activity, Message msg) {
            switch (msg.what) {
                case 1:
                    handleArg(activity, msg);
                    break;
                case 2:
                    activity.refreshView();
                    break;
            }
        }

        // arg1 carries the loader state: 1 started, 2/3 updated, 4 finished
        private void handleArg(MechanicHistoryActivity activity, Message msg) {
            switch (msg.arg1) {
                case 1:
                    if (activity.editButton != null) {
                        Animation animation = AnimationUtils.loadAnimation(
                                InitApp.getAppContext(), R.anim.rotate_animation);
                        activity.editButton.startAnimation(animation);
                    }
                    break;
                case 2:
                case 3:
                    activity.refreshView();
                    break;
                case 4:
                    handleFinish(activity, msg);
                    break;
            }
        }

        /**
         * Stops the rotation started in state 1 and redraws with the final items. When msg.obj is
         * a TaskResult whose status code is not HTTP 200, it passes the activity to
         * handleStatusCode.
         */
        private void handleFinish(MechanicHistoryActivity activity, Message msg) {
            if (activity.editButton != null) {
                activity.editButton.clearAnimation();
            }
            activity.refreshView();
            if (msg.obj instanceof TaskResult) {
                TaskResult result = (TaskResult) msg.obj;
                if (result.statusCode != HttpURLConnection.HTTP_OK) {
                    result.handleStatusCode(activity);
                }
            }
        }
    }
}
