/*
 * Shows one coupon's details, its usage statistics and the list of cars that hold it. onAttach
 * unmarshals the coupon from the activity intent and builds the car adapter over carCouponList;
 * onCreateView fills the header text from that coupon; onShowPage, reached from onResume or from
 * onCreateView when the page is already showing, runs loadDetail, whose result replaces the
 * coupon, share URL, statistics and car list. Loading and deleting each allow one task at a time,
 * tracked by detailTask and deleteTask, which their callbacks clear before posting UI work to the
 * activity's UI thread. Tapping a row opens either a collect order screen or the car info screen.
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
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.dialog.MessageDialog;
import app.dialog.ShareDialog;
import app.fragment.BaseFragment;
import app.location.ImageSaver;
import app.task.DeleteCouponTask;
import app.task.QueryCouponDetailTask;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInfo;
import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.customer.data.model.Coupon;
import com.draveto.auto.customer.data.model.CouponDetail;
import com.draveto.auto.customer.data.model.QRInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateUtil;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CouponDetailFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    private Activity activity;
    private Context context;

    /**
     * Starts empty, is filled from the intent in onAttach and is replaced after each successful
     * detail load; its id keys both the detail and delete requests.
     */
    private Coupon coupon = new Coupon();
    /**
     * The same list object is given to carAdapter in onAttach, and loadDetail clears and refills
     * it instead of assigning a new list.
     */
    private List carCouponList = new ArrayList();

    private CouponDetailAdapter carAdapter;

    private ActionBar actionBar;
    private ListView listView;

    private ScrollView scrollView;

    private TextView nameText;
    private TextView contentText;
    private TextView profitText;
    private TextView revenueText;

    /**
     * Created by refreshStats the first time the coupon has no receivers.
     */
    private TextView deleteView;

    /**
     * Set only from a successful detail load; share() refuses to open the dialog while it is
     * empty.
     */
    private String shareUrl;
    private final ImageSaver shareListener = new ImageSaver(this);

    /**
     * Non-null while a request is running; loadDetail and deleteCoupon return at once in that
     * case.
     */
    private QueryCouponDetailTask detailTask;
    private DeleteCouponTask deleteTask;

    /**
     * Runs from onCreateView after onAttach has set coupon and carAdapter, so the title,
     * description and prices show the intent's coupon; refreshStats later updates only the
     * statistics cells and the delete button.
     */
    private void initViews(View view) {
        actionBar = view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });

        scrollView = view.findViewById(R.id.scroll_view);

        actionBar.addImageButton(R.drawable.ic_action_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        listView = view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        TextView emptyView = view.findViewById(R.id.list_empty_view);
        listView.setEmptyView(emptyView);

        listView.setAdapter(carAdapter);

        nameText = view.findViewById(R.id.coupon_title);
        contentText = view.findViewById(R.id.content);

        nameText.setText(coupon.name);

        // Timestamps are multiplied by 1000L so the millisecond value is computed as a long before
        // formatting.
        String content = String.format(
                "单券价值：￥%s\n送达会员：%s人\n有效日期：%s~%s\n使用说明：%s",
                Utils.formatNumber(coupon.price),
                coupon.target_vip,
                DateUtil.formatDateAndMinute(coupon.send_timestamp * 1000L),
                DateUtil.formatDateAndMinute(coupon.expire_timestamp * 1000L),
                coupon.remark);
        contentText.setText(content);

        profitText = view.findViewById(R.id.price);
        profitText.setText("￥" + Utils.formatNumber(coupon.profit));
        revenueText = view.findViewById(R.id.price_order);
        revenueText.setText("￥" + Utils.formatNumber(coupon.revenue));

        View shareView = view.findViewById(R.id.header);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
    }

    /**
     * Builds a QRInfo from shareUrl and the coupon's count and name, and shows the dialog only
     * while the hosting activity exists and is not finishing.
     */
    private void share() {
        if (TextUtils.isEmpty(shareUrl)) {
            Utils.showToast(getActivity(), "无法分享");
            return;
        }

        QRInfo qrInfo = new QRInfo();
        qrInfo.setUrl(shareUrl);
        qrInfo.setCount(coupon.count);
        qrInfo.setName(coupon.name);

        ShareDialog shareDialog = new ShareDialog(activity, qrInfo, shareListener);
        Activity fa = getActivity();
        if (fa != null && !fa.isFinishing()) {
            shareDialog.show();
        }
    }

    /**
     * On the result, status 200 closes the screen with the close animation; 207 reloads the detail
     * and shows the server's desc or a default message; any other code reloads and lets
     * handleStatusCode report it.
     */
    private void deleteCoupon() {
        if (deleteTask != null) {
            return;
        }

        deleteTask = new DeleteCouponTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... data) {
                // Cleared on the callback thread, before the UI work is posted, so a later delete
                // can start.
                deleteTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.statusCode == 200) {
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                        } else if (result.statusCode == 207) {
                            loadDetail();
                            Utils.showToast(activity, TextUtils.isEmpty(result.desc)
                                    ? "不能删除已被领取的优惠券" : result.desc);
                        } else {
                            loadDetail();
                            result.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, coupon.id);
        deleteTask.start();
    }

    private void loadDetail() {
        if (detailTask != null) {
            return;
        }

        detailTask = new QueryCouponDetailTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult taskResult, Object... data) {
                // data[0] is read and cast before the status is checked.
                final CouponDetail detail = (CouponDetail) data[0];
                detailTask = null;
                Activity fa = getActivity();
                // Skips the UI update when the fragment is detached or its activity is finishing.
                if (fa == null || fa.isFinishing()) {
                    return;
                }
                fa.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (taskResult.statusCode == 200) {
                            // Replacing coupon here means later reloads and deletes use the id
                            // returned by the server.
                            coupon = detail.coupon;
                            shareUrl = coupon.share_url;
                            refreshStats();

                            carCouponList.clear();
                            carCouponList.addAll(detail.car_coupon_list);
                            carAdapter.notifyDataSetChanged();

                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, coupon.id);
        detailTask.start();
    }

    /**
     * The delete button is added only once, and only while recv_count is 0; once the coupon has
     * receivers an existing button is hidden.
     */
    private void refreshStats() {
        if (coupon.recv_count == 0) {
            if (deleteView == null) {
                deleteView = actionBar.addTextButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog's negative button is the one wired to run deleteCoupon, after
                        // which the dialog is dismissed.
                        final MessageDialog messageDialog = new MessageDialog(activity, "是否删除？");
                        messageDialog.getNegativeButton().setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteCoupon();
                                        messageDialog.dismiss();
                                    }
                                });
                        messageDialog.show();
                    }
                });
            }
        } else if (deleteView != null) {
            deleteView.setVisibility(View.GONE);
        }

        // Stats cells sit in the second child of the scroll content: count, pv, received, used
        ViewGroup rootView = (ViewGroup) scrollView.getChildAt(0);

        // Statistics are reached by position: the content's child 1 holds cells at indexes 0, 2, 4
        // and 6 (count, pv, received, used), each with its number at child 1 and its percentage at
        // child 2, so the layout must keep this shape.
        TextView countView = (TextView)
                ((ViewGroup) ((ViewGroup) rootView.getChildAt(1)).getChildAt(0)).getChildAt(1);
        countView.setText(String.valueOf(coupon.count));

        TextView pvView = (TextView)
                ((ViewGroup) ((ViewGroup) rootView.getChildAt(1)).getChildAt(2)).getChildAt(1);
        pvView.setText(String.valueOf(coupon.pv));

        TextView recvView = (TextView)
                ((ViewGroup) ((ViewGroup) rootView.getChildAt(1)).getChildAt(4)).getChildAt(1);
        recvView.setText(String.valueOf(coupon.recv_count));

        TextView useView = (TextView)
                ((ViewGroup) ((ViewGroup) rootView.getChildAt(1)).getChildAt(6)).getChildAt(1);
        useView.setText(String.valueOf(coupon.used_count));

        // Percentages of count are set only when count is non-zero and otherwise keep their
        // previous text, e.g. pv 45 with count 300 gives 15.0f before formatting.
        if (coupon.count != 0) {
            pvView = (TextView)
                    ((ViewGroup) ((ViewGroup) rootView.getChildAt(1)).getChildAt(2)).getChildAt(2);
            pvView.setText(Utils.formatNumber(coupon.pv * 100.0f / coupon.count, 1) + "%");

            recvView = (TextView)
                    ((ViewGroup) ((ViewGroup) rootView.getChildAt(1)).getChildAt(4)).getChildAt(2);
            recvView.setText(
                    Utils.formatNumber(coupon.recv_count * 100.0f / coupon.count, 1) + "%");
        }

        // The usage rate is taken against received coupons, e.g. 3 used of 12 received gives
        // 25.0f.
        if (coupon.recv_count != 0) {
            useView = (TextView)
                    ((ViewGroup) ((ViewGroup) rootView.getChildAt(1)).getChildAt(6)).getChildAt(2);
            useView.setText(
                    Utils.formatNumber(coupon.used_count * 100.0f / coupon.recv_count, 1) + "%");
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

    /**
     * Unmarshals the "extra_data" bytes into coupon through a Parcel, rewinding to position 0
     * before reading and recycling the parcel afterwards.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Tasks get the application context, while dialogs, toasts and navigation use the
        // activity.
        this.context = activity.getApplicationContext();

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        byte[] data = intent.getByteArrayExtra("extra_data");

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        coupon.readFromParcel(parcel);
        parcel.recycle();

        carAdapter = new CouponDetailAdapter(getActivity(), carCouponList, R.layout.item_coupon_detail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_coupon_detail, container, false);

        initViews(contentView);

        // mCreated lets onShowPage load only once the views exist; if the page was already marked
        // as showing, the load starts here.
        mCreated = true;

        if (mShowing) {
            onShowPage();
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail is fetched again on every resume, e.g. after returning from a car or order
        // screen.
        onShowPage();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // loadDetail's result touches actionBar and scrollView, so it runs only after
        // onCreateView.
        if (mCreated) {
            loadDetail();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose consume time and collect order guid are both non-zero open the order details;
        // every other row opens the car info screen.
        if (((CouponDetail.CarCouponList) carCouponList.get(position)).consume_timestamp != 0
                && ((CouponDetail.CarCouponList) carCouponList.get(position)).collect_order_guid != 0) {

            // The order passed on carries only the plate, the order guid and isRecorded.
            CollectOrder collectOrder = new CollectOrder();
            CarInfo carInfo = new CarInfo();
            carInfo.plate_num = ((CouponDetail.CarCouponList) carCouponList.get(position)).car.plate_num;
            collectOrder.carInfo = carInfo;
            collectOrder.guid = ((CouponDetail.CarCouponList) carCouponList.get(position)).collect_order_guid;
            collectOrder.isRecorded = true;

            // The order is written into a Parcel and sent as marshalled bytes under
            // "extra_order_data".
            Parcel parcel = Parcel.obtain();
            parcel.setDataPosition(0);
            collectOrder.writeToParcel(parcel);

            Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
            intent.putExtra("extra_order_data", parcel.marshall());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            return;
        }

        Intent intent = new Intent(activity, CarInfoActivity.class);
        intent.putExtra("extra_plate_number", ((CouponDetail.CarCouponList) carCouponList.get(position)).car.plate_num);
        // Opens the car info screen on tab 0.
        intent.putExtra("extra_default_tab", 0);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }
}
