/*
 * Shows one car's details, looked up by the plate number passed in the launching intent. It wires
 * up the views and two fragment tabs first, then starts a background car query. That query's
 * result fills the shared carInfo and vipInfo fields and, through the handler, triggers
 * refreshViews. refreshViews in turn starts the tag and asset requests, and the asset request
 * fills the coupon and voucher lists behind the badge. Because callbacks touch views and
 * tabHolders, initView must run before loadCarInfo, and each resume reloads the data again.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.prefs.PreferenceHelper;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.draveto.auto.R;
import com.draveto.auto.ActivityHandler;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.CarInfo;
import com.draveto.auto.business.data.model.MyEntity;
import com.draveto.auto.business.data.model.MyService;
import com.draveto.auto.business.data.model.PurchasedCoupon;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.business.data.model.VipInfoBrief;
import com.draveto.auto.business.data.thread.QueryCarThread;
import com.draveto.auto.business.data.thread.QueryVipPurchasedItemsThread;
import com.draveto.auto.business.ui.fragment.CollectOrderFragment;
import com.draveto.auto.business.ui.fragment.MaintenanceRecordFragment;
import com.draveto.auto.customer.data.model.MyVoucher;
import com.draveto.auto.customer.ui.fragment.CustomerDetailFragment;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.ScrollChildViewPager;
import com.draveto.auto.main.ui.widget.flowlayout.FlowLayoutManager;
import com.draveto.auto.model.CreateOrderInfo;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.model.TagItem;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.ui.widget.SpacingItemDecoration;
import app.dialog.CouponVoucherDialog;
import app.dialog.TaskResultDialog;
import app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the key of the entry added to ProcessExitManager in onCreate and removed in
     * onDestroy.
     */
    private static final String TAG = "CarInfoActivity";

    private Context context;
    /**
     * Starts as an empty object so views can be bound before the query returns; loadCarInfo
     * replaces it with the thread's first result.
     */
    private CarInfo carInfo = new CarInfo();
    private VipInfoBrief vipInfo = new VipInfoBrief();
    /**
     * Taken from the intent in onCreate and replaced by a non-empty plate from a 204 event; used
     * for car, purchase, order and cost-record requests.
     */
    private String plateNum;
    private CollectOrderFragment carFragment;
    private MaintenanceRecordFragment vipFragment;
    /**
     * Stays -1 until loadPurchasedItems succeeds, and that value is what bindVipCard prints before
     * then.
     */
    private int purchasedCount = -1;
    /**
     * Filled by loadCarAssets, counted by updateBadge and handed to the coupon dialog together
     * with vouchers.
     */
    private ArrayList<PurchasedCoupon> coupons = new ArrayList<>();
    private ArrayList<MyVoucher> vouchers = new ArrayList<>();

    private ImageView wechatIcon, badgeIcon;
    private TextView plateNumText, categoryText, vipCardText, ownerText, phoneText,
            brandText, modelText, colorBlock, remarkText, badgeText;
    private ScrollChildViewPager viewPager;
    private ImageButton actionButton;
    /**
     * The index in this list equals both the tab view's Integer tag and the pager position.
     */
    private ArrayList<TabHolder> tabHolders = new ArrayList<>();
    /**
     * Starts at -1 so the first selectTab call never takes its early return.
     */
    private int currentTab = -1;
    private int defaultTab;
    /**
     * Each tab view carries its index as an Integer tag, set in initView; views without a tag are
     * ignored.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }

            Integer tag = (Integer) view.getTag();
            if(tag != null)
                selectTab(tag);
        }
    };

    /**
     * Routes swipes through selectTab so the highlighted tab and the shown or hidden page follow
     * the pager.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            selectTab(position);
            viewPager.setCurrentPage(position);
        }
    };

    /**
     * Maps message code 2 to refreshViews and code 3 to bindVipCard, running both on the enclosing
     * activity.
     */
    class CarInfoHandler extends ActivityHandler {
        public CarInfoHandler(CarInfoActivity activity) {
            super(activity);
        }

        @Override
        protected void handleTargetMessage(Object obj, Message msg) {
            CarInfoActivity activity = (CarInfoActivity) obj;
            handleMessageInternal(activity, msg);
        }

        public void handleMessageInternal(CarInfoActivity activity, Message msg) {
            switch (msg.what) {
                case 2:
                    CarInfoActivity.this.refreshViews();
                    break;
                case 3:
                    CarInfoActivity.this.bindVipCard(vipInfo);
                    break;

            }
        }
    }

    /**
     * Pairs each pager fragment with the tab view that selects it.
     */
    private static class TabHolder {
        BaseFragment page;
        RelativeLayout tabView;
    }

    final CarInfoHandler handler = new CarInfoHandler(this);
    private RecyclerView tagRecyclerView;
    private TextView vipBelongText, vipRemarkText, vipLayout;
    /**
     * Non-null while a car query is running; loadCarInfo returns early while it is set, so
     * overlapping refreshes start no second thread.
     */
    private QueryCarThread loadCarInfoTask;
    private QueryVipPurchasedItemsThread loadPurchasedTask = null;

    /**
     * Binds member info first, then car fields. Each call also restarts the tag and asset requests
     * for carInfo's plate, so every refresh reloads those too.
     */
    public void refreshViews() {
        if (vipInfo != null) {
            bindVipInfo(vipInfo);
        }

        if (carInfo == null) return;

        loadTags(carInfo.plate_num);
        loadCarAssets(carInfo.plate_num);

        plateNumText.setText(carInfo.plateNumberToString());
        ownerText.setText(carInfo.owner_name);
        phoneText.setText(carInfo.getShowPhoneNum());
        brandText.setText(carInfo.brand);
        modelText.setText(carInfo.modelToString(context));
        // Tints the colour block's background with the car's colour int, drawing over the existing
        // drawable.
        colorBlock.getBackground().setColorFilter(carInfo.color, PorterDuff.Mode.SRC_ATOP);
        // An empty remark hides the row entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(carInfo.remark)) {
            remarkText.setVisibility(View.GONE);
        } else {
            remarkText.setText(carInfo.remark);
            remarkText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tags are laid out as wrapping chips with 5dp spacing on two sides. The adapter starts with
     * null data until loadTags supplies the list.
     */
    private void initTagList() {
        //初始化标签列表
        int space = Utils.dp2px(context, 5.0F);
        tagRecyclerView.addItemDecoration(new SpacingItemDecoration(space, 0, 0, space));
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        tagRecyclerView.setLayoutManager(flowLayoutManager);
        tagAdapter = new BaseRecyclerAdapter<TagItem>(CarInfoActivity.this, null, R.layout.item_car_tag) {
            @Override
            public void convert(BaseViewHolder holder, TagItem item, int position) {
                bindTag(holder, item, position);
            }

            public void bindTag(BaseViewHolder holder, TagItem item, int position) {
                holder.setText2(R.id.tv_car_tag, item.getTag_name());
            }
        };
        tagRecyclerView.setAdapter(tagAdapter);
    }

    /**
     * A vip_guid of zero or less hides every member row. The WeChat icon only depends on
     * bind_wechat being non-zero.
     */
    private void bindVipInfo(VipInfoBrief vipInfo) {
        wechatIcon.setVisibility(vipInfo.bind_wechat == 0 ? View.GONE : View.VISIBLE);
        if (vipInfo.vip_guid <= 0) {
            vipLayout.setVisibility(View.GONE);
            vipBelongText.setVisibility(View.GONE);
            vipRemarkText.setVisibility(View.GONE);
        } else {

            // The preference is read inside a Runnable posted to the view, so the visibility of
            // the name and remark rows is decided on a later pass of the UI message queue.
            vipBelongText.post(new Runnable() {
                @Override
                public void run() {
                    if (PreferenceHelper.getBoolean2(context, "KEY_IS_SHOW_VIP", false)) {
                        vipBelongText.setVisibility(View.VISIBLE);
                        vipRemarkText.setVisibility(View.VISIBLE);
                    } else {
                        vipBelongText.setVisibility(View.GONE);
                        vipRemarkText.setVisibility(View.GONE);
                    }
                }
            });

            vipLayout.setVisibility(View.VISIBLE);

            // Each label is a localized prefix, one space, then the raw field.
            vipBelongText.setText(getString(R.string.textl_vip_number) + " " + vipInfo.vip_belong);
            vipRemarkText.setText(getString(R.string.textl_RECEPTION_INNOVATION) + " " + vipInfo.vip_remark);

        }
        categoryText.setText(vipInfo.vip_catetory);

        // Chains into the card line, so every member rebind also redraws the card summary.
        bindVipCard(vipInfo);
    }

    /**
     * Requests query_car_assets for the plate and rebuilds coupons and vouchers from the
     * coupon_list and voucher_list arrays. A missing array is simply skipped.
     */
    private void loadCarAssets(String plate_num) {
        String path = String.format("%s%s/query_car_assets/", ApiPaths.preServerUrl, "/carwashing/api");
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", plate_num));
        HttpManager.getInstance().newCall(path, params)
                .enqueue(new TaskListener2<String>() {
                    @Override
                    public void onTaskStarted() {

                    }

                    @Override
                    public void onTaskDone(TaskResult taskResult, String data) {
                        // Drops results that arrive after the activity started finishing, so no
                        // views of a closing screen are touched.
                        if (isFinishing()) return;
                        // On a non-200 status the previous lists and badge stay as they were.
                        if (taskResult.statusCode != 200) {
                            return;
                        }
                        // Clearing before parsing keeps repeated refreshes from adding duplicates.
                        // A JSON error part way through leaves whatever items were read before it,
                        // and the badge is still updated.
                        coupons.clear();
                        vouchers.clear();
                        try {
                            JSONObject json = new JSONObject(data);
                            JSONArray couponJson = json.optJSONArray("coupon_list");
                            if (couponJson != null) {
                                for (int i = 0; i < couponJson.length(); i++) {
                                    JSONObject jsonObject = couponJson.getJSONObject(i);
                                    PurchasedCoupon coupon = new PurchasedCoupon();
                                    coupon.readFromJson(jsonObject);
                                    coupons.add(coupon);
                                }
                            }
                            JSONArray voucherJson = json.optJSONArray("voucher_list");
                            if (voucherJson != null) {
                                for (int i = 0; i < voucherJson.length(); i++) {
                                    JSONObject jsonObject = voucherJson.getJSONObject(i);
                                    MyVoucher voucher = new MyVoucher();
                                    voucher.readFromJson(jsonObject);
                                    vouchers.add(voucher);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        updateBadge();
                    }
                });
    }

    /**
     * Order matters here: tagRecyclerView is found before initTagList uses it, and both tab
     * holders are added before selectTab and notifyDataSetChanged read tabHolders.
     */
    private void initView() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        // The back button closes the screen with a slide to the right.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarInfoActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        actionBar.addTextButton("开单", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCreateOrder();
            }
        });
        // The refresh button asks the current page to reload with its progress flag set; resume
        // uses the same path with the flag off.
        actionButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCurrentPage(true);
            }
        });
        wechatIcon = (ImageView) findViewById(R.id.wechat_icon);
        plateNumText = (TextView) findViewById(R.id.plate_num);
        categoryText = (TextView) findViewById(R.id.category);
        //显示畅洗卡信息
        vipCardText = (TextView) findViewById(R.id.vip_card_name);
        ownerText = (TextView) findViewById(R.id.owner);
        phoneText = (TextView) findViewById(R.id.phone);
        brandText = (TextView) findViewById(R.id.brand);
        modelText = (TextView) findViewById(R.id.model);
        colorBlock = (TextView) findViewById(R.id.color);
        remarkText = (TextView) findViewById(R.id.remark);
        badgeIcon = (ImageView) findViewById(R.id.badge_icon);
        // The badge stays hidden until updateBadge finds at least one coupon or voucher.
        badgeIcon.setVisibility(View.GONE);
        badgeIcon.setOnClickListener(this);
        badgeText = (TextView) findViewById(R.id.badge_text);
        badgeText.setOnClickListener(this);

        vipBelongText = (TextView) findViewById(R.id.tv_user_name);
        vipRemarkText = (TextView) findViewById(R.id.tv_user_id);


        vipLayout = (TextView) findViewById(R.id.ll_vip);
        tagRecyclerView = (RecyclerView) findViewById(R.id.rv_tag);

        initTagList();

        vipLayout.setOnClickListener(this);
        // The current carInfo is written into a Parcel and passed as its marshalled bytes. The
        // receiving screen gets a snapshot of whatever was loaded when it was tapped.
        findViewById(R.id.switch_tab_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Parcel parcel = Parcel.obtain();
                carInfo.writeToParcel(parcel);
                parcel.setDataPosition(0);

                Intent intent = new Intent(CarInfoActivity.this, CarOwerActivity.class);
                intent.putExtra("extra_data", parcel.marshall());
                startActivityByAnim(intent);
            }
        });
        viewPager = (ScrollChildViewPager) findViewById(R.id.view_pager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);


        // Tab 0 hosts CollectOrderFragment built for the plate. It is inserted at an explicit
        // index so its position matches its tag.
        TabHolder holder = new TabHolder();
        carFragment = CollectOrderFragment.newInstance(plateNum);
        carFragment.setViewPager(viewPager);
        holder.page = carFragment;
        holder.tabView = (RelativeLayout) findViewById(R.id.first_tab);
        holder.tabView.setOnClickListener(tabClickListener);
        holder.tabView.setTag(0);
        tabHolders.add(0, holder);


        // Tab 1 hosts MaintenanceRecordFragment, given the pager and the plate through setters
        // instead of a factory.
        holder = new TabHolder();
        vipFragment = new MaintenanceRecordFragment();
        vipFragment.setViewPager(viewPager);
        vipFragment.setPlateNum(plateNum);
        holder.page = vipFragment;
        holder.tabView = (RelativeLayout) findViewById(R.id.second_tab);
        holder.tabView.setOnClickListener(tabClickListener);
        holder.tabView.setTag(1);
        tabHolders.add(1, holder);

        // Highlights the tab requested by the intent, 0 by default, then tells the adapter both
        // pages now exist.
        selectTab(defaultTab);
        adapter.notifyDataSetChanged();


        //成本记录
        View costRecord = findViewById(R.id.tv_title_right);
        // Opens the car's order list with the expenses flag set, passing the current plateNum.
        costRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CarInfoActivity.this, CarOrderListActivity.class);
                intent.putExtra("extra_plate_number", plateNum);
                intent.putExtra("KEY_IS_EXPENSES_RECORD", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Single-flight car query. The callback receives a CarInfo and a VipInfoBrief as its first two
     * parameters and stores both before looking at the status.
     */
    private void loadCarInfo() {

        if (loadCarInfoTask != null) {
            return;
        }
        loadCarInfoTask = new QueryCarThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult taskResult, Object... param) {
                carInfo = (CarInfo) param[0];
                vipInfo = (VipInfoBrief) param[1];
                // On status 202 the two tab fragments reload their own data and a message dialog
                // is posted. The header views are not refreshed in this branch.
                if (taskResult.statusCode == 202) {

                    if (vipFragment != null) {
                        vipFragment.refreshData();
                    }
                    if (carFragment != null) {
                        carFragment.loadRecords();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessageDialog();
                        }
                    });

                } else {
                    // Purchased items are only loaded for a member with a positive guid and a
                    // non-empty card number.
                    if (vipInfo.vip_guid > 0 && !TextUtils.isEmpty(vipInfo.vip_card_num)) {
                        loadPurchasedItems(vipInfo.vip_card_num);
                    }
                    // Message 2 makes the handler run refreshViews. Clearing the task field
                    // afterwards lets the next refresh start a new query.
                    handler.sendEmptyMessage(2);
                    loadCarInfoTask = null;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Non-200 statuses are passed to TaskResult's own handler on the
                            // handler's thread, after the refresh message was queued.
                            if (taskResult.statusCode != 200) {
                                taskResult.handleStatusCode(CarInfoActivity.this);
                            }
                        }
                    });
                }
            }
        }, plateNum);
        loadCarInfoTask.start();
    }


    /**
     * Requests query_tag_over_car for the plate and converts the tag_list element to a List of
     * TagItem with Gson before handing it to the adapter.
     */
    private void loadTags(String plate_num) {
        String path = String.format("%s%s/query_tag_over_car/", ApiPaths.preServerUrl, "/carwashing/api");
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", plate_num));
        HttpManager.getInstance().newCall(path, params)
                .enqueue(new TaskListener2<String>() {
                    @Override
                    public void onTaskStarted() {

                    }

                    @Override
                    public void onTaskDone(TaskResult taskResult, String data) {
                        if (isFinishing()) return;
                        if (taskResult.statusCode == 200) {
                            GsonUtils.getJsonParser().parse(data).getAsJsonObject().get("tag_list");
                            JsonElement element = GsonUtils.getJsonParser().parse(data).getAsJsonObject().get("tag_list");
                            List<TagItem> list = GsonUtils.getGson().fromJson(element,
                                    new TypeToken<List<TagItem>>() {
                                    }.getType());
                            // Replaces the adapter's data wholesale, so the chips always mirror
                            // the latest response.
                            tagAdapter.setData(list);
                        } else {
                            taskResult.handleStatusCode(CarInfoActivity.this);
                        }
                    }
                });
    }

    /**
     * Single-flight purchase query keyed by the member card number. The thread also gets the plate
     * through setPlateNum before start.
     */
    private void loadPurchasedItems(String vip_card_num) {
        if (loadPurchasedTask != null) {
            return;
        }
        loadPurchasedTask = new QueryVipPurchasedItemsThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult taskResult, Object... param) {
                // A failed result returns before anything else runs, so purchasedCount keeps its
                // previous value.
                if (!taskResult.isSuccessful()) return;
                ArrayList<MyService> services = (ArrayList<MyService>) param[0];
                ArrayList<MyEntity> entities = (ArrayList<MyEntity>) param[1];
                ArrayList groups = (ArrayList) param[2];
                loadPurchasedTask = null;
                // Sums the purchased entries of every service and entity. For example, services
                // holding 3 and 1 items plus one entity holding 2 give 6.
                purchasedCount = 0;

                for (MyService service : services) {
                    purchasedCount += service.purchasedServices.size();
                }
                for (MyEntity entity : entities) {
                    purchasedCount += entity.purchasedEntities.size();
                }
                // Message 3 makes the handler redraw the card line with the new count.
                Message message = handler.obtainMessage();
                message.what = 3;
                message.sendToTarget();
            }
        }, vip_card_num);
        loadPurchasedTask.setPlateNum(plateNum);
        loadPurchasedTask.start();

    }

    /**
     * Creates an order for the current plateNum with from_queue set to "0". On success it parses
     * CreateOrderInfo and opens the order screen, possibly after a confirmation dialog.
     */
    private void requestCreateOrder() {
        String path = NetUtils.buildCarwashingUrl(ApiPaths.createOrderPath);
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", plateNum));
        params.add(new BasicNameValuePair("from_queue", "0"));
        HttpManager.getInstance().newCall(path, params).enqueue(new TaskListener2<String>() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(TaskResult taskResult, String data) {
                if (taskResult.statusCode == 200) {
                    final CreateOrderInfo info = GsonUtils.getGson().fromJson(data, CreateOrderInfo.class);
                    // The queue-removal dialog is checked before the duplicate-order tip, and only
                    // one of them is shown. Each continues to openCollectOrder from its listener,
                    // and the return stops the order from also being opened directly.
                    if (info.needShowRemoveQueueDialog()) {
                        info.showRemoveQueueDialog(plateNum, CarInfoActivity.this, new TaskListener() {
                            @Override
                            public void onResult(Object... objects) {
                                openCollectOrder(info);
                            }
                        });
                        return;
                    }
                    if (info.needShowRepeatDialog()) {
                        info.showExistOrderTip(CarInfoActivity.this, new TaskListener() {
                            @Override
                            public void onResult(Object... objects) {
                                openCollectOrder(info);
                            }
                        });
                        return;
                    }
                    openCollectOrder(info);
                } else {
                    taskResult.handleStatusCode(CarInfoActivity.this);
                }
            }
        });
    }

    /**
     * Passes the order guid, a not-recorded flag and the whole CreateOrderInfo as a Serializable
     * inside a nested bundle.
     */
    private void openCollectOrder(CreateOrderInfo info) {
        Intent intent = new Intent(this, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_guid", info.getCollect_order_guid());
        intent.putExtra("extra_is_recorded", false);

        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_order_info", info);
        intent.putExtra("bundle", bundle);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Created in initTagList and filled by loadTags; it holds no data until the first tag
     * response.
     */
    private BaseRecyclerAdapter<TagItem> tagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept so callbacks and preference reads do not hold the
        // activity as their context.
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);

        setContentView(R.layout.activity_car_info);

        Intent intent = this.getIntent();
        // A missing intent or an empty plate finishes the screen before any view is bound or
        // request started. The EventBus registration at the end is also skipped on those paths.
        if (intent == null) {
            finish();
            return;
        } else {
            plateNum = intent.getStringExtra("extra_plate_number");
            if (TextUtils.isEmpty(plateNum)) {
                Utils.showToast("暂无该车辆信息");
                finish();
                return;
            }
        }
        // Which tab to open first; missing means tab 0.
        defaultTab = intent.getIntExtra("extra_default_tab", 0);

        initView();
        loadCarInfo();

        // Registration comes last, so plate-change events are only received once views and tabs
        // exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and removes the exit-manager entry that onCreate added.
        EventBus.getDefault().unregister(this);
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume calls are paired across the two lifecycle methods.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Every resume reloads without a progress flag. On the first resume loadCarInfo returns at
        // once if onCreate's query is still running.
        refreshCurrentPage(/* showProgress= */false);
    }

    /**
     * Shows the chosen page and hides only the page that was current. For example, going from 0 to
     * 1 calls onShowPage on page 1 and onHidePage on page 0, then swaps the selected state of the
     * tab views. Selecting the current tab again does nothing.
     */
    private void selectTab(int index) {
        if (currentTab == index) {
            return;
        }
        for (int i = 0; i < tabHolders.size(); i++) {
            TabHolder holder = tabHolders.get(i);
            if (i == index) {
                holder.page.onShowPage();
                holder.tabView.setSelected(true);
            } else {
                if (i == currentTab) {
                    holder.page.onHidePage();
                }
                holder.tabView.setSelected(false);
            }
        }
        viewPager.setCurrentItem(index);
        currentTab = index;
    }

    /**
     * Serves pages straight from tabHolders, so positions and the count follow that list.
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabHolders.get(position).page;
        }

        @Override
        public int getCount() {
            return tabHolders.size();
        }
    }

    /**
     * A 204 event carrying a non-empty String replaces plateNum for later requests; other event
     * codes are ignored. The fragments keep the plate they were given at creation.
     */
    @Subscribe
    public void onPlateNumChange(MsgEvent event) {
        switch (event.getWhat()) {
            case 204:
                String plateNum = (String) event.getData();
                if (!TextUtils.isEmpty(plateNum)) {
                    this.plateNum = plateNum;
                }
                break;
        }
    }

    /**
     * The badge counts coupons plus vouchers. For example, 2 coupons and 1 voucher show "×3", and
     * zero hides the icon and empties the text.
     */
    private void updateBadge() {
        int badgeCount = coupons.size() + vouchers.size();
        if (badgeCount > 0) {
            badgeText.setText("×" + badgeCount);
            badgeIcon.setVisibility(View.VISIBLE);
        } else {
            badgeIcon.setVisibility(View.GONE);
            badgeText.setText("");
        }
    }

    /**
     * Reloads car data, then re-shows the current tab's page. While no tab is selected, currentTab
     * is -1 and the resulting exception from get is swallowed, so only the car reload happens.
     */
    private void refreshCurrentPage(boolean showProgress) {
        loadCarInfo();
        try {
            TabHolder tabHolder = tabHolders.get(currentTab);
            if (tabHolder.page == null) {
                return;
            }
            // mCreated is only ever set to true here, never cleared, before onShowPage runs.
            if (showProgress) {
                tabHolder.page.mCreated = showProgress;
            }
            tabHolder.page.onShowPage();
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the card line with card number, formatted balance, purchasedCount, score truncated to
     * int, and name. Without a card number the line becomes INVISIBLE, so it keeps its space in
     * the layout.
     */
    private void bindVipCard(VipInfoBrief vipInfo) {
        if (vipInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(vipInfo.vip_card_num)) {
            vipCardText.setVisibility(View.VISIBLE);
            vipCardText.setText(context.getString(R.string.text_vip_card,
                    vipInfo.vip_card_num,
                    Utils.formatNumber(vipInfo.vip_remaining),
                    purchasedCount,
                    (int) vipInfo.vip_score,
                    vipInfo.vip_name));
        } else {
            vipCardText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Shows the plate's display name in a result dialog. Its negative button dismisses the dialog
     * and closes this screen.
     */
    public void showMessageDialog() {


        final TaskResultDialog dialog = new TaskResultDialog(this,getString(R.string.QUERYING_VEHICLE_INFORMATION_AND_THE_VEHICLE_DOES_NOT_COME_TO_STORE, Utils.getDisplayName(context, plateNum)));
        dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.dismissDialog(dialog);
                CarInfoActivity.this.finish();
            }
        });

        Utils.showDialog(dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.badge_text:
            case R.id.badge_icon:
                // Both badge views open the same dialog over the current lists. The
                // IllegalStateException that FragmentManager throws when showing after state is
                // saved is ignored, so the tap just does nothing.
                final DialogFragment fragment = CouponVoucherDialog.newInstance(coupons, vouchers);
                try {
                    fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
                } catch (IllegalStateException ignored) {
                }
                break;
            case R.id.ll_vip:
                // Only a negative guid stops here; for a guid of zero or less bindVipInfo has
                // already hidden this view.
                if (vipInfo == null || vipInfo.vip_guid < 0) {
                    return;
                }

                // Only the guid and card number are copied into a VipInfo, parcelled to bytes and
                // passed to a generic host screen that builds CustomerDetailFragment from its
                // class name.
                VipInfo info = new VipInfo();
                info.guid = vipInfo.vip_guid;
                info.card_num = vipInfo.vip_card_num;
                Parcel parcel = Parcel.obtain();
                info.writeToParcel(parcel);
                parcel.setDataPosition(0);

                Intent intent = new Intent(this, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", CustomerDetailFragment.class.getName());
                intent.putExtra("extra_data", parcel.marshall());
                startActivity(intent);


                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }
}
