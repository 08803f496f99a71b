/*
 * Lets staff buy a number of uses of either a service item or an entity package for one VIP
 * member, then posts the purchase to the recharge endpoint. initView unpacks the member from the
 * host intent, binds the views and sets up the shared loader, and it must run before loadData and
 * any click, because both use the loader and views it sets. Item, expiry date, bound plate, pay
 * type and the single commission employee are gathered from dialogs and child screens, whose
 * results come back through onActivityResult keyed by request code. validateAndRecharge turns the
 * form into a VipItemRechargeInfo, and submitRecharge sends it. For the pay account with interId
 * 100222, a barcode scan screen runs first, and its result triggers the submission.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.StatusMessages;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.business.ui.activity.EntityListActivity;
import com.draveto.auto.business.ui.activity.ServiceListActivity;
import com.draveto.auto.business.ui.fragment.DeductAdapter;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.customer.data.model.VipItemRechargeInfo;
import com.draveto.auto.customer.ui.ExpiryYearDialog;
import com.draveto.auto.customer.ui.LimitedCarListDialog;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.model.LimitedCarInfo;
import com.draveto.auto.model.MyBaseFragment;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import app.dialog.MessageDialog;
import app.dialog.TaskResultDialog;
import app.dialog.TextDialog;
import app.reminder.CommissionEmployeeFragment;
import app.ui.widget.LoadingDialog;
import app.ui2.PartyInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * One onClick handles every button that initView registers, switching on the view id. vipDetails
 * is created in the constructor so that initView has an object to read the parcel into.
 */
public class VipItemRechargeFragment extends MyBaseFragment implements View.OnClickListener {

    /**
     * Set at the start of initView. Request codes 2, 12 and 41 are started through this activity,
     * while request 45 is started through the fragment itself.
     */
    private FragmentActivity hostActivity;
    private RadioGroup itemTypeGroup;
    private TextView itemNameView;
    private TextView extraView;
    private TextView secondaryView;
    private TextView tertiaryView;
    private EditText countInput;
    private EditText amountInput;
    private TextView expireDateView;
    private TextView plateView;
    private TextView payTypeView;

    /**
     * Filled from the host intent; its guid is sent as vip_guid and its card_num feeds the plate
     * dialog.
     */
    private VipDetails vipDetails;
    /**
     * Obtained in initView and released in onDestroy; supplies pay types, default items and the
     * pay type and deduct dialogs.
     */
    private ItemDataLoader loader;
    /**
     * Kept when the user switches to service mode, so switching back to entity mode restores it
     * without another load.
     */
    private EntityItem selectedEntity;
    private ExpiryYearDialog datePicker;
    private LimitedCarListDialog limitedCarDialog;
    private PartyInfo payAccount;
    /**
     * Null means no service is chosen, which validateAndRecharge rejects while in service mode.
     */
    private ServiceItem selectedService;
    /**
     * Epoch milliseconds of the chosen expiry date; the default 0 means none chosen and blocks
     * submission.
     */
    private long expireTime;
    /**
     * Empty or null means no plate is bound, and then bind_plate_num is left out of the request.
     */
    private String plateNumber;
    /**
     * Built by validateAndRecharge and read by submitRecharge; on the scan path it must survive
     * until request 45 returns.
     */
    private VipItemRechargeInfo rechargeInfo;
    /**
     * Holds the commission entries; the add button refuses a second one, and submitRecharge only
     * sends the entry at index 0.
     */
    private DeductAdapter deductAdapter;

    public VipItemRechargeFragment() {
        vipDetails = new VipDetails();
    }

    /**
     * Expects rechargeInfo and payAccount to be set, which validateAndRecharge guarantees before
     * it calls this directly or opens the scan step.
     */
    private void submitRecharge() {
        LoadingDialog dialog = new LoadingDialog(getActivity());
        Utils.showDialog(dialog);

        ArrayList<BasicNameValuePair> nvps = new ArrayList<>();
        // When this yields null, neither employee_guid nor deduct is sent.
        DeductInfo deductInfo = deductAdapter.getDeductInfo(0);
        if (deductInfo != null) {
            nvps.add(new BasicNameValuePair("employee_guid", "" + deductInfo.employee_guid));
            nvps.add(new BasicNameValuePair("deduct", "" + deductInfo.deduct));
        }
        if (!TextUtils.isEmpty(plateNumber)) {
            nvps.add(new BasicNameValuePair("bind_plate_num", plateNumber));
        }
        // After a scan, remark holds the code read back in request 45, and it is sent as bar_code;
        // an empty remark omits the field.
        if (!TextUtils.isEmpty(payAccount.remark)) {
            nvps.add(new BasicNameValuePair("bar_code", payAccount.remark));
        }

        // The "" + prefix turns numeric fields into strings; expire_dt is already text in
        // yyyy/MM/dd form.
        nvps.add(new BasicNameValuePair("vip_guid", "" + rechargeInfo.vip_guid));
        nvps.add(new BasicNameValuePair("pay_type_guid", "" + rechargeInfo.pay_type_guid));
        nvps.add(new BasicNameValuePair("count", "" + rechargeInfo.count));
        nvps.add(new BasicNameValuePair("price", "" + rechargeInfo.price));
        nvps.add(new BasicNameValuePair("expire_dt", rechargeInfo.expire_dt));
        nvps.add(new BasicNameValuePair("item_type", "" + rechargeInfo.item_type));
        nvps.add(new BasicNameValuePair("item_guid", "" + rechargeInfo.item_guid));

        String url = NetUtils.buildCarwashingUrl(ApiPaths.vipRechargeItemPath);
        Call call = HttpManager.getInstance().newCall(url, nvps);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onFailure(Call call, Exception e) {
                // The loading dialog is closed first in both callbacks, so it never stays up once
                // the call ends.
                Utils.dismissDialog(dialog);
                Utils.showToast("网络连接失败，请检查网络后重试");
            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                Utils.dismissDialog(dialog);

                // Scan payments report their outcome by status code and show a result dialog,
                // while other pay types rely on isSuccessful.
                if (payAccount.interId == 100222L) { // 使用扫描二维码实时交易支付的，需要额外处理。
                    // A 400 goes to the shared status handler and shows no result dialog.
                    if (result.statusCode == 400) {
                        result.handleStatusCode(getActivity());
                        return;
                    }

                    TaskResultDialog dialog = new TaskResultDialog(getActivity());
                    switch (result.statusCode) {
                        case 200:
                            dialog.setMessage("支付成功");
                            // The screen closes only when the success dialog is dismissed, so the
                            // operator sees the message first; RESULT_OK is set before finish so
                            // the caller receives it.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    hostActivity.setResult(Activity.RESULT_OK);
                                    hostActivity.finish();
                                    hostActivity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                                }
                            });
                            break;

                        case 251:
                            // The server's desc, when present, is appended in parentheses to the
                            // failure text.
                            dialog.setMessage(TextUtils.isEmpty(result.desc) ? "支付失败"
                                    : "支付失败（" + result.desc + "）");
                            break;

                        case 252: // 用户取消支付
                            dialog.setMessage(TextUtils.isEmpty(result.desc) ? "支付取消"
                                    : "支付取消（" + result.desc + "）");
                            break;

                        // With no desc, StatusMessages supplies text for the raw status code
                        // inside the failure message.
                        default:
                            dialog.setMessage(TextUtils.isEmpty(result.desc)
                                    ? "支付失败（" + StatusMessages.getMessage(
                                            getActivity().getApplicationContext(),
                                            result.statusCode) + "）" :
                                    "支付失败（" + result.desc + "）");
                            break;

                    }
                    Utils.showDialog(dialog);
                } else if (result.isSuccessful()) {
                    Utils.showToast("购买成功!");

                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                    hostActivity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                } else {
                    // On failure the form stays open, so the user can correct it and submit again.
                    result.handleStatusCode(hostActivity);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip_item_recharge;
    }

    @Override
    public void initView() {
        // With no intent the method returns before any view, listener or loader is set up.
        hostActivity = getActivity();
        Intent intent = hostActivity.getIntent();
        if (intent == null) {
            return;
        }

        // The extra is a marshalled VipDetails. setDataPosition(0) rewinds the parcel so reading
        // starts at the first byte, and recycle returns it afterwards.
        byte[] bytes = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        vipDetails.readFromParcel(parcel);
        parcel.recycle();

        // The loader is keyed by the host activity.
        loader = ItemDataLoader.getInstance(hostActivity);

        ActionBar actionBar = rootView.findViewById(R.id.action_bar);
        // The back button finishes the host without setting a result, so the caller sees no
        // RESULT_OK.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hostActivity != null) {
                    hostActivity.finish();
                    hostActivity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });

        itemTypeGroup = rootView.findViewById(R.id.group_item_type);
        itemNameView = rootView.findViewById(R.id.tv_item_name);
        itemNameView.setOnClickListener(this);
        extraView = rootView.findViewById(R.id.tv_item_name_extra);
        secondaryView = rootView.findViewById(R.id.tv_item_secondary);
        tertiaryView = rootView.findViewById(R.id.tv_item_tertiary);
        ImageView clearItemBtn = rootView.findViewById(R.id.btn_clear_item);

        countInput = rootView.findViewById(R.id.edit_count);
        amountInput = rootView.findViewById(R.id.edit_amount);
        rootView.findViewById(R.id.btn_expire_date).setOnClickListener(this);
        rootView.findViewById(R.id.btn_bind_plate).setOnClickListener(this);
        rootView.findViewById(R.id.btn_pay_type).setOnClickListener(this);
        expireDateView = rootView.findViewById(R.id.tv_expire_date);
        plateView = rootView.findViewById(R.id.tv_vip_plate);
        payTypeView = rootView.findViewById(R.id.tv_pay_type);
        rootView.findViewById(R.id.btn_add_commission).setOnClickListener(this);
        rootView.findViewById(R.id.btn_submit).setOnClickListener(this);
        AtMostListView deductListView = rootView.findViewById(R.id.lv_commission);

        // Registered before the check call below, so that call goes through this listener whenever
        // it changes the selection.
        itemTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btn_mode_service) {
                    setServiceItem(selectedService);
                } else if (checkedId == R.id.btn_mode_entity) {
                    // The first switch to entity mode loads a default package; later switches
                    // reuse the one already chosen.
                    if (selectedEntity == null) {
                        requestEntityItem();
                    } else {
                        setEntityItem(selectedEntity);
                    }
                }
            }
        });
        itemTypeGroup.check(R.id.btn_mode_service);

        deductAdapter = new DeductAdapter(hostActivity);
        deductListView.setEmptyView(rootView.findViewById(R.id.view_empty));
        deductListView.setAdapter(deductAdapter);
        // Tapping a row reopens the deduct dialog for that entry with false, whereas a newly
        // picked employee in request 41 passes true.
        deductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DeductInfo info = deductAdapter.getDeductInfo(position);
                if (info == null) {
                    return;
                }
                loader.showDeductDialog(info, deductAdapter, false);
            }
        });
        deductAdapter.setAllowDelete(true);
        // Deletion asks first, and the entry is removed only when the dialog's negative button is
        // pressed.
        deductAdapter.setListener(new DeductAdapter.OnDeductDeleteListener() {
            @Override
            public void onDeductDelete(final DeductInfo info) {
                final TextDialog textDialog = new TextDialog(hostActivity, info.employee_name);
                textDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deductAdapter.removeDeduct(info);
                        Utils.dismissDialog(textDialog);
                    }
                });
                // The dialog is not shown while the host is finishing.
                if (!hostActivity.isFinishing()) {
                    Utils.showDialog(textDialog);
                }
            }
        });
    }

    @Override
    public void loadData() {
        loader.loadPayTypes(new TaskListener() {
            @Override
            public void onResult(Object[] results) {
                // setPayAccount reads results[0], so the loader must deliver at least one element,
                // which may be null.
                PartyInfo[] payTypes = (PartyInfo[]) results;
                setPayAccount(payTypes);
            }
        });

        if (isServiceMode()) {
            loader.loadServiceItems(new TaskListener() {
                @Override
                public void onResult(Object[] results) {
                    ServiceItem[] serviceItems = (ServiceItem[]) results;
                    // Only the first service item becomes the default choice.
                    setServiceItem(serviceItems[0]);
                }
            });
        } else {
            requestEntityItem();
        }
    }

    /**
     * Fills in a default package from the first element the loader returns; used on the first
     * entry to entity mode and by loadData.
     */
    private void requestEntityItem() {

        loader.loadEntityItems(new TaskListener() {
            @Override
            public void onResult(Object[] results) {
                EntityItem[] items = (EntityItem[]) results;
                setEntityItem(items[0]);
            }
        });
    }

    private boolean isServiceMode() {
        return itemTypeGroup.getCheckedRadioButtonId() == R.id.btn_mode_service;
    }

    /**
     * A null item only blanks the label, and selectedEntity keeps its previous value, unlike
     * setServiceItem, which clears its field.
     */
    private void setEntityItem(EntityItem item) {
        if (item == null) {
            itemNameView.setText("");
            return;
        }
        selectedEntity = item;
        itemNameView.setText(item.name);
    }

    /**
     * A null first element clears payAccount, which makes validateAndRecharge refuse to submit.
     */
    private void setPayAccount(PartyInfo[] results) {
        PartyInfo typeInfo = results[0];
        if (typeInfo == null) {
            payAccount = null;
            payTypeView.setText("");
            return;
        }
        payAccount = typeInfo;
        payTypeView.setText(typeInfo.name);
    }

    /**
     * A null item clears both the selection and the label, so validation then asks the user to
     * choose a service.
     */
    private void setServiceItem(ServiceItem item) {
        if (item == null) {
            selectedService = null;
            itemNameView.setText("");
            return;
        }

        selectedService = item;
        itemNameView.setText(item.name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request codes 2 and 12 match the cases in onActivityResult that parse the service
            // and package pickers. The service picker runs in single-select mode with an empty
            // plate.
            case R.id.tv_item_name:
                if (isServiceMode()) {
                    Intent intent = new Intent(hostActivity, ServiceListActivity.class);
                    intent.putExtra("extra_plate_number", "");
                    intent.putExtra("extra_multi_select_mode", false);
                    hostActivity.startActivityForResult(intent, 2);
                    hostActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                } else {
                    Intent intent = new Intent(hostActivity, EntityListActivity.class);
                    intent.putExtra("extra_action", 6);
                    hostActivity.startActivityForResult(intent, 12);
                    hostActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;

            case R.id.btn_expire_date: {
                // Built once and reused. A string that DateUtils2 cannot parse leaves expireTime
                // and the label unchanged.
                if (datePicker == null) {
                    datePicker = new ExpiryYearDialog(hostActivity, new TaskListener() {
                        @Override
                        public void onResult(Object[] results) {
                            handleResult((String[]) results);
                        }

                        public void handleResult(String... results) {
                            String s = results[0];
                            Date d = DateUtils2.parseDate(s);
                            if (d != null) {
                                expireTime = d.getTime();
                                expireDateView.setText(s);
                            }
                        }
                    });
                }

                datePicker.show();
                break;
            }

            case R.id.btn_bind_plate: {
                // Built once with the member's card number. onResult binds the first car's plate,
                // and onProgress clears the binding and restores the default label.
                if (limitedCarDialog == null) {
                    limitedCarDialog = new LimitedCarListDialog(hostActivity,
                            vipDetails.card_num, new TaskListener() {
                                @Override
                                public void onResult(Object[] results) {
                                    handleResult((LimitedCarInfo[]) results);
                                }

                                public void handleResult(LimitedCarInfo... info) {
                                    LimitedCarInfo limitedCar = info[0];
                                    if (limitedCar != null) {
                                        plateNumber = limitedCar.plateToStr();
                                        plateView.setText(plateNumber);
                                    }
                                }

                                @Override
                                public void onProgress(Object label) {
                                    plateNumber = "";
                                    plateView.setText(R.string.vip_item_recharge_text);
                                }
                            });
                }
                Utils.showDialog(limitedCarDialog);
                break;
            }

            case R.id.btn_pay_type: {
                // The chosen pay type goes through setPayAccount, the same path as the initial
                // load.
                loader.showPayTypeDialog(new TaskListener() {
                    @Override
                    public void onResult(Object[] results) {
                        handleResult((PartyInfo[]) results);
                    }

                    public void handleResult(PartyInfo... results) {
                        setPayAccount(results);
                    }
                });
                break;
            }

            case R.id.btn_add_commission: {
                // Only one commission employee is allowed, so the picker, request 41, opens only
                // while the list is empty.
                if (deductAdapter.getItems().size() > 0) {
                    Utils.showWarning(hostActivity, "最多只能给一位员工设置提成");
                    return;
                }
                Intent intent = new Intent(hostActivity, SmartFragmentActivity.class);
                intent.putExtra(
                        "extra_fragment_class_name",
                        CommissionEmployeeFragment.class.getName()
                );
                hostActivity.startActivityForResult(intent, 41);
                hostActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            }

            case R.id.btn_submit:
                validateAndRecharge();
                break;

            default:
                break;
        }
    }

    // 在执行充值操作之前，需要进行一系列的操作。

    private void validateAndRecharge() {
        // Checks item, count, price, pay account and expiry date in that order, and the first
        // failure shows a toast and stops before anything is built.
        if (isServiceMode()) {
            if (selectedService == null || TextUtils.isEmpty(selectedService.name)) {
                Utils.showToast("请选择一个服务项目");
                return;
            }
        } else {
            if (selectedEntity == null || TextUtils.isEmpty(selectedEntity.name)) {
                Utils.showToast("请选择一个套餐");
                return;
            }
        }

        // An empty or non-numeric count makes parseInt throw, which is caught here. The range
        // check then accepts 1 to 500, so "0" and "501" are rejected and "500" passes.
        int count;
        try {
            count = Integer.parseInt(countInput.getText().toString());
        } catch (Exception e) {
            Utils.showToast("购买次数填写错误！");
            return;
        }

        if (count < 1 || count > 500) {
            Utils.showToast("单次购买服务项目次数大小应在 1~500 之间！");
            return;
        }

        double price;
        try {
            price = Utils.parseDouble(amountInput.getText().toString());
        } catch (Exception e) {
            Utils.showToast("充值金额填写错误！");
            return;
        }

        // payAccount is only null or unnamed when the pay type load returned nothing, hence the
        // network hint in the message.
        if (payAccount == null || TextUtils.isEmpty(payAccount.name)) {
            Utils.showToast("付款方式不能为空，请检查您的网络状况！");
            return;
        }

        if (expireTime <= 0) {
            Utils.showToast("请选择过期时间!");
            return;
        }

        // item_type is 0 for a service and 1 for a package, and item_guid comes from whichever
        // selection matches the current mode.
        rechargeInfo = new VipItemRechargeInfo();
        if (isServiceMode()) {
            rechargeInfo.item_type = 0;
            rechargeInfo.item_guid = selectedService.guid;
        } else {
            rechargeInfo.item_type = 1;
            rechargeInfo.item_guid = selectedEntity.guid;
        }

        rechargeInfo.vip_guid = vipDetails.guid;
        rechargeInfo.pay_type_guid = payAccount.guid;
        rechargeInfo.count = count;
        rechargeInfo.price = price;

        // Locale.CHINA fixes the digits and separators; the pattern yields a four-digit year,
        // month and day joined by slashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        rechargeInfo.expire_dt = dateFormat.format(expireTime);
        // For this pay account nothing is sent yet. The warning dialog's negative button,
        // relabelled to scan, parcels payAccount and opens the scan screen with request 45, and
        // closing the dialog any other way sends nothing.
        if (payAccount.interId == 100222L) {
            MessageDialog dialog = new MessageDialog(getActivity(), "未确认支付结果之前，请勿重复执行！");
            dialog.getNegativeButton().setText("扫码");
            dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parcel parcel = Parcel.obtain();
                    payAccount.writeToParcel(parcel);
                    parcel.setDataPosition(0);

                    Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name",
                            BarcodeScanFragment.class.getName());
                    intent.putExtra("extra_data", parcel.marshall());
                    // Started on the fragment, so the scan result arrives in this fragment's
                    // onActivityResult under case 45.
                    startActivityForResult(intent, 45);
                    getActivity().overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            submitRecharge();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    byte[] bytes = data.getByteArrayExtra("extra_data");
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);
                    // The picker writes a list size before the items, and only a list of exactly
                    // one item is taken; any other size leaves the selection unchanged.
                    int listSize = parcel.readInt();
                    if (listSize == 1) {
                        ServiceItem serviceItem = new ServiceItem();
                        serviceItem.readFromParcel(parcel);
                        setServiceItem(serviceItem);
                    }
                }
                break;

            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    // The package picker returns its data under a different key from the service
                    // picker.
                    byte[] bytes = data.getByteArrayExtra("extra_product_data");
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);
                    int listSize = parcel.readInt();
                    if (listSize == 1) {
                        EntityItem entityItem = new EntityItem();
                        entityItem.readFromParcel(parcel);
                        setEntityItem(entityItem);
                    }
                }
                break;

            case 45:
                if (resultCode == Activity.RESULT_OK) {
                    byte[] bytes = data.getByteArrayExtra("extra_data");
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);
                    // The scan result overwrites payAccount in place; its remark must now hold the
                    // scanned code, which submitRecharge sends as bar_code, and an empty remark
                    // shows a scan-failed dialog instead.
                    payAccount.readFromParcel(parcel);
                    parcel.recycle();

                    if (!TextUtils.isEmpty(payAccount.remark)) {
                        submitRecharge();
                    } else {
                        new TaskResultDialog(getActivity(), "扫码失败").show();
                    }
                }
                break;

            case 41: {
                if (resultCode == Activity.RESULT_OK) {
                    byte[] bytes = data.getByteArrayExtra("extra_data");
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);
                    Employee employee = new Employee();
                    employee.readFromParcel(parcel);
                    parcel.recycle();

                    // Employees are matched by guid, so picking someone already listed warns and
                    // adds nothing.
                    ArrayList<DeductInfo> items = deductAdapter.getItems();
                    for (DeductInfo deductInfo : items) {
                        if (deductInfo.employee_guid == employee.guid) {
                            Utils.showWarning(hostActivity, "员工已存在，不能重复添加");
                            return;
                        }
                    }

                    // The new entry carries only the employee; showDeductDialog is passed the
                    // adapter and true to complete it.
                    DeductInfo info = new DeductInfo();
                    info.employee_guid = employee.guid;
                    info.employee_name = employee.name;
                    loader.showDeductDialog(info, deductAdapter, true);
                }
                break;
            }
            // Replaces one listed employee with another: extra_data holds the new employee and
            // extra_default the one being replaced. A match on the new guid is rejected only when
            // it differs from the replaced one; for example, replacing A with A passes, but
            // replacing A with B while B is listed warns.
            case 42: {
                if (resultCode == Activity.RESULT_OK) {
                    byte[] bytes = data.getByteArrayExtra("extra_data");
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);
                    Employee employee = new Employee();
                    employee.readFromParcel(parcel);
                    parcel.recycle();

                    bytes = data.getByteArrayExtra("extra_default");
                    parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);
                    Employee selectedEmployee = new Employee();
                    selectedEmployee.readFromParcel(parcel);
                    parcel.recycle();

                    ArrayList<DeductInfo> items = deductAdapter.getItems();
                    for (DeductInfo deductInfo : items) {
                        if (deductInfo.employee_guid == employee.guid) {
                            if (employee.guid != selectedEmployee.guid) {
                                Utils.showWarning(hostActivity, "员工已存在，不能重复添加");
                                return;
                            }
                            break;
                        }
                    }
                    deductAdapter.replaceEmployee(selectedEmployee, employee);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the loader obtained in initView once the fragment is destroyed.
        super.onDestroy();
        loader.release();
    }
}
