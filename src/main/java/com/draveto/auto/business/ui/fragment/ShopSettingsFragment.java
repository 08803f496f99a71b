/*
 * Shows and edits a shop's profile on a settings screen. A background ShopInfoThread loads the
 * profile, run status, domain and WeChat binding counts; the callback copies them into the shared
 * shopInfo object, the edit fields and preferences. Saving copies the trimmed field text back into
 * shopInfo and hands it to SetShopInfoThread, which closes the screen on status 200. Other actions
 * share the domain text, fetch a QR image URL over HTTP for a share dialog, and open a recharge
 * screen whose OK result triggers a reload. The volatile loadTask and saveTask fields let only one
 * load and one save run at a time, and onAttach must run before the views are bound because the
 * listeners use the stored activity.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.RunInfo;
import com.draveto.auto.business.data.model.ShopInfo;
import com.draveto.auto.business.data.model.WechatInfo;
import com.draveto.auto.business.data.thread.SetShopInfoThread;
import com.draveto.auto.business.data.thread.ShopInfoThread;
import com.draveto.auto.customer.data.model.QRInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;
import app.ad.PermissionHelper;
import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.dialog.ShareDialog;
import app.dialog.TaskResultDialog;
import app.fragment.BaseFragment;
import app.fragment.RechargeFragment;
import app.prefs.PreferenceHelper;
import app.location.ImageSaver;

public class ShopSettingsFragment extends BaseFragment {
    private Context context;
    private Activity activity;

    /**
     * One ShopInfo instance is shared by load, save, the parcel step and onActivityResult; a load
     * copies selected fields into it instead of replacing the reference.
     */
    private ShopInfo shopInfo = new ShopInfo();
    private ImageView qrImage;
    private TextView runText;
    private TextView domainText;
    private EditText addrEdit;
    private SeekBar seekBar;
    private EditText nameEdit;
    private EditText invoiceEdit;
    private EditText faxEdit;
    private EditText telEdit;

    /**
     * Non-null while a load runs, so loadShopInfo returns early; the callback resets it to null
     * before its activity check, so a result that arrives after the screen has gone still frees
     * the guard.
     */
    private volatile ShopInfoThread loadTask;
    /**
     * The same one-at-a-time guard for saving: a second tap on save while a request is outstanding
     * is ignored.
     */
    private volatile SetShopInfoThread saveTask;

    private final ImageSaver shareCallback = new ImageSaver(this);

    /**
     * Writes the current shopInfo into a Parcel taken from the pool and rewinds it to position 0;
     * it is called once the camera permission listener fires.
     */
    private void serializeShopInfo() {
        Parcel outParcel = Parcel.obtain();
        shopInfo.writeToParcel(outParcel);
        outParcel.setDataPosition(0);
    }

    /**
     * Binds all views and listeners, then starts the first load, so every field exists before the
     * load callback writes to it.
     */
    private void initViews(View rootView) {
        ActionBar actionBar = rootView.findViewById(R.id.action_bar);
        // The back button finishes the host activity with the main page transition; getActivity is
        // checked because the fragment may already be detached.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.main_page_enter,
                            R.anim.main_page_exit);
                }
            }
        });
        // Opens RechargeFragment inside SmartFragmentActivity by passing its class name as the
        // extra.
        actionBar.addTextButton("充值", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到充值页面
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name",
                        RechargeFragment.class.getName());
                // Request code 46 must match the case in onActivityResult that reloads the data
                // after RESULT_OK.
                activity.startActivityForResult(intent, 46);
                activity.overridePendingTransition(R.anim.account_page_enter,
                        R.anim.account_page_exit);
            }
        });

        runText = rootView.findViewById(R.id.tv_run_status);
        domainText = rootView.findViewById(R.id.tv_shop_domain);
        nameEdit = rootView.findViewById(R.id.et_store_name);
        addrEdit = rootView.findViewById(R.id.et_access_addr);
        invoiceEdit = rootView.findViewById(R.id.et_shop_invoice);
        telEdit = rootView.findViewById(R.id.et_shop_tel);
        faxEdit = rootView.findViewById(R.id.et_shop_fax);

        // Tapping the domain shares it, but only after a load has filled it in, because
        // shareDomain ignores empty text.
        domainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDomain();
            }
        });

        // Asks for camera permission through the helper and serializes shopInfo when the listener
        // is called; the result array is not inspected.
        rootView.findViewById(R.id.btn_augmented_reality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestCameraPermission(new TaskListener() {
                    @Override
                    public void onResult(Object[] results) {
                        serializeShopInfo();
                    }
                }, requireActivity());
            }
        });

        rootView.findViewById(R.id.btn_save_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the trimmed text of the five edit fields into shopInfo before sending, so
                // "  Main St " is saved as "Main St"; chain_id keeps the value from the last
                // successful load.
                shopInfo.chain_addr = addrEdit.getText().toString().trim();
                shopInfo.chain_name = nameEdit.getText().toString().trim();
                shopInfo.invoice = invoiceEdit.getText().toString().trim();
                shopInfo.fax = faxEdit.getText().toString().trim();
                shopInfo.tel = telEdit.getText().toString().trim();
                saveShopInfo();
            }
        });

        qrImage = rootView.findViewById(R.id.iv_qr_image);
        // Each tap on the QR image requests the URL again; nothing is cached between taps.
        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchWechatQrCode();
            }
        });
        // The bar only displays bound versus total VIP counts, so it is disabled to stop the user
        // from dragging it.
        seekBar = rootView.findViewById(R.id.sb_vip_card_progress);
        seekBar.setEnabled(false);
        seekBar.setSelected(false);

        refreshData();
    }

    /**
     * Builds the endpoint from ApiPaths.preServerUrl, calls newCall with a null second argument,
     * and passes the result to handleQrCodeResult.
     */
    private void fetchWechatQrCode() {
        String url = String.format("%s/wechat/api/query_wechat_qrcode/",
                ApiPaths.preServerUrl);
        HttpManager manager = HttpManager.getInstance();
        manager.newCall(url, null)
                .enqueue(new TaskListener2<String>() {
                    @Override
                    public void onTaskStarted() {
                    }

                    @Override
                    public void onTaskDone(TaskResult result, String response) {
                        handleQrCodeResult(result, response);
                    }

                    private void handleQrCodeResult(TaskResult result, String response) {
                        // Returns without any UI if the fragment is detached or its activity is
                        // finishing, so no dialog is opened on a closing window.
                        final Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // On 200 the response is parsed as a JSON object and its "url" string is
                        // shared. On 202 result.desc is shown in a TaskResultDialog. Any other
                        // status goes to handleStatusCode.
                        switch (result.statusCode) {
                            case 200:
                                String qrUrl = GsonUtils.getJsonParser().parse(response)
                                        .getAsJsonObject().get("url").getAsString();
                                showQrShareDialog(qrUrl);
                                break;
                            case 202:
                                new TaskResultDialog(ShopSettingsFragment.this.activity, result.desc).show();
                                break;
                            default:
                                result.handleStatusCode(activity);
                                break;
                        }
                    }
                });
    }

    /**
     * Starts a ShopInfoThread unless one is already running; the casts below depend on the results
     * arriving in the order ShopInfo, RunInfo, domain string, WechatInfo.
     */
    private void loadShopInfo() {
        if (loadTask != null) {
            // 正在读取中
            return;
        }
        loadTask = new ShopInfoThread(context, new ConfirmCallback() {
            @Override
            public void onResult(final TaskResult taskResult, Object... results) {
                final ShopInfo newInfo = (ShopInfo) results[0];
                final RunInfo runInfo = (RunInfo) results[1];
                final String domain = (String) results[2];
                final WechatInfo wechatInfo = (WechatInfo) results[3];
                loadTask = null;

                final Activity act = getActivity();
                if (act != null && !act.isFinishing()) {
                    // The UI work is posted with runOnUiThread because it sets text on views.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-200 result leaves the fields, preferences and shopInfo
                            // unchanged and shows no message.
                            if (taskResult.statusCode == 200) {
                                shopInfo.chain_addr = newInfo.chain_addr;
                                shopInfo.chain_id = newInfo.chain_id;
                                shopInfo.chain_name = newInfo.chain_name;
                                shopInfo.invoice = newInfo.invoice;
                                shopInfo.fax = newInfo.fax;
                                shopInfo.tel = newInfo.tel;
                                // Each loaded value, including the domain, is also written to
                                // preferences under its own key, so it stays available after this
                                // screen closes.
                                PreferenceHelper.putString(activity, PreferenceHelper.shopNameKey, newInfo.chain_name);
                                PreferenceHelper.putString(activity, PreferenceHelper.shopFaxKey, newInfo.fax);
                                PreferenceHelper.putString(activity, PreferenceHelper.shopInvoiceKey, newInfo.invoice);
                                PreferenceHelper.putString(activity, PreferenceHelper.shopTelKey, newInfo.tel);
                                PreferenceHelper.putString(activity, PreferenceHelper.shopAddressKey, newInfo.chain_addr);
                                PreferenceHelper.putString(activity, PreferenceHelper.shopDomainNameKey, domain);
                                addrEdit.setText(newInfo.chain_addr);
                                faxEdit.setText(newInfo.fax);
                                invoiceEdit.setText(newInfo.invoice);
                                nameEdit.setText(newInfo.chain_name);
                                telEdit.setText(newInfo.tel);
                                domainText.setText(domain);
                                // Progress is set only when the total is positive; a total of 50
                                // with 12 bound gives max 50 and progress 12. A total of 0 leaves
                                // the bar as it was. Both counts are cast to int.
                                if (wechatInfo.getVip_all_count() > 0) {
                                    seekBar.setMax((int) wechatInfo.getVip_all_count());
                                    seekBar.setProgress((int) wechatInfo.getWechat_bind_count());
                                }
                                // Renders run days and expiry date in grey, then the expired or
                                // normal status text in green; the colour is the same for both
                                // states.
                                runText.setText(Html.fromHtml(String.format("<font color=\"#666666\">运行天数：%s 天<br/>到期时间：%s<br/>运行状态：</font><font color=\"#44a110\">%s</font>",
                                        runInfo.run_days, runInfo.expire_dt, (runInfo.expired ? "账号过期" : "正常运行"))));
                            }
                        }
                    });
                }
            }

            @Override
            public void onTaskStarted() {
            }
        });
        loadTask.start();
    }

    /**
     * A null or empty URL shows a toast and stops; otherwise the URL is wrapped in a QRInfo with a
     * fixed name, the dialog content is hidden, and the dialog is shown only while the activity is
     * still alive.
     */
    private void showQrShareDialog(String qrUrl) {
        if (TextUtils.isEmpty(qrUrl)) {
            Utils.showToast(activity, "无法分享");
            return;
        }
        QRInfo qrInfo = new QRInfo();
        qrInfo.setWebImageUrl(qrUrl);
        qrInfo.setName("门店公众号二维码");
        ShareDialog dialog = new ShareDialog(activity, qrInfo, shareCallback);
        dialog.hideContent();
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Sends the shared shopInfo through SetShopInfoThread. On 200 it shows a toast and finishes
     * with the same transition as the back button; any other status goes to handleStatusCode.
     */
    private void saveShopInfo() {
        if (saveTask != null) {
            // 正在保存中
            return;
        }
        saveTask = new SetShopInfoThread(context, new ConfirmCallback() {
            @Override
            public void onResult(final TaskResult taskResult, Object... results) {
                // The guard is cleared first, so after a failed save the user can press save
                // again.
                saveTask = null;

                final Activity act = getActivity();
                if (act != null && !act.isFinishing()) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (taskResult.statusCode == 200) {
                                Utils.showToast(act, "保存成功");
                                act.finish();
                                act.overridePendingTransition(R.anim.main_page_enter, R.anim.main_page_exit);
                            } else {
                                taskResult.handleStatusCode(act);
                            }
                        }
                    });
                }
            }

            @Override
            public void onTaskStarted() {
            }
        }, shopInfo);
        saveTask.start();
    }

    /**
     * initViews and the recharge result both reload through this method, which simply starts a
     * load.
     */
    private void refreshData() {
        loadShopInfo();
    }

    /**
     * Sends the domain text as plain text through a system chooser, with one string used as both
     * subject and chooser title; empty text starts nothing.
     */
    public void shareDomain() {
        String domain = domainText.getText().toString();
        if (TextUtils.isEmpty(domain)) {
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享门店域名");
        sendIntent.putExtra(Intent.EXTRA_TEXT, domain);
        startActivity(Intent.createChooser(sendIntent, "分享门店域名"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries a marshalled ShopInfo in "extra_data", code 46 is the recharge
        // result, and other codes are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    byte[] byteArray = data.getByteArrayExtra("extra_data");
                    Parcel inParcel = Parcel.obtain();
                    // Unmarshals the whole array and rewinds to 0 before readFromParcel, then
                    // recycles the parcel; only the address field is pushed back to the screen,
                    // while the other values just update shopInfo.
                    inParcel.unmarshall(byteArray, 0, byteArray.length);
                    inParcel.setDataPosition(0);
                    shopInfo.readFromParcel(inParcel);
                    inParcel.recycle();
                    addrEdit.setText(shopInfo.chain_addr);
                }
                break;
            case 46:
                if (resultCode == Activity.RESULT_OK) {
                    refreshData();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host activity for dialogs and transitions, and its application context, which
        // is the context passed to the load and save threads.
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, binds views, then marks the view created;
        // if the page is already showing, onShowPage runs now that the views exist.
        View rootView = inflater.inflate(R.layout.fragment_shop_setting, container, false);
        initViews(rootView);
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the created flag set in onCreateView before the base class tears the view down.
        mCreated = false;
        super.onDestroyView();
    }

    /**
     * This override and the other lifecycle overrides here only delegate to BaseFragment and add
     * no behaviour of their own.
     */
    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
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
