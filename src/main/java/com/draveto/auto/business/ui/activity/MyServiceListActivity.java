/*
 * Lists the purchased services that MyServiceLoader returns for a card number, and hands the
 * chosen one back to the caller as marshalled Parcel bytes. onCreate reads the card number and pay
 * type guid from the intent, and initData builds the loader and adapter before initView binds them
 * to the ListView. ServiceListHandler receives the loader's messages under what 1, spins or stops
 * the refresh button, and copies the loader's items into the adapter. A VIP result under request
 * code 9 replaces the keyword and resets the loader, so the list reloads for the new card.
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
import android.widget.ListView;
import android.widget.TextView;

import app.order2.MyServiceLoader;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.MyService;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyServiceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String logTag = MyServiceListActivity.class.getSimpleName();
    private Context context;
    private MyServiceLoader serviceLoader;
    private MyServiceAdapter serviceAdapter;
    private ActionBar actionBar;
    private ImageButton actionButton;
    private ListView listView;

    /**
     * Defaults to -1 when the intent lacks it, and is returned unchanged with the picked service.
     */
    private long payTypeGuid;
    private String cardNumber;

    /**
     * Built as a field on the main thread, so every message is handled on the UI thread. Only what
     * == 1 reaches handleTaskMessage, matching the code passed to addListener.
     */
    class ServiceListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleTaskMessage(msg);
                    break;
            }
        }

        // arg1 carries the loader's task state
        private void handleTaskMessage(Message msg) {
            switch (msg.arg1) {
                case 2:
                case 3:
                    refreshList();
                    break;
                case 1:
                    if (actionButton != null) {
                        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.loading);
                        actionButton.startAnimation(rotateAnim);
                    }
                    break;
                // State 4 stops the spin and redraws. A TaskResult whose statusCode is not 200
                // then handles the status using this activity.
                case 4:
                    if (actionButton != null) {
                        actionButton.clearAnimation();
                    }
                    refreshList();

                    Object data = msg.obj;
                    if (data instanceof TaskResult) {
                        TaskResult resp = (TaskResult) data;
                        if (resp.statusCode != 200) {
                            resp.handleStatusCode(MyServiceListActivity.this);
                        }
                    }
                    break;
            }
        }
    }

    final ServiceListHandler handler = new ServiceListHandler();

    private void initData() {
        serviceLoader = new MyServiceLoader(context);
        serviceLoader.addListener(handler, 1);

        // The keyword filters what the loader fetches, and it may be null if the intent had no
        // card number.
        serviceLoader.setKeyword(cardNumber);

        serviceAdapter = new MyServiceAdapter(context);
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
        actionButton = actionBar.addImageButton(R.drawable.zjsh_action_bar_refresh,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap only resets the loader. The redraw and the spin come from the
                        // handler's messages.
                        serviceLoader.reset();
                    }
                });

        listView = findViewById(android.R.id.list);
        TextView tvEmpty = findViewById(R.id.tv_empty);
        listView.setEmptyView(tvEmpty);
        listView.setOnItemClickListener(this);
        listView.setAdapter(serviceAdapter);

        // The initial fill shows whatever the loader holds before its first message.
        refreshList();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(logTag);

        setContentView(R.layout.zjsh_activity_my_service_list);

        Intent intent = getIntent();
        // Returning here skips initData, so serviceLoader stays null and onDestroy must check for
        // that.
        if (null == intent) {
            finish();
            return;
        }

        payTypeGuid = intent.getLongExtra("extra_paytype_guid", -1);
        cardNumber = intent.getStringExtra("extra_card_number");

        initData();
        initView();
    }

    /**
     * Copies the loader's current items into the adapter and notifies it, on every relevant state
     * and once at setup.
     */
    public void refreshList() {
        ArrayList<MyService> serviceList = serviceLoader.getItems();
        serviceAdapter.setServices(serviceList);
        serviceAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        if (null != serviceLoader) {
            serviceLoader.removeListener(handler);
            serviceLoader.cancel();
        }
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(logTag);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A null service at the tapped position returns without a result and leaves the screen
        // open.
        MyService item = serviceAdapter.getService(position);
        if (item == null) {
            return;
        }

        // Only purchasedServices.get(0) is written. Its bytes go out under the same
        // extra_product_data key the entity list uses, so the caller reads either picker the same
        // way.
        Parcel dest = Parcel.obtain();
        item.purchasedServices.get(0).writeToParcel(dest);
        dest.setDataPosition(0);
        Intent data = new Intent();
        data.putExtra("extra_product_data", dest.marshall());
        data.putExtra("extra_card_number", cardNumber);
        data.putExtra("extra_paytype_guid", payTypeGuid);

        setResult(Activity.RESULT_OK, data);

        finish();
        overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                // The bytes are rebuilt into VipInfo by unmarshall, a rewind to 0 and
                // readFromParcel. Its card_num becomes the new keyword before reset reloads.
                byte[] dataBuffer = data.getByteArrayExtra("extra_vip_info");
                Parcel vipInfoParcel = Parcel.obtain();
                vipInfoParcel.unmarshall(dataBuffer, 0, dataBuffer.length);
                vipInfoParcel.setDataPosition(0);
                VipInfo vipInfo = new VipInfo();
                vipInfo.readFromParcel(vipInfoParcel);
                cardNumber = vipInfo.card_num;
                serviceLoader.setKeyword(cardNumber);
                serviceLoader.reset();
            }
        }
    }
}
