/*
 * Hosts the app's five-page main screen: a ViewPager whose adapter serves fragments from the tabs
 * list, and tab buttons tagged with their index. A click only moves the pager, and the page-change
 * listener then calls selectTab to show one page and hide the previous one. onCreate registers
 * with EventBus, binds the update helper's download service and builds the tabs. It then starts
 * push, analytics and update setup and a background fetch of the default plate prefix; onDestroy
 * unbinds and unregisters. A sticky ad event shows the ad dialog at once if the window has focus,
 * or sets a flag that onWindowFocusChanged consumes later.
 */
package com.draveto.auto.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.R;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.InitApp;
import app.ad.AdInfoModel;
import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.fragment.BaseFragment;
import app.fragment.SettingsFragment;
import app.prefs.PreferenceHelper;
import app.purchase.ui.ReportMenuFragment;
import app.purchase.ui.StorageMenuFragment;
import push.JPushHandler;
import app.ui.ActivityCardFragment;
import com.draveto.auto.business.data.thread.PlatePrefixThread;
import com.draveto.auto.business.data.thread.UpdateJpushRidThread;
import com.draveto.auto.business.ui.fragment.BusinessHomeFragment;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.AppLog;
import com.draveto.auto.util.AppUpdateHelper;
import com.draveto.auto.util.PhoneDataSyncHelper;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.SignatureChecker;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.ViewStatusHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private Context context;

    /**
     * Indexed by page position; PageAdapter reads its size and entries directly, so the pager sees
     * only what has been added here.
     */
    private ArrayList<TabItem> tabs = new ArrayList<>();
    /**
     * Starts at -1 so the first selectTab(0) is not skipped as a repeat; after that it holds the
     * index of the shown page.
     */
    private int currentTab = -1;

    private ViewPager pager;
    private View adView;
    private View bottomBar;

    //task fetching the default plate number prefix
    private PlatePrefixThread plateNumTask;
    /**
     * Non-null while a rid upload runs; the result callback clears it, which lets a later call
     * start a new upload.
     */
    private UpdateJpushRidThread jpushTask;

    private AppUpdateHelper statusHelper;

    /**
     * Mirrors the last onWindowFocusChanged value; getAdInfo uses it to choose between showing the
     * ad dialog now and deferring it through pendingShowAdDialog.
     */
    private boolean windowFocused;
    private boolean pendingShowAdDialog;
    private ViewStatusHelper animHelper;

    /**
     * Created with the activity; updateJPushRid posts its 2-second retries through it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        // Paired with removeEntry in onDestroy, both keyed by the class's simple name.
        ProcessExitManager.getInstance(context).addEntry(TAG);
        // A failed check only shows a toast; setup continues either way.
        if (!SignatureChecker.verify(context)) {
            Utils.showToast("签名不正确");
        }
        setContentView(R.layout.activity_main);

        // A sticky ActivityEvent already posted is delivered during this call; the window has no
        // focus yet, so getAdInfo only sets pendingShowAdDialog.
        EventBus.getDefault().register(this);

        // Must exist before initData, which calls checkUpdate on it; the service bound here is
        // unbound in onDestroy.
        statusHelper = new AppUpdateHelper(this, true);
        statusHelper.bindDownloadService();
        initView();
        initData();
        fetchDefaultPlateNum();
        new PhoneDataSyncHelper(this, true).checkPhoneData();

        // Created before refreshBottomReadPoint, which needs it together with the bottomBar view
        // found in initView; showAdView in onResume also relies on it.
        animHelper = new ViewStatusHelper(this);
        refreshBottomReadPoint();
    }

    /**
     * Runs at most one prefix fetch at a time: while plateNumTask is non-null, further calls
     * return at once.
     */
    private void fetchDefaultPlateNum() {
        if (plateNumTask != null) {
            return;
        }
        plateNumTask = new PlatePrefixThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult result, Object... args) {
                // The prefix arrives as the first callback argument; a null or empty value leaves
                // the stored preference unchanged.
                final String plateNum = (String) args[0];
                // Cleared before the save is posted, so a new fetch may start.
                plateNumTask = null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(plateNum)) {
                            PreferenceHelper.putString(context,
                                    "default_plate_num_pre", plateNum);
                        }
                    }
                });
            }
        });
        plateNumTask.start();
    }

    /**
     * Polls every 2 seconds until the push SDK reports a non-empty registration ID, then uploads
     * it; while an upload runs, later calls return without starting another.
     */
    private void updateJPushRid() {
        String rid = JPushInterface.getRegistrationID(context);
        AppLog.debugWithTag("jpush", "doUpdateJPushRid:" + rid);
        if (TextUtils.isEmpty(rid)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateJPushRid();
                }
            }, 2000L);
            return;
        }
        if (jpushTask != null) {
            return;
        }
        jpushTask = new UpdateJpushRidThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult result, Object... args) {
                jpushTask = null;
            }
        }, rid);
        jpushTask.start();
    }

    /**
     * Runs on the HttpManager executor: the stored device-id state is reset before JPush is
     * initialized, and initialization comes before the notification builder and the rid lookup.
     */
    private void initJPush() {
        HttpManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                //首先判断是否修改过 jpushIdNotEqualKey
                resetPushDeviceId();

                JPushInterface.setDebugMode(false);
                // 初始化 JPush
                JPushInterface.init(getApplicationContext());
                CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(MainActivity.this,
                        R.layout.item_custom_push_notification_builder, R.id.icon, R.id.title, R.id.text);
                builder.statusBarDrawable = R.drawable.ic_launcher;
                builder.layoutIconDrawable = R.drawable.ic_launcher;
                JPushInterface.setDefaultPushNotificationBuilder(builder);
                updateJPushRid();
            }
        });
    }

    /**
     * Any exception is swallowed, so a failure skips every later step; an error from
     * InitApp.initialize means push, analytics and the update check never run.
     */
    private void initData() {
        try {
            InitApp.initialize();
            initJPush();

            // 友盟appkey初始化
            UMConfigure.init(this, getString(R.string.umeng_appkey), getString(R.string.umeng_appkey), 1, null);
            // With manual page collection, only the onResume/onPause calls below report this
            // activity's sessions.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

            statusHelper.checkUpdate();
        } catch (Exception ex) {
        }
    }

    /**
     * Each TabItem pairs a fragment with its button, and the button's tag equals its list slot and
     * pager position; tabClickListener turns that tag back into a page.
     */
    private void initView() {
        pager = (ViewPager) findViewById(R.id.pager);
        PagerAdapter adapter = new PageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChangeListener);

        TabItem item;

        // 首页
        item = new TabItem();
        item.page = findPage(pager, 0, new BusinessHomeFragment());
        item.tab = findViewById(R.id.tab_btn_online);
        item.tab.setOnClickListener(tabClickListener);
        item.tab.setTag(0);
        tabs.add(0, item);

        // 库存
        item = new TabItem();
        item.page = findPage(pager, 1, new StorageMenuFragment());
        item.tab = findViewById(R.id.tab_btn_local);
        item.tab.setOnClickListener(tabClickListener);
        item.tab.setTag(1);
        tabs.add(1, item);

        // 统计
        item = new TabItem();
        item.page = findPage(pager, 2, new ReportMenuFragment());
        item.tab = findViewById(R.id.tab_btn_statistics);
        item.tab.setOnClickListener(tabClickListener);
        item.tab.setTag(2);
        tabs.add(2, item);

        // 活动卡
        item = new TabItem();
        item.page = findPage(pager, 3, new ActivityCardFragment());
        item.tab = findViewById(R.id.tab_btn_remind);
        item.tab.setOnClickListener(tabClickListener);
        item.tab.setTag(3);
        tabs.add(3, item);

        // 更多
        item = new TabItem();
        item.page = findPage(pager, 4, new SettingsFragment());
        item.tab = findViewById(R.id.tab_btn_more);
        item.tab.setOnClickListener(tabClickListener);
        item.tab.setTag(4);
        tabs.add(4, item);

        // The pager already starts at 0, so this reports no page change; selectTab(0) is therefore
        // called directly to mark the first tab and show its page.
        pager.setCurrentItem(0);
        selectTab(0);
        // The adapter was set while tabs was empty and getCount returned 0; this makes the pager
        // pick up the count of 5.
        adapter.notifyDataSetChanged();

        // bottomBar holds the update red-point view and adView the remind red-point view; both
        // feed animHelper.
        bottomBar = findViewById(R.id.update_red_point);
        adView = findViewById(R.id.remind_red_point);
    }

    public View getAdView() {
        return adView;
    }

    public View getBottomBar() {
        return bottomBar;
    }

    /**
     * Selecting the current tab does nothing. Selecting 2 while 0 is shown calls onShowPage on
     * page 2 and selects its button, calls onHidePage on page 0, and deselects every other button
     * without a hide call.
     */
    private void selectTab(int pos) {
        if (currentTab == pos) {
            return;
        }

        for (int i = 0; i < tabs.size(); i++) {
            TabItem item = tabs.get(i);
            if (i == pos) {
                item.page.onShowPage();
                item.tab.setSelected(true);
            } else {
                if (i == currentTab) {
                    item.page.onHidePage();
                }
                item.tab.setSelected(false);
            }
        }
        currentTab = pos;
    }

    /**
     * Called on every onResume; the refresh is skipped while the view is already visible.
     */
    public void showAdView() {
        if (adView.getVisibility() == View.VISIBLE) {
            return;
        }
        animHelper.refreshStats(adView);
    }

    public void refreshBottomReadPoint() {
        animHelper.refreshReadPoint(bottomBar);
    }

    /**
     * Sticky, so an event posted before registration still arrives; only value 1 opens the dialog
     * and is then removed, while events with other values stay sticky.
     */
    @Subscribe(sticky = true)
    public void getAdInfo(AdInfoModel.ActivityEvent event) {
        AppLog.debugWithTag("GetAdInfoModel",
                "ad businessFragment getAdInfo Event:" +
                        (event != null && event.getActivityInfo() != null ?
                                event.getActivityInfo().toString() : ""));
        if (event.getValue() == 1) {
            if (windowFocused) {
                AdInfoModel.getInstance().showAdDialog(this);
            } else {
                pendingShowAdDialog = true;
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Forwards the result to the shown page first; any failure in the lookup or in the
            // fragment is ignored, and super still runs.
            TabItem item = tabs.get(currentTab);
            item.page.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is handed entirely to ActivityStack; super is not called, so the default finish
        // does not happen here.
        ActivityStack.getInstance().handleBack();
    }

    @Override
    protected void onDestroy() {
        statusHelper.unbindDownloadService();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Runs after super.onDestroy and balances the addEntry in onCreate.
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a non-empty notification JSON in this extra goes to JPushHandler; other intents
        // pass straight to super.
        String msgJson = intent.getStringExtra("ANDROOID_O_NOTI");
        if (!TextUtils.isEmpty(msgJson)) {
            new JPushHandler().handleNotification(this, msgJson);
        }
        super.onNewIntent(intent);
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
        showAdView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Shows the current page again when the activity becomes visible, pairing with
            // onHidePage in onStop; failures are ignored.
            TabItem item = tabs.get(currentTab);
            item.page.onShowPage();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            TabItem item = tabs.get(currentTab);
            item.page.onHidePage();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A dialog deferred by getAdInfo is shown on the next focus gain, and clearing the flag
        // makes it show only once.
        windowFocused = hasFocus;
        if (hasFocus && pendingShowAdDialog) {
            AdInfoModel.getInstance().showAdDialog(this);
            pendingShowAdDialog = false;
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            // The tag is the index set in initView; this only moves the pager, and selectTab runs
            // from the page-change listener.
            Integer pos = (Integer) v.getTag();
            if (pos != null) {
                pager.setCurrentItem(pos);
            }
        }
    };

    private ViewPager.SimpleOnPageChangeListener pageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    selectTab(position);
                }
            };

    /**
     * Pages come straight from the tabs list, so the fragments built in initView are the ones
     * shown; getCount is 0 until initView fills the list.
     */
    public class PageAdapter extends FragmentPagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabItem item = tabs.get(position);
            return item.page;
        }
    }

    /**
     * Pairs a page fragment with its bottom-bar button at the same index.
     */
    private static class TabItem {
        BaseFragment page;
        View tab;
    }

    /**
     * Runs only while the jpushIdNotEqualKey preference is false, its default. It then deletes the
     * .push_deviceid file under external storage if present and writes an empty string to the
     * system setting; any exception is logged and ignored.
     */
    private void resetPushDeviceId() {
        try {
            boolean jpushIdNotEqual = PreferenceHelper.getBoolean2(this,
                    PreferenceHelper.jpushIdNotEqualKey, false);
            if (jpushIdNotEqual) {
                return;
            }
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/data/.push_deviceid";
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            Settings.System.putString(getContentResolver(), "devcie_id_generated", "");
        } catch (Exception ex) {
            Log.d("setJpushIdNotEqual", ex.toString());
        }
    }
}
