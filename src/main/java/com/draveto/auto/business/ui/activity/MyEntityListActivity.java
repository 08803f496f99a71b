/*
 * Shows the purchased entities that MyEntityLoader returns for a card number, and hands the chosen
 * one back to the caller as marshalled Parcel bytes. onCreate reads the card number and pay type
 * guid from the intent. initData then builds the loader and adapter before initView binds them,
 * because refreshList reads both. EntityListHandler turns the loader's progress messages into a
 * spinning or still refresh button and list redraws. A VIP result under request code 9 swaps the
 * keyword and reloads, and tapping a row returns RESULT_OK and finishes.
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

import app.order2.MyEntityLoader;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.MyEntity;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyEntityListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The same key is added to ProcessExitManager in onCreate and removed in onDestroy, so both
     * calls must keep using this string.
     */
    private static final String logTag = MyEntityListActivity.class.getSimpleName();
    private Context context;
    private MyEntityLoader entityLoader;
    private MyEntityAdapter entityAdapter;
    private ActionBar actionBar;
    private ImageButton actionButton;
    private ListView listView;

    /**
     * Read from the intent, with -1 when the extra is absent, and echoed back unchanged in the
     * selection result.
     */
    private long payTypeGuid;
    private String cardNumber;

    /**
     * It is built as a field on the main thread with no explicit Looper, so it binds to that
     * thread and every message runs where the adapter and views may be touched. Only what == 1,
     * the code given to addListener, is acted on.
     */
    class EntityListHandler extends Handler {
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
                // State 4 stops the spin and redraws the list. If obj is a TaskResult with a
                // statusCode other than 200, that result handles the status against this activity.
                case 4:
                    if (actionButton != null) {
                        actionButton.clearAnimation();
                    }
                    refreshList();

                    Object data = msg.obj;
                    if (data instanceof TaskResult) {
                        TaskResult resp = (TaskResult) data;
                        if (resp.statusCode != 200) {
                            resp.handleStatusCode(MyEntityListActivity.this);
                        }
                    }
                    break;
            }
        }
    }

    final EntityListHandler handler = new EntityListHandler();

    /**
     * cardNumber becomes the loader's keyword and may be null when the intent lacked that extra.
     */
    private void initData() {
        entityLoader = new MyEntityLoader(context);
        entityLoader.addListener(handler, 1);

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
        // Refresh only resets the loader. The list redraws later, when the handler receives the
        // loader's state messages.
        actionButton = actionBar.addImageButton(R.drawable.zjsh_action_bar_refresh,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        entityLoader.reset();
                    }
                });

        listView = findViewById(android.R.id.list);
        TextView tvEmpty = findViewById(R.id.tv_empty);
        listView.setEmptyView(tvEmpty);
        listView.setOnItemClickListener(this);
        listView.setAdapter(entityAdapter);

        refreshList();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(logTag);

        setContentView(R.layout.zjsh_activity_my_entity_list);

        Intent intent = getIntent();
        // Finishing here leaves entityLoader null, which is why onDestroy checks it.
        if (null == intent) {
            finish();
            return;
        }

        payTypeGuid = intent.getLongExtra("extra_paytype_guid", -1);
        cardNumber = intent.getStringExtra("extra_card_number");

        initData();
        initView();
    }

    public void refreshList() {
        ArrayList<MyEntity> serviceList = entityLoader.getItems();
        entityAdapter.setEntities(serviceList);
        entityAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener before cancel stops messages from reaching this destroyed
        // activity.
        if (null != entityLoader) {
            entityLoader.removeListener(handler);
            entityLoader.cancel();
        }
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(logTag);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A null entity at the position ends the click with no result set and the screen left
        // open.
        MyEntity item = entityAdapter.getEntity(position);
        if (item == null) {
            return;
        }

        // Only the first element of purchasedEntities is flattened and sent as a byte[] extra. A
        // receiver rebuilds it with unmarshall, a rewind to 0 and the matching read, the same
        // steps onActivityResult uses.
        Parcel dest = Parcel.obtain();
        item.purchasedEntities.get(0).writeToParcel(dest);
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
                // After unmarshall the position is rewound to 0 so readFromParcel starts at the
                // first field. card_num then replaces the keyword, and reset reloads the list
                // through the handler.
                byte[] dataBuffer = data.getByteArrayExtra("extra_vip_info");
                Parcel vipInfoParcel = Parcel.obtain();
                vipInfoParcel.unmarshall(dataBuffer, 0, dataBuffer.length);
                vipInfoParcel.setDataPosition(0);
                VipInfo vipInfo = new VipInfo();
                vipInfo.readFromParcel(vipInfoParcel);
                cardNumber = vipInfo.card_num;
                entityLoader.setKeyword(cardNumber);
                entityLoader.reset();
            }
        }
    }
}
