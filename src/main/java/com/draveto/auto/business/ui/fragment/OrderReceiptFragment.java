/*
 * Shows an order receipt built from intent extras and three cached item lists, lets the user
 * export it as an image to the photo album or to a WeChat chat, and refreshes the shop header from
 * the server. onAttach reads the order fields and copies the lists out of CacheHolder.
 * onCreateView builds the rows, totals and header through initViews, and once the page is showing
 * and its view exists, onShowPage starts loadShopInfo. The header is always drawn from
 * preferences: bindShopInfo reads them, and a successful load writes them and calls bindShopInfo
 * again. The captured receipt bitmap is shared by both export paths and released in onDestroyView.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.data.model.RunInfo;
import com.draveto.auto.business.data.model.ShopInfo;
import com.draveto.auto.business.data.model.WechatInfo;
import com.draveto.auto.business.data.thread.ShopInfoThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.util.ImageUtil;
import com.draveto.auto.util.StatReporter;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import app.callback.ConfirmCallback;
import app.prefs.PreferenceHelper;
import app.dialog.BaseDialog;
import app.fragment.BaseFragment;
import app.location.ImageSaver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrderReceiptFragment extends BaseFragment {

    /**
     * Mileage from the intent; onAttach may set it to null, and initViews treats null and empty
     * alike to decide whether the info block gets a mileage line.
     */
    private String mCarIntoKm = "";

    private Context mContext;
    private Activity mActivity;

    private TextView mShopInfoView;
    private TextView mTitleView;
    private String mOrderTitle;

    private LinearLayout mReceiptLayout;
    private AtMostListView mServiceList, mProductList, mPayList;
    private MultiTypeAdapter mServiceAdapter, mProductAdapter, mPayAdapter;
    /**
     * Raw lists filled in onAttach from the cache; each must hold the row type its adapter and the
     * totals loop cast to (ServiceItem2, ProductItem, PayItem2), or binding fails with
     * ClassCastException.
     */
    private List mServiceItems = new ArrayList();
    private List mProductItems = new ArrayList();
    private List mPayItems = new ArrayList();

    private String mOrderTime, mOrderNum, mPlateNum, mBrand, mOwnerName, mPhoneNum;
    private final ImageSaver imageSaver = new ImageSaver(this);
    /**
     * Receipt image captured on the first export and reused by later exports until onDestroyView
     * recycles it.
     */
    private Bitmap mReceiptBitmap;

    /**
     * Non-null while a ShopInfoThread is running; loadShopInfo uses it to refuse a second load,
     * and the result callback clears it.
     */
    private volatile ShopInfoThread mLoadTask;

    /**
     * Row models for the three receipt sections; their public fields are read directly by the
     * adapters and by the totals loop in initViews.
     */
    public static class ServiceItem2 {
        public double amount;
        public String name;
    }

    /**
     * type is matched against three codes in initViews to split discount entries from ordinary
     * payments.
     */
    public static class PayItem2 {
        public int type;
        public double amount;
        public String name;
    }

    public static class ProductItem {
        public double count;
        public double price;
        public String name;
    }

    /**
     * Builds the footer from saved shop preferences: name, phone, an optional fax line, then
     * address. The fax segment carries its own trailing newline, so when no fax is saved the
     * address follows the phone directly with no blank line.
     */
    private void bindShopInfo() {
        mShopInfoView.setText(String.format("%s\n电话：%s\n%s地址：%s",
                PreferenceHelper.getString2(getActivity(), PreferenceHelper.shopNameKey, ""),
                PreferenceHelper.getString2(getActivity(), PreferenceHelper.shopTelKey, ""),
                TextUtils.isEmpty(PreferenceHelper.getString2(getActivity(), PreferenceHelper.shopFaxKey, "")) ? "" : String.format("传真：%s\n", PreferenceHelper.getString2(getActivity(), PreferenceHelper.shopFaxKey, "")),
                PreferenceHelper.getString2(getActivity(), PreferenceHelper.shopAddressKey, "")));
        // The title joins the saved invoice header, or a fixed placeholder when none is saved,
        // with the order title taken from the intent.
        mTitleView.setText(String.format("%s-%s", PreferenceHelper.getString2(getActivity(), PreferenceHelper.shopInvoiceKey, "未知"), mOrderTitle));
    }

    /**
     * Encodes a bitmap as PNG bytes and returns null for a null bitmap; PNG is lossless, so the
     * quality argument has no effect.
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // 生成 transaction：前缀加当前时间戳
    private String withTimestamp(String type) {
        // A null prefix yields only the millisecond count; otherwise the prefix comes first, so
        // "img" gives "img" followed by the digits.
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    private void initViews(View contentView) {
        ActionBar actionBar = (ActionBar) contentView.findViewById(R.id.action_bar);
        // Back closes the whole activity with the close animation; the null check covers taps
        // after the fragment has been detached.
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
        // Export opens a two-choice dialog: the positive button saves to the album and the
        // negative one sends to a WeChat chat, and each path dismisses the dialog itself.
        actionBar.addTextButton("导出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.reportEvent(mContext, "1002");
                final BaseDialog dialog = new BaseDialog(getActivity());
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                dialog.setMessage("导出电子凭据到：");
                dialog.positiveButton.setText("本地相册");
                dialog.positiveButton.setBackgroundResource(R.drawable.selector_btn_ordinary);
                dialog.negativeButton.setText("微信朋友");
                dialog.show();

                dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatReporter.reportEvent(mContext, "1004");
                        // The capture happens only once; the same bitmap then also serves the
                        // WeChat path.
                        if (mReceiptBitmap == null)
                            mReceiptBitmap = ImageUtil.captureView(mReceiptLayout);
                        // The toast and the dismissal happen inside the ImageSaver callback, so
                        // the dialog stays open until the saver invokes it.
                        imageSaver.saveBitmap(mReceiptBitmap, uri -> saveToAlbum(dialog, uri));
                    }

                    private void saveToAlbum(BaseDialog dialog, Uri uri) {
                        Utils.showToast(getActivity(), "已保存到系统相册");
                        dialog.dismiss();
                    }
                });

                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatReporter.reportEvent(mContext, "1003");
                        if (mReceiptBitmap == null)
                            mReceiptBitmap = ImageUtil.captureView(mReceiptLayout);

                        WXImageObject imageObject = new WXImageObject(mReceiptBitmap);

                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imageObject;

                        // A 28x28 scaled copy is PNG-encoded for the message thumbnail, while the
                        // full bitmap goes into the image object.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(mReceiptBitmap, 28, 28, true);
                        msg.thumbData = toPngBytes(thumbBmp);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The transaction is just the current millisecond count, so two requests
                        // sent in the same millisecond would share an id.
                        req.transaction = withTimestamp(null);
                        req.message = msg;
                        // WXSceneSession sends to a single chat rather than to moments or
                        // favourites.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        InitApp.getWxApi().sendReq(req);

                        dialog.dismiss();
                    }
                });
            }
        });

        // This layout is what gets captured as the exported image.
        mReceiptLayout = (LinearLayout) contentView.findViewById(R.id.screen_view);
        mServiceAdapter = new MultiTypeAdapter(getActivity(), mServiceItems, R.layout.item_order_receipt) {
            public void bindService(final ViewHolder holder, final ServiceItem2 item) {
                TextView titleTV = (TextView) holder.findViewById(com.bumptech.glide.R.id.title);
                TextView contentTV = (TextView) holder.findViewById(R.id.price);

                // Rows are numbered from 1 by list position, so the third service reads "3. "
                // followed by its name.
                titleTV.setText((holder.getPosition() + 1) + ". " + item.name);
                contentTV.setText("" + Utils.formatNumber(item.amount));
            }

            @Override
            public void convert(ViewHolder holder, Object item) {
                bindService(holder, (ServiceItem2) item);
            }
        };
        mProductAdapter = new MultiTypeAdapter(getActivity(), mProductItems, R.layout.item_order_receipt) {
            public void bindProduct(final ViewHolder holder, final ProductItem item) {
                TextView titleTV = (TextView) holder.findViewById(com.bumptech.glide.R.id.title);
                TextView contentTV = (TextView) holder.findViewById(R.id.price);

                // Product rows add the quantity after the name, and the right column shows price
                // as stored, not multiplied by count.
                titleTV.setText((holder.getPosition() + 1) + ". " + item.name + " x" + Utils.formatNumber(item.count));
                contentTV.setText("" + Utils.formatNumber(item.price));
            }

            @Override
            public void convert(ViewHolder holder, Object item) {
                bindProduct(holder, (ProductItem) item);
            }
        };
        mPayAdapter = new MultiTypeAdapter(getActivity(), mPayItems, R.layout.item_order_receipt) {
            public void bindPay(final ViewHolder holder, final PayItem2 item) {
                TextView titleTV = (TextView) holder.findViewById(com.bumptech.glide.R.id.title);
                TextView contentTV = (TextView) holder.findViewById(R.id.price);

                // Payment rows carry no number prefix.
                titleTV.setText(item.name);
                contentTV.setText("" + Utils.formatNumber(item.amount));
            }

            @Override
            public void convert(ViewHolder holder, Object item) {
                bindPay(holder, (PayItem2) item);
            }
        };

        mServiceList = (AtMostListView) contentView.findViewById(R.id.list_service);
        mProductList = (AtMostListView) contentView.findViewById(R.id.list_product);
        mPayList = (AtMostListView) contentView.findViewById(R.id.list_pay);
        mServiceList.setAdapter(mServiceAdapter);
        mProductList.setAdapter(mProductAdapter);
        mPayList.setAdapter(mPayAdapter);

        // Totals are computed once here from the lists loaded in onAttach. Services add amount and
        // products add price. Each pay item goes to youhui when its type is one of the three
        // listed codes, and to payTotal otherwise. Example: services of 100 and 50, one product
        // priced 30, a type 100206 pay item of 20 and another pay item of 160 give total 180,
        // youhui 20 and payTotal 160.
        double total = 0, youhui = 0, payTotal = 0;
        for (ServiceItem2 member : (List<ServiceItem2>) mServiceItems) {
            total += member.amount;
        }
        for (ProductItem member : (List<ProductItem>) mProductItems) {
            total += member.price;
        }
        for (PayItem2 member : (List<PayItem2>) mPayItems) {
            if (member.type == 100208
                    || member.type == 100206
                    || member.type == 100203) {
                youhui += member.amount;
                continue;
            }
            payTotal += member.amount;
        }

        TextView totalTV = (TextView) contentView.findViewById(R.id.price_target);
        TextView youhuiTV = (TextView) contentView.findViewById(R.id.tv_discounted);
        TextView payTotalTV = (TextView) contentView.findViewById(R.id.price_total);

        totalTV.setText(getString(R.string.order_receipt_str_3, Utils.formatNumber(total)));
        youhuiTV.setText(getString(R.string.order_receipt_str_2, Utils.formatNumber(youhui)));
        payTotalTV.setText(getString(R.string.order_receipt_str, Utils.formatNumber(payTotal)));

        // An empty section hides its title, divider and list, so the receipt shows no bare
        // headers.
        if (mPayItems.size() == 0) {
            contentView.findViewById(R.id.pay_title).setVisibility(View.GONE);
            contentView.findViewById(R.id.pay_divider).setVisibility(View.GONE);
            mPayList.setVisibility(View.GONE);
        }
        if (mServiceItems.size() == 0) {
            contentView.findViewById(R.id.service_title).setVisibility(View.GONE);
            contentView.findViewById(R.id.service_divider).setVisibility(View.GONE);
            mServiceList.setVisibility(View.GONE);
        }
        if (mProductItems.size() == 0) {
            contentView.findViewById(R.id.product_divider).setVisibility(View.GONE);
            contentView.findViewById(R.id.product_title).setVisibility(View.GONE);
            mProductList.setVisibility(View.GONE);
        }

        TextView textView = (TextView) contentView.findViewById(R.id.content);
        // isEmpty covers both an absent extra (null) and an empty string; only in those cases is
        // the mileage line left out.
        if (TextUtils.isEmpty(mCarIntoKm)) {
            textView.setText(String.format("单号：%s\n车牌：%s\n车型：%s\n姓名：%s\n电话：%s\n时间：%s",
                    mOrderNum, mPlateNum, mBrand, mOwnerName, mPhoneNum, mOrderTime));
        } else {
            textView.setText(String.format("单号：%s\n车牌：%s\n车型：%s\n里程：%s\n姓名：%s\n电话：%s\n时间：%s",
                    mOrderNum, mPlateNum, mBrand, mCarIntoKm, mOwnerName, mPhoneNum, mOrderTime));
        }

        // These views must be found before bindShopInfo writes into them; a later successful load
        // calls bindShopInfo on the same views.
        mShopInfoView = (TextView) contentView.findViewById(R.id.foot_content);
        mTitleView = (TextView) contentView.findViewById(R.id.invoice_title);
        bindShopInfo();
    }

    private void loadShopInfo() {
        // Only one load runs at a time; a call made while a load is running is ignored.
        if (mLoadTask != null)
            return;

        mLoadTask = new ShopInfoThread(mContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, final Object... args) {
                // The callback arguments are read by position: shop info, run info, domain name,
                // then WeChat info.
                final ShopInfo shopInfo = (ShopInfo) args[0];
                final RunInfo runInfo = (RunInfo) args[1];
                final String domainName = (String) args[2];
                final WechatInfo wechatInfo = (WechatInfo) args[3];

                // The task is cleared before the activity check, so a later onShowPage can start a
                // fresh load even when this result is dropped.
                mLoadTask = null;

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Preference writes and the header update run on the UI thread, because
                // bindShopInfo sets view text.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a 200 status stores the values; any other result leaves the saved
                        // shop info and the displayed header unchanged.
                        if (result.statusCode == 200) {
                            PreferenceHelper.putString(mActivity, PreferenceHelper.shopNameKey, shopInfo.chain_name);
                            PreferenceHelper.putString(mActivity, PreferenceHelper.shopFaxKey, shopInfo.fax);
                            PreferenceHelper.putString(mActivity, PreferenceHelper.shopInvoiceKey, shopInfo.invoice);
                            PreferenceHelper.putString(mActivity, PreferenceHelper.shopTelKey, shopInfo.tel);
                            PreferenceHelper.putString(mActivity, PreferenceHelper.shopAddressKey, shopInfo.chain_addr);
                            // The domain name is saved alongside the shop fields but is not shown
                            // on this receipt.
                            PreferenceHelper.putString(mActivity, PreferenceHelper.shopDomainNameKey, domainName);

                            bindShopInfo();
                        }
                    }
                });
            }
        });
        mLoadTask.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
        // The application context feeds StatReporter and ShopInfoThread, while the activity itself
        // is kept for preference writes and for the isFinishing check in onDestroy.
        mContext = activity.getApplicationContext();

        Intent data = activity.getIntent();
        // Without an intent, no fields or lists are loaded and this method does not set mShowing.
        if (data == null) {
            return;
        }

        mOrderTime = data.getStringExtra("order_time");
        mOrderNum = data.getStringExtra("order_num");
        mPlateNum = data.getStringExtra("order_plate_num");
        mBrand = data.getStringExtra("order_brand");
        mOwnerName = data.getStringExtra("order_owner_name");
        mPhoneNum = data.getStringExtra("order_phone_num");
        mCarIntoKm = data.getStringExtra("car_into_km");
        mOrderTitle = data.getStringExtra("order_title");

        // A missing cache entry makes addAll throw, and the catch then finishes the activity
        // instead of showing a partial receipt.
        try {
            mServiceItems.clear();
            // Each cached list stays until the screen closes for good (onDestroy), so a
            // recreated fragment reads it again.
            mServiceItems.addAll((Collection) CacheHolder.INSTANCE.get("service_list_data"));

            mProductItems.clear();
            mProductItems.addAll((Collection) CacheHolder.INSTANCE.get("product_list_data"));

            mPayItems.clear();
            mPayItems.addAll((Collection) CacheHolder.INSTANCE.get("pay_list_data"));
        } catch (Exception e) {
            activity.finish();
        }

        // Marks the page as shown; onCreateView reads this flag to call onShowPage once the views
        // exist.
        mShowing = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_order_receipt, container, false);

        // initViews must run before mCreated is set and onShowPage is called, since the load
        // result binds into the views created there.
        initViews(contentView);

        mCreated = true;
        // Handles a page that was shown before its view existed; onShowPage itself skips loading
        // while mCreated is false.
        if (mShowing) {
            onShowPage();
        }
        return contentView;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onDestroyView() {
        mCreated = false;

        // Recycling frees the captured pixels, and resetting the field to null makes the next
        // export capture again from a new view.
        if (mReceiptBitmap != null) {
            mReceiptBitmap.recycle();
            mReceiptBitmap = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same three keys that onAttach reads are dropped here, and only when the activity is
        // finishing.
        if (mActivity.isFinishing()) {
            CacheHolder.INSTANCE.remove("service_list_data");
            CacheHolder.INSTANCE.remove("product_list_data");
            CacheHolder.INSTANCE.remove("pay_list_data");
        }
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        // Loading waits for the view, since the result updates the header views.
        if (mCreated) {
            loadShopInfo();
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
