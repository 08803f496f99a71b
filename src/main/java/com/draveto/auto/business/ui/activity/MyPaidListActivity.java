/*
 * Shows two lists for one card number, services from MyServiceLoader and entities from
 * MyEntityLoader, and returns the tapped row to the caller as marshalled Parcel bytes. Both
 * loaders report to one PaidListHandler. The service loader is registered with what 1 and the
 * entity loader with what 2, and handleMessage routes each message to the matching list. The two
 * loaders share one refresh button, which resets both. initData must run before initView, because
 * initView binds the adapters and refreshes from the loaders. onItemClick uses the tapped list's
 * view id to pick which adapter to read and which result extra key to use.
 */
package com.draveto.auto.business.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;

import app.order2.MyEntityLoader;
import app.order2.MyServiceLoader;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.MyEntity;
import com.draveto.auto.business.data.model.MyService;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyPaidListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String logTag = MyPaidListActivity.class.getSimpleName();
    private Context context;
    private MyServiceLoader serviceLoader;
    private MyServiceAdapter serviceAdapter;
    private MyEntityLoader entityLoader;
    private MyEntityAdapter entityAdapter;

    private ActionBar actionBar;
    private ImageButton actionButton;

    private AtMostListView serviceList;
    private AtMostListView entityList;

    private String cardNumber;

    /**
     * It is created on the main thread, so all loader messages are handled there. The what value
     * identifies the loader, and arg1 carries its state.
     */
    class PaidListHandler extends Handler {
        // arg1 carries the loader's task state
        private void handleServiceMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    if (actionButton != null) {
                        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.loading);
                        actionButton.startAnimation(rotateAnim);
                    }
                    break;
                case 2:
                case 3:
                    refreshServiceList();
                    break;
                // The two loaders share one refresh button. A state 4 from either loader stops the
                // spin, even while the other may still be loading.
                case 4:
                    if (actionButton != null) {
                        actionButton.clearAnimation();
                    }
                    refreshServiceList();

                    Object data = msg.obj;
                    if (data instanceof TaskResult) {
                        TaskResult resp = (TaskResult) data;
                        if (resp.statusCode != 200) {
                            resp.handleStatusCode(MyPaidListActivity.this);
                        }
                    }
                    break;
            }
        }

        private void handleEntityMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    if (actionButton != null) {
                        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.loading);
                        actionButton.startAnimation(rotateAnim);
                    }
                    break;
                case 2:
                case 3:
                    refreshEntityList();
                    break;
                case 4:
                    if (actionButton != null) {
                        actionButton.clearAnimation();
                    }
                    // Only the entity list is redrawn here. The service list is refreshed only by
                    // service-loader messages.
                    refreshEntityList();

                    Object data = msg.obj;
                    if (data instanceof TaskResult) {
                        TaskResult resp = (TaskResult) data;
                        if (resp.statusCode != 200) {
                            resp.handleStatusCode(MyPaidListActivity.this);
                        }
                    }
                    break;
            }
        }

        /**
         * Unknown what values are ignored. The codes here must match the ones passed to
         * addListener in initData.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleServiceMessage(msg);
                    break;
                case 2:
                    handleEntityMessage(msg);
                    break;
            }
        }
    }

    final PaidListHandler handler = new PaidListHandler();

    /**
     * Both loaders get the same keyword. A null cardNumber from the intent is passed through as
     * is.
     */
    private void initData() {
        serviceLoader = new MyServiceLoader(context);
        serviceLoader.addListener(handler, 1);
        serviceLoader.setKeyword(cardNumber);
        serviceAdapter = new MyServiceAdapter(context);

        entityLoader = new MyEntityLoader(context);
        entityLoader.addListener(handler, 2);
        entityLoader.setKeyword(cardNumber);

        entityAdapter = new MyEntityAdapter(context);
    }

    private void initView() {
        actionBar = findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        // One tap restarts both loaders. Each then reports back through the handler under its own
        // what code.
        actionButton = actionBar.addImageButton(R.drawable.zjsh_action_bar_refresh,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serviceLoader.reset();
                        entityLoader.reset();
                    }
                });

        serviceList = findViewById(R.id.list_service);
        View tvEmpty = findViewById(R.id.tv_empty_service);
        serviceList.setEmptyView(tvEmpty);
        // Both lists send taps to this activity, and onItemClick tells them apart by view id.
        serviceList.setOnItemClickListener(this);
        serviceList.setAdapter(serviceAdapter);

        entityList = findViewById(R.id.list_entity);
        View tvEmpty1 = findViewById(R.id.tv_empty_entity);
        entityList.setEmptyView(tvEmpty1);
        entityList.setOnItemClickListener(this);
        entityList.setAdapter(entityAdapter);

        // Fills each list once from what its loader already holds, before any message arrives.
        refreshServiceList();
        refreshEntityList();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(logTag);

        setContentView(R.layout.zjsh_activity_my_paid_list);

        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }

        cardNumber = intent.getStringExtra("extra_card_number");

        initData();
        initView();
    }

    public void refreshServiceList() {
        ArrayList<MyService> serviceList = serviceLoader.getItems();
        serviceAdapter.setServices(serviceList);
        serviceAdapter.notifyDataSetChanged();
    }

    /**
     * The local name serviceList shadows the field of the same name. Inside this method it holds
     * entities, not the service list view.
     */
    public void refreshEntityList() {
        ArrayList<MyEntity> serviceList = entityLoader.getItems();
        entityAdapter.setEntities(serviceList);
        entityAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The null check covers onCreate finishing before initData ran. Removing the listener
        // before cancel keeps the service loader from posting to this activity after destroy.
        if (null != serviceLoader) {
            serviceLoader.removeListener(handler);
            serviceLoader.cancel();
        }
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(logTag);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A null parent leaves no way to tell which list was tapped, so the click is ignored.
        if (parent == null) {
            return;
        }

        // The switch matches the parent's view id against the two list ids from initView. A tap
        // from any other view falls through and sets no result.
        switch (parent.getId()) {
            case R.id.list_service: {
                MyService item = serviceAdapter.getService(position);
                if (item == null) {
                    return;
                }

                // The first purchased service is flattened under extra_service_data. Unlike the
                // entity branch, no pay type guid is sent.
                Parcel dest = Parcel.obtain();
                item.purchasedServices.get(0).writeToParcel(dest);
                dest.setDataPosition(0);
                Intent data = new Intent();
                data.putExtra("extra_service_data", dest.marshall());
                data.putExtra("extra_card_number", cardNumber);

                setResult(Activity.RESULT_OK, data);

                finish();
                overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            }

            case R.id.list_entity: {
                MyEntity item = entityAdapter.getEntity(position);
                if (item == null) {
                    return;
                }

                // The entity branch uses the extra_entity_data key, so the caller can tell which
                // list the result came from by the key that is present.
                Parcel dest = Parcel.obtain();
                item.purchasedEntities.get(0).writeToParcel(dest);
                dest.setDataPosition(0);
                Intent data = new Intent();
                data.putExtra("extra_entity_data", dest.marshall());
                data.putExtra("extra_card_number", cardNumber);

                setResult(Activity.RESULT_OK, data);

                finish();
                overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        // Paired with MobclickAgent.onResume so Umeng analytics can track this screen's visible
        // time.
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
