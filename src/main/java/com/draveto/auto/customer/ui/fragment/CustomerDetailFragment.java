/*
 * Shows one VIP customer's detail screen, filling it from a basic record in the host activity's
 * intent and then from three separate loads: full details, purchased packages with vouchers, and
 * purchased rights. onAttach must run before onCreateView, because it fills the shared details
 * object and creates the package and car adapters that initViews attaches. Each load runs off the
 * main thread and posts its view updates through the HttpManager handler, and detailsTask and
 * packageTask act as in-flight guards against duplicate requests. Most buttons marshal details
 * into a Parcel and open another fragment inside SmartFragmentActivity. Results for request codes
 * 29, 30 and 55 trigger the matching reload, and an EventBus event with code 204 triggers a
 * refresh.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.dialog.NoPermissionDialog;
import app.fragment.BaseFragment;
import app.task.VipDetailsTask;
import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarInfoTiny;
import com.draveto.auto.business.data.model.PurchasedRightsInfo;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.business.data.model.VipRightsListInfo;
import com.draveto.auto.business.data.thread.QueryVipPurchasedItemsThread;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.customer.data.model.MyVoucher;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.customer.data.model.VipPackage;
import com.draveto.auto.customer.ui.ScoreChangeDialog;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import app.location.ImageSaver;

public class CustomerDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity activity;
    private Context context;

    private TextView careerText;
    private TextView birthdayText;
    private TextView addrText;
    private TextView categoryText;
    private TextView cardNumText;
    private TextView phoneText;
    private TextView nameText;
    private TextView remainingText;
    private TextView scoreText;
    private TextView genderText;
    private TextView remarkText;
    private TextView belongText;

    private Button editButton;
    private Button historyButton;
    private Button rightsButton;

    private AtMostListView carListView;

    private AtMostListView packageListView;

    private VipPackageAdapter packageAdapter;

    private AtMostListView voucherListView;

    /**
     * Starts empty; onAttach copies guid, category, card number, phone and name into it from the
     * intent, and a 200 result from loadDetails replaces the whole object, so code holding the old
     * reference will not see later data.
     */
    private VipDetails details = new VipDetails();

    /**
     * Backing list handed to voucherAdapter; loadPackages refills it in place with clear and
     * addAll, so the adapter keeps reading the same list instance.
     */
    private List vouchers = new ArrayList();

    /**
     * Non-null only while a details request is running, so repeated refresh taps start no second
     * task; onResult sets it back to null.
     */
    private VipDetailsTask detailsTask;

    private CarListAdapter carListAdapter;
    private VipQrCodeManager cardHelper;
    private ScoreChangeDialog scoreDialog;

    private ImageButton actionButton;

    /**
     * Passed to VipQrCodeManager in initViews.
     */
    private final ImageSaver callback = new ImageSaver(this);
    private MultiTypeAdapter voucherAdapter;

    /**
     * In-flight guard for loadPackages, set back to null when the result arrives.
     */
    private QueryVipPurchasedItemsThread packageTask = null;

    private BaseRecyclerAdapter rightsAdapter;

    /**
     * Needs a positive guid and a non-empty card number; for example, a guid of 0 or an empty
     * card_num returns at once and nothing is loaded. A call made while a previous query is still
     * running is dropped, not queued.
     */
    private void loadPackages() {
        if (details.guid <= 0 || TextUtils.isEmpty(details.card_num)) {
            return;
        }

        if (packageTask != null) {
            return;
        }

        packageTask = new QueryVipPurchasedItemsThread(context,
                new ConfirmCallback() {
                    @Override
                    public void onTaskStarted() {
                    }

                    @Override
                    public void onResult(TaskResult result, Object... loadParams) {
                        // The thread delivers three lists in fixed order: purchased items, jobs
                        // and the customer's vouchers; the casts depend on that order.
                        final ArrayList items = (ArrayList) loadParams[0];
                        final ArrayList jobs = (ArrayList) loadParams[1];
                        final ArrayList myVouchers = (ArrayList) loadParams[2];

                        // Cleared on the delivering thread before the UI post, so a new
                        // loadPackages call can start even before the adapters refresh.
                        packageTask = null;

                        // Merges items and jobs into the VipPackage rows that packageAdapter
                        // shows.
                        final ArrayList packageList = VipPackage.collect(items, jobs);

                        // Adapter updates, and the shared voucher list the adapter reads, must
                        // run on the handler's thread, not on the worker thread that delivers the
                        // result.
                        HttpManager.getInstance().getHandler().post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        packageAdapter.setPackages(packageList);
                                        packageAdapter.notifyDataSetChanged();

                                        vouchers.clear();
                                        vouchers.addAll(myVouchers);
                                        voucherAdapter.notifyDataSetChanged();
                                    }
                                });
                    }
                },
                details.card_num);

        packageTask.start();
    }

    /**
     * Fetches full details for details.guid; while a task is running, further calls return without
     * starting another.
     */
    private void loadDetails() {
        if (null != detailsTask) {
            return;
        }
        detailsTask = new VipDetailsTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
                // The refresh icon spins from task start until the posted result handler clears
                // the animation.
                HttpManager.getInstance().getHandler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                actionButton.startAnimation(AnimationUtils.loadAnimation(context,
                                        R.anim.refresh_rotate));
                            }
                        });
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... loadParams) {
                final VipDetails vipDetails = (VipDetails) loadParams[0];
                detailsTask = null;
                HttpManager.getInstance().getHandler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                actionButton.clearAnimation();
                                // 200 replaces details and rebinds the views; 400 shows a
                                // permission dialog whose negative button closes the whole
                                // activity; any other code goes to handleStatusCode.
                                if (taskResult.statusCode == 200) {
                                    details = vipDetails;
                                    bindDetails();
                                } else if (taskResult.statusCode == 400) {
                                    final NoPermissionDialog dialog = new NoPermissionDialog(activity,
                                            taskResult.desc);
                                    dialog.setOnKeyListener(null);
                                    dialog.getNegativeButton().setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    activity.finish();
                                                    activity.overridePendingTransition(
                                                            R.anim.nav_close_enter,
                                                            R.anim.nav_close_exit);
                                                }
                                            }
                                    );
                                    // Skips showing the dialog when the activity is already
                                    // closing, since it would have no live window to attach to.
                                    if (!activity.isFinishing()) {
                                        dialog.show();
                                    }
                                } else {
                                    taskResult.handleStatusCode(activity);
                                }
                            }
                        });
            }
        }, details.guid);
        detailsTask.start();
    }

    /**
     * Depends on onAttach having set activity, details.guid, packageAdapter and carListAdapter.
     * The QR helper gets the guid value as it is now, so a guid that changes later does not reach
     * it.
     */
    private void initViews(View root) {
        cardHelper = new VipQrCodeManager(activity, details.guid, callback);
        final ActionBar actionBar = root.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the fragment's current activity, which can be null once the
                        // fragment is detached; in that case the tap does nothing.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.finish();
                        activity.overridePendingTransition(
                                R.anim.nav_close_enter, R.anim.nav_close_exit);
                    }
                }
        );
        // Opens CustomerModifyFragment with the marshalled details under request code 29;
        // edit_button in onClick uses the same code but opens RechargeFragment, and both reload on
        // return.
        actionBar.addTextButton("编辑",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Parcel pattern used throughout: write the model, rewind to position
                        // 0, marshall to bytes and put them under extra_data, which the receiving
                        // screen unmarshalls the way onAttach does.
                        Parcel parcel = Parcel.obtain();
                        details.writeToParcel(parcel);
                        parcel.setDataPosition(0);
                        final Intent intent = new Intent(activity,
                                SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name",
                                CustomerModifyFragment.class.getName());

                        intent.putExtra("extra_data", parcel.marshall());
                        activity.startActivityForResult(intent, 29);
                        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                    }
                }
        );
        // Kept as a field because loadDetails animates it and onPlateNumChange triggers a refresh
        // by clicking it.
        actionButton = actionBar.addImageButton(
                R.drawable.ic_action_refresh,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDetails();
                    }
                }
        );

        root.findViewById(R.id.qr_code_iv).setOnClickListener(this);

        careerText = root.findViewById(R.id.tv_career);
        birthdayText = root.findViewById(R.id.tv_birthday);
        addrText = root.findViewById(R.id.tv_addr);
        categoryText = root.findViewById(R.id.tv_category);
        cardNumText = root.findViewById(R.id.tv_card_num);
        phoneText = root.findViewById(R.id.tv_phone);
        nameText = root.findViewById(R.id.tv_name);
        remainingText = root.findViewById(R.id.tv_remaining);
        scoreText = root.findViewById(R.id.tv_score);
        genderText = root.findViewById(R.id.gender_text);
        remarkText = root.findViewById(R.id.remark_text);
        belongText = root.findViewById(R.id.tv_belong_shop);


        editButton = root.findViewById(R.id.edit_button);
        historyButton = root.findViewById(R.id.btn_more_record);
        rightsButton = root.findViewById(R.id.package_recharge_button);

        final Button purchaseVip = root.findViewById(R.id.vip_recharge_button);

        root.findViewById(R.id.vip_score_list_button)
                .setOnClickListener(this);
        editButton.setOnClickListener(this);

        historyButton.setOnClickListener(this);
        rightsButton.setOnClickListener(this);
        purchaseVip.setOnClickListener(this);

        packageListView = root.findViewById(R.id.packages_list_view);
        final RecyclerView vipRights = root.findViewById(R.id.vip_rights);

        vipRights.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with null data; loadRights fills it later through setData.
        rightsAdapter = new BaseRecyclerAdapter<PurchasedRightsInfo>(getContext(), null, R.layout.item_coupon_package) {
            @Override
            public void convert(BaseViewHolder holder, PurchasedRightsInfo rightsInfo, int position) {
                bindRightsItem(holder, rightsInfo, position);
            }

            public void bindRightsItem(BaseViewHolder holder, PurchasedRightsInfo rightsInfo, int position) {
                holder.setText2(R.id.item_name, rightsInfo.getName());
                // start_dt and end_dt are multiplied by 1000 before formatting, so they are
                // treated as seconds; for example, 1700000000 becomes 1700000000000 ms. The result
                // is shown as start~end.
                holder.setText2(R.id.item_date, DateUtils2.formatSlashDate(rightsInfo.getStart_dt() * 1000L) +
                        "~" + DateUtils2.formatSlashDate(rightsInfo.getEnd_dt() * 1000L));
                // Hides the use action that the shared coupon layout carries.
                holder.findView(R.id.use).setVisibility(View.GONE);
            }
        };
        // Inflated with vipRights as parent but not attached, so it gets RecyclerView layout
        // params; padding is zeroed and the view is installed as the adapter header.
        final TextView header = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_collect_employee_header, vipRights, false);
        header.setPadding(0, 0, 0, 0);
        header.setText("暂未购买任何权益");
        rightsAdapter.setHeaderView(header);

        vipRights.setAdapter(rightsAdapter);

        // The empty view is shown in place of the list while the adapter has no rows.
        packageListView.setEmptyView(root.findViewById(R.id.find_no_packages_view));
        packageListView.setAdapter(packageAdapter);
        packageListView.setOnItemClickListener(
                (parent, view, position, id) -> {
                    final VipPackage curPackage = packageAdapter.getPackage(position);
                    final Parcel parcel = Parcel.obtain();
                    curPackage.writeToParcel(parcel);
                    parcel.setDataPosition(0);
                    final Intent intent = new Intent(activity,
                            SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name",
                            PurchaseRecordFragment.class.getName());

                    intent.putExtra("extra_data",
                            parcel.marshall());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
        );
        carListView = root.findViewById(R.id.car_list_view);
        carListView.setEmptyView(root.findViewById(R.id.find_no_car_view));
        carListView.setAdapter(carListAdapter);
        carListView.setOnItemClickListener(this);

        root.findViewById(R.id.close_button).setOnClickListener(this);

        voucherListView = root.findViewById(R.id.vouchers_list_view);
        voucherListView.setEmptyView(root.findViewById(R.id.find_no_vouchers_view));

        // Wraps the shared vouchers list; each row shows the voucher name and its price with a
        // currency suffix.
        voucherAdapter = new MultiTypeAdapter<MyVoucher>(activity, vouchers, R.layout.item_customer_detail) {
            @Override
            public void convert(ViewHolder vh, MyVoucher voucher) {
                bindVoucher(vh, voucher);
            }

            public void bindVoucher(ViewHolder vh, MyVoucher voucher) {
                TextView tv = (TextView) vh.findViewById(R.id.tv_name);
                tv.setText(voucher.voucher_name);

                tv = (TextView) vh.findViewById(R.id.tv_price);
                tv.setText(Utils.formatNumber(voucher.price) + "元");
            }
        };
        voucherListView.setAdapter(voucherAdapter);

        TextView tv = root.findViewById(R.id.purchase_record_text);
        // Underlines the purchase-record text so it reads as a link; tapping it goes through
        // onClick.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(this);
    }

    /**
     * Requests the rights list for the current card number; on success the JSON is parsed into
     * VipRightsListInfo and its list replaces the adapter data. A failed call leaves the list as
     * it was.
     */
    private void loadRights() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("card_num", details.card_num));
        HttpManager.getInstance().newCall(NetUtils.buildCarwashingUrl(ApiPaths.queryVipRightsListPath), params)
                .enqueue(new AbstractTaskCallback() {
                    @Override
                    protected void onFailure(Call call, Exception e) {

                    }

                    @Override
                    protected void onSuccess(Call call, TaskResult result) {
                        if (result.isSuccessful(getActivity())) {
                            VipRightsListInfo vipRightsListInfo = GsonUtils.getGson().fromJson
                                    (result.resultJson, VipRightsListInfo.class);
                            rightsAdapter.setData(vipRightsListInfo.getRights_list());
                        }
                    }

                    @Override
                    protected boolean onCallBegin(Call call) {
                        // Returns false from the call-begin hook.
                        return false;
                    }
                });
    }

    /**
     * Copies every displayed field from details into its view; remaining and score go through
     * Utils.formatNumber before display.
     */
    private void bindDetails() {
        careerText.setText(details.career);
        birthdayText.setText(details.birthday);
        addrText.setText(details.addr);
        categoryText.setText(details.category_name);
        phoneText.setText(details.getShowPhoneNum());
        nameText.setText(details.name);
        remainingText.setText(Utils.formatNumber(details.remaining));
        scoreText.setText(Utils.formatNumber(details.score));
        cardNumText.setText(details.card_num);
        remarkText.setText(details.remark);
        belongText.setText(details.belong);

        // Codes 0, 1 and 2 select one of three fixed labels; any other value leaves the previous
        // text in place.
        switch (details.gender) {
            case 0:
                genderText.setText("未知");
                break;
            case 1:
                genderText.setText("男");
                break;
            case 2:
                genderText.setText("女");
                break;
        }

        // Refreshes the car list from the newly loaded details.
        carListAdapter.setCars(details.carList);
        carListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results are ignored. Code 29, from either edit screen, reloads details, and
        // packages too only when a result Intent came back. Code 30, from package or item
        // recharge, reloads packages, and code 55, from rights purchase, reloads rights.
        switch (requestCode) {
            case 29:
                if (resultCode == Activity.RESULT_OK) {
                    loadDetails();

                    if (data != null) {
                        loadPackages();
                    }
                }
                break;

            case 30:
                if (resultCode == Activity.RESULT_OK) {
                    loadPackages();
                }
                break;

            case 55:
                if (resultCode == Activity.RESULT_OK) {
                    loadRights();
                }
                break;
        }
    }

    /**
     * Reads the marshalled VipInfo from the host activity's extra_data and seeds details from it
     * before any view exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The application context, not the activity, is what the tasks, adapters and toast
        // receive.
        this.context = activity.getApplicationContext();

        final Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        final byte[] data = intent.getByteArrayExtra("extra_data");
        final Parcel parcel = Parcel.obtain();
        // Rebuilds the Parcel from the bytes and rewinds it to position 0 so readFromParcel starts
        // at the first field.
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);

        final VipInfo vipInfo = new VipInfo();
        vipInfo.readFromParcel(parcel);
        // Recycled once VipInfo has read it; no later code reads this Parcel.
        parcel.recycle();
        details.guid = vipInfo.guid;
        details.category_name = vipInfo.category_name;
        details.card_num = vipInfo.card_num;
        details.setPhone_num(vipInfo.getPhone_num());
        details.name = vipInfo.name;

        // Created here rather than in initViews because initViews attaches them to their list
        // views.
        packageAdapter = new VipPackageAdapter(context);
        carListAdapter = new CarListAdapter(context);
    }

    /**
     * Routes taps by view id. Screens opened with startActivityForResult use request codes that
     * onActivityResult maps to reloads: 29 for edit, 30 for package and item recharge, and 55 for
     * rights purchase.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.edit_button: {
                Parcel parcel = Parcel.obtain();
                details.writeToParcel(parcel);
                parcel.setDataPosition(0);
                final Intent i = new Intent(activity,
                        SmartFragmentActivity.class);
                i.putExtra("extra_fragment_class_name",
                        RechargeFragment.class.getName());
                i.putExtra("extra_data",
                        parcel.marshall());
                activity.startActivityForResult(i, 29);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
            break;

            case R.id.package_recharge_button: {
                Parcel parcel = Parcel.obtain();
                details.writeToParcel(parcel);
                parcel.setDataPosition(0);
                final Intent i = new Intent(activity,
                        SmartFragmentActivity.class);
                i.putExtra("extra_fragment_class_name",
                        PackageRechargeFragment.class.getName());
                i.putExtra("extra_data",
                        parcel.marshall());
                activity.startActivityForResult(i, 30);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
            break;

            case R.id.btn_more_record: {
                Parcel parcel = Parcel.obtain();
                details.writeToParcel(parcel);
                parcel.setDataPosition(0);
                final Intent i = new Intent(activity,
                        SmartFragmentActivity.class);
                i.putExtra("extra_fragment_class_name",
                        VipItemRechargeFragment.class.getName());
                i.putExtra("extra_data",
                        parcel.marshall());
                activity.startActivityForResult(i, 30);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
            break;

            case R.id.vip_recharge_button: {
                // When the customer may not buy rights, shows the server-supplied reason in a
                // toast and opens nothing.
                if (!details.enable_buy_rights()) {
                    Toast.makeText(context, details.enable_buy_rights_desc, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name",
                        RightsRechargeFragment.class.getName());
                // This screen gets only the card number as a string extra, not the marshalled
                // details.
                intent.putExtra("EXTRA_CARD_NUM", details.card_num);
                activity.startActivityForResult(intent, 55);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
            break;

            case R.id.qr_code_iv:
                cardHelper.showQrCodeWithTip();
                break;
            case R.id.close_button:
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                break;
            case R.id.vip_score_list_button: {
                // The dialog is created once and reused; its result callback calls loadDetails so
                // the new score shows. bindCard runs before each show with the current card number
                // and score.
                if (scoreDialog == null) {
                    scoreDialog = new ScoreChangeDialog(activity, new TaskListener() {
                        @Override
                        public void onResult(Object... params) {
                            reload((String[]) params);
                        }

                        public void reload(String... args) {
                            loadDetails();
                        }
                    });
                }
                scoreDialog.bindCard(details.card_num, details.score);
                scoreDialog.show();
            }
            break;
            case R.id.purchase_record_text: {
                Parcel parcel = Parcel.obtain();
                details.writeToParcel(parcel);
                parcel.setDataPosition(0);
                final Intent i = new Intent(activity,
                        SmartFragmentActivity.class);
                i.putExtra("extra_fragment_class_name",
                        VipDetailsFragment.class.getName());
                i.putExtra("extra_data",
                        parcel.marshall());
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
            break;
        }
    }

    /**
     * Registers for EventBus events and builds the views. If the page was marked as showing before
     * the view existed, the loads deferred by onShowPage run now.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View root = inflater.inflate(R.layout.fragment_customer_detail,
                container, false);
        initViews(root);
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    /**
     * Dismisses and drops the score dialog, and unregisters from EventBus to match the
     * registration in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Utils.dismissDialog(scoreDialog);
        scoreDialog = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only forwards to the base class.
     */
    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    /**
     * Opens car information for the tapped plate; a position with no car does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CarInfoTiny car = carListAdapter.getCarInfo(position);
        if (car == null) {
            return;
        }
        Intent intent = new Intent(activity,
                CarInfoActivity.class);
        intent.putExtra("extra_plate_number", car.plate_num);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    /**
     * Code 204 refreshes details by clicking the refresh button, which runs loadDetails. The null
     * check covers events that arrive before initViews has created the button.
     */
    @Subscribe
    public void onPlateNumChange(MsgEvent event) {
        final int eventWhat = event.getWhat();
        if (eventWhat == 204) {
            if (actionButton != null) {
                actionButton.performClick();
            }
        }
    }

    /**
     * Runs all three loads only after the view exists; before that, onCreateView runs onShowPage
     * itself once mCreated is set.
     */
    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            loadDetails();
            loadPackages();
            loadRights();
        }
    }

    /**
     * Only forwards to the base class; start and stop do no work here.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
