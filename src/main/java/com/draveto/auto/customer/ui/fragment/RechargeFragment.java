/*
 * Runs a member-account recharge screen. The user enters an amount and a remark, picks a payment
 * type loaded from the storefront, and can add one employee commission entry and either a voucher
 * or a package voucher; confirming hands all of these to a VipRechargeTask. The member details
 * arrive in onAttach as a parcelled byte array in the host activity's intent. Pay types load when
 * the page is shown, and a local broadcast tells an open pay-type dialog to refresh. Employee
 * picks and scan results come back through onActivityResult with request codes 41, 42 and 45, and
 * a successful recharge finishes the activity with RESULT_OK.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.draveto.auto.R;
import com.draveto.auto.StatusMessages;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.ui.fragment.DeductAdapter;
import com.draveto.auto.customer.data.model.PackageVoucher;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.customer.data.model.Voucher;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.util.Utils;

import app.reminder.CommissionEmployeeFragment;
import app.callback.ConfirmCallback;
import app.task.VipRechargeTask;
import app.ui2.PartyInfo;
import app.purchase.task.QueryStorefrontPayTypeTask;
import app.dialog.TextDialog;
import app.dialog.MessageDialog;
import app.dialog.TaskResultDialog;
import app.fragment.BaseFragment;
import app.purchase.ui.ItemListAdapter;
import app.ui.widget.LoadingDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for its own buttons and as item listener for the commission list; both
 * handlers dispatch on the view id.
 */
public class RechargeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity mActivity;
    private Context mAppContext;

    /**
     * Filled from the intent in onAttach; on confirm its remaining and remark fields are
     * overwritten from the inputs before it is passed to the task.
     */
    private VipDetails mRechargeDetails = new VipDetails();
    private TextView mPayTypeView;
    private EditText mAmountInput, mRemarkInput;

    private AtMostListView mDeductList;
    private View mAddDeductView;
    private TextView mVoucherNameView;

    /**
     * Starts empty, so confirm is rejected until a named pay type is loaded or picked; in the scan
     * flow its fields are overwritten from the scan result's parcel.
     */
    private PartyInfo mCurrentPayType = new PartyInfo();
    /**
     * Stays null until the first load completes; holds PartyInfo items as an untyped list.
     */
    private ArrayList mPayTypes;
    /**
     * Non-null only while a load is running; loadPayTypes uses it to ignore repeat calls, and the
     * callback clears it.
     */
    private QueryStorefrontPayTypeTask mLoadPayTypesTask;

    private DeductAdapter mDeductAdapter;
    /**
     * The same list instance is given to the adapter, so the adapter's edits show up here;
     * initViews clears it whenever the view is rebuilt.
     */
    private ArrayList mDeductInfos = new ArrayList();

    /**
     * Non-null while a recharge request is in flight, so a second confirm does nothing until the
     * callback clears it.
     */
    private VipRechargeTask mTask;

    /**
     * At most one of these two fields is non-null at a time: each setter nulls the other, and the
     * clear button nulls both.
     */
    private PackageVoucher mPackageVoucher = null;
    private Voucher mVoucher = null;

    public RechargeFragment() {
    }


    private void initViews(View rootView) {
        ActionBar actionBar = rootView.findViewById(R.id.action_bar);
        // Back leaves without setting a result, using the same slide-out animation as
        // finishWithResult.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                activity.finish();
                activity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
            }
        });

        mPayTypeView = rootView.findViewById(R.id.cashier__tv__recharge_pay_type);
        mAmountInput = rootView.findViewById(R.id.recharge__et__amount);
        mRemarkInput = rootView.findViewById(R.id.recharge__et__remark);
        rootView.findViewById(R.id.cashier__tv__recharge_pay_type_trigger).setOnClickListener(this);
        rootView.findViewById(R.id.btn__recharge_confirm).setOnClickListener(this);

        // The shared list is cleared before it is attached, so a recreated view starts with no
        // commission entries.
        mDeductAdapter = new DeductAdapter(mAppContext);
        mDeductInfos.clear();
        mDeductAdapter.setItems(mDeductInfos);
        mDeductList = rootView.findViewById(R.id.cashier__list__deduct);
        View empty = rootView.findViewById(R.id.cashier__list__deduct_empty);
        mDeductList.setEmptyView(empty);
        mDeductList.setAdapter(mDeductAdapter);
        mDeductList.setOnItemClickListener(this);
        mDeductAdapter.setAllowDelete(true);
        // Deleting asks first: the dialog shows the employee's name, and the entry is removed only
        // when the negative button is pressed.
        mDeductAdapter.setListener(new DeductAdapter.OnDeductDeleteListener() {
            @Override
            public void onDeductDelete(DeductInfo deductInfo) {
                final TextDialog alertDialog = new TextDialog(mActivity, deductInfo.employee_name);
                alertDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDeductAdapter.removeDeduct(deductInfo);
                        alertDialog.dismiss();
                    }
                });
                // A dialog is not shown while the activity is finishing, because its window is
                // going away.
                if (!mActivity.isFinishing()) {
                    alertDialog.show();
                }
            }
        });

        mAddDeductView = rootView.findViewById(R.id.cashier__tv__add_deduct);
        mAddDeductView.setOnClickListener(this);

        mVoucherNameView = rootView.findViewById(R.id.voucher_name_text);
        rootView.findViewById(R.id.select_voucher_button).setOnClickListener(this);
        rootView.findViewById(R.id.clear_voucher_button).setOnClickListener(this);
    }

    /**
     * Stores the choice and shows its name; both the load callback and PayTypeDialog go through
     * here.
     */
    private void showPayType(PartyInfo payType) {
        mCurrentPayType = payType;
        mPayTypeView.setText(payType.name);
    }

    /**
     * Always reports RESULT_OK; when a plain voucher was used, an empty Intent is attached to the
     * result.
     */
    private void finishWithResult() {
        if (mVoucher == null) {
            mActivity.setResult(Activity.RESULT_OK);
        } else {
            Intent intent = new Intent();
            mActivity.setResult(Activity.RESULT_OK, intent);
        }
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
    }

    /**
     * Calls made while a load is running return at once, so onShowPage and PayTypeDialog share one
     * task.
     */
    private void loadPayTypes() {
        if (mLoadPayTypesTask != null) {
            return;
        }
        mLoadPayTypesTask = new QueryStorefrontPayTypeTask(mAppContext, new QueryStorefrontPayTypeTask.StorefrontPayTypeCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult taskResult, Object... args) {
                // The first callback argument is taken to be the list of PartyInfo pay types.
                final ArrayList payTypes = (ArrayList) args[0];
                // Cleared before the UI post, so a later call can start a new load even while this
                // result is still being applied.
                mLoadPayTypesTask = null;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPayTypes = payTypes;
                        // Every completed load selects the first pay type, which replaces any
                        // earlier choice; an empty list leaves the current choice alone.
                        if (payTypes.size() > 0) {
                            showPayType((PartyInfo) payTypes.get(0));
                        }
                        // Sent even when the list is empty; PayTypeDialog's receiver checks the
                        // list itself.
                        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(new Intent("action_paytype_loaded"));
                    }
                });
            }
        });
        mLoadPayTypesTask.start();
    }

    private void submitRecharge() {
        if (mTask != null) {
            return;
        }
        // The loading dialog is dismissed only inside the result callback.
        final LoadingDialog loading = new LoadingDialog(getActivity());
        loading.show();

        // Only the first commission entry is sent; the add button allows at most one. With no
        // entries, an empty DeductInfo is passed.
        DeductInfo deductInfo = mDeductAdapter.getDeductInfo(0);
        if (deductInfo == null) {
            deductInfo = new DeductInfo();
        }

        // The task receives references to the current details, pay type, commission entry and both
        // voucher fields; one voucher field is always null.
        mTask = new VipRechargeTask(mAppContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... args) {
                mTask = null;

                // The callback may arrive off the main thread, so all UI work is posted to it.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();

                        // pay type that is paid by scanning a code
                        if (mCurrentPayType.interId == 100222L) {
                            // A 400 status is handled by handleStatusCode, with no result dialog.
                            if (taskResult.statusCode == 400) {
                                taskResult.handleStatusCode(getActivity());
                                return;
                            }

                            TaskResultDialog dialog = new TaskResultDialog(getActivity());
                            // On 200 it shows "payment successful", and the activity finishes only
                            // after the user dismisses that dialog.
                            if (taskResult.statusCode == 200) {
                                dialog.setMessage("支付成功");
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finishWithResult();
                                    }
                                });
                            } else if (taskResult.statusCode == 251) {
                                // 251 shows "payment failed", with desc in parentheses when
                                // present.
                                dialog.setMessage(TextUtils.isEmpty(taskResult.desc) ? "支付失败" : "支付失败（" + taskResult.desc + "）");
                            } else if (taskResult.statusCode == 252) {
                                // 252 shows "payment cancelled", with desc appended the same way.
                                dialog.setMessage(TextUtils.isEmpty(taskResult.desc) ? "支付取消" : "支付取消（" + taskResult.desc + "）");
                            } else {
                                // Any other code shows "payment failed"; if desc is empty, the
                                // text from StatusMessages for that code goes in the parentheses.
                                dialog.setMessage(TextUtils.isEmpty(taskResult.desc) ? "支付失败（" + StatusMessages.getMessage(getActivity().getApplicationContext(), taskResult.statusCode) + "）"
                                        : "支付失败（" + taskResult.desc + "）");
                            }
                            dialog.show();
                            return;
                        }

                        // Non-scan pay types show a "recharge successful" toast and finish at
                        // once; any other status goes to handleStatusCode.
                        if (taskResult.statusCode == 200) {
                            Utils.showToast(mAppContext, "充值成功!");
                            finishWithResult();
                        } else {
                            taskResult.handleStatusCode(mActivity);
                        }
                    }
                });
            }
        }, mRechargeDetails, mCurrentPayType, deductInfo, mPackageVoucher, mVoucher);
        mTask.start();
    }

    /**
     * Returns the picker created by the most recent voucher-button press, or null before the first
     * one.
     */
    public VoucherPickerDialog getVoucherPicker() {
        return mVoucherPicker;
    }

    public PackageVoucher getPackageVoucher() {
        return mPackageVoucher;
    }

    public Voucher getVoucher() {
        return mVoucher;
    }

    /**
     * Nulls the plain voucher so only one kind is submitted; the argument must be non-null because
     * its name is read.
     */
    public void setPackageVoucher(PackageVoucher voucher) {
        mVoucher = null;
        mPackageVoucher = voucher;
        mVoucherNameView.setText(voucher.name);
    }

    /**
     * Mirror of setPackageVoucher: it nulls the package voucher and shows this voucher's name.
     */
    public void setVoucher(Voucher voucher) {
        mPackageVoucher = null;
        mVoucher = voucher;
        mVoucherNameView.setText(voucher.name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 41 is used when adding a new commission employee, 42 when changing the employee of an
        // existing entry, and 45 for the barcode scan started on confirm.
        switch (requestCode) {
            case 41:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }

                // The picked Employee comes as a marshalled parcel in extra_data; the parcel is
                // rewound before reading and recycled after.
                byte[] defaultData = data.getByteArrayExtra("extra_data");
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(defaultData, 0, defaultData.length);
                parcel.setDataPosition(0);
                Employee employee = new Employee();
                employee.readFromParcel(parcel);
                parcel.recycle();

                // Guids are compared with ==; a match stops the flow with a "employee already
                // exists, cannot add again" toast before any dialog opens.
                for (DeductInfo deductInfo : (ArrayList<DeductInfo>) mDeductAdapter.getItems()) {
                    if (deductInfo.employee_guid == employee.guid) {
                        Utils.showToast(mActivity, "员工已存在，不能重复添加");
                        return;
                    }
                }

                DeductInfo deductInfo = new DeductInfo();
                deductInfo.employee_guid = employee.guid;
                deductInfo.employee_name = employee.name;
                // The new entry has no amount yet, so the commission dialog opens in add mode to
                // collect it.
                CommissionDialog dialog = new CommissionDialog(mActivity, deductInfo, mDeductAdapter, true);
                if (!mActivity.isFinishing()) {
                    dialog.show();
                }
                break;
            case 42:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }

                defaultData = data.getByteArrayExtra("extra_data");
                parcel = Parcel.obtain();
                parcel.unmarshall(defaultData, 0, defaultData.length);
                parcel.setDataPosition(0);
                employee = new Employee();
                employee.readFromParcel(parcel);
                parcel.recycle();

                // extra_default holds the employee being replaced, unmarshalled the same way as
                // extra_data.
                byte[] sourceData = data.getByteArrayExtra("extra_default");
                parcel = Parcel.obtain();
                parcel.unmarshall(sourceData, 0, sourceData.length);
                parcel.setDataPosition(0);
                Employee source = new Employee();
                source.readFromParcel(parcel);
                parcel.recycle();

                // A pick that matches an existing entry is allowed only if it is the employee
                // being replaced. Example: with the list holding A and A being edited, picking A
                // again passes; picking any other listed employee triggers the duplicate toast.
                for (DeductInfo info : (ArrayList<DeductInfo>) mDeductAdapter.getItems()) {
                    if (info.employee_guid == employee.guid) {
                        if (employee.guid != source.guid) {
                            Utils.showToast(mActivity, "员工已存在，不能重复添加");
                            return;
                        }
                        break;
                    }
                }

                // The adapter swaps the source employee for the new pick in place.
                mDeductAdapter.replaceEmployee(source, employee);
                break;
            case 45:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }

                defaultData = data.getByteArrayExtra("extra_data");
                parcel = Parcel.obtain();
                parcel.unmarshall(defaultData, 0, defaultData.length);
                parcel.setDataPosition(0);
                // The scan result overwrites the current pay type's fields, remark included; the
                // scanned content is expected in that remark.
                mCurrentPayType.readFromParcel(parcel);
                parcel.recycle();

                // An empty remark counts as a failed scan: a "scan failed" dialog is shown and
                // nothing is submitted.
                if (TextUtils.isEmpty(mCurrentPayType.remark)) {
                    TaskResultDialog dialog2 = new TaskResultDialog(getActivity(), "扫码失败");
                    dialog2.show();
                    break;
                }

                // The recharge is sent only after a non-empty scan, using the updated pay type.
                submitRecharge();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept for tasks, adapters and local broadcasts, so they do not
        // hold the activity.
        mActivity = activity;
        mAppContext = activity.getApplicationContext();
        // Without an intent the details stay as a fresh VipDetails; when an intent exists,
        // extra_data must be present, since its length is read directly.
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        byte[] data = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        mRechargeDetails.readFromParcel(parcel);
        parcel.recycle();
    }

    @Override
    public void onClick(final View v) {
        if (v == null) return;

        switch (v.getId()) {
            case R.id.btn__recharge_confirm:
                try {
                    // Parsing failures end with an "invalid recharge amount" toast, and nothing is
                    // sent.
                    mRechargeDetails.remaining = Utils.parseDouble(mAmountInput.getText().toString());
                } catch (Exception e) {
                    Utils.showToast(mAppContext, "充值金额填写错误！");
                    return;
                }

                // A zero or negative amount is accepted only when a voucher of either kind is
                // chosen. Example: 0 with a voucher passes; 0 without one shows "recharge amount
                // cannot be 0".
                if (mRechargeDetails.remaining <= 0 && mPackageVoucher == null && mVoucher == null) {
                    Utils.showToast(mAppContext, "充值金额不能为0！");
                    return;
                }
                mRechargeDetails.remark = mRemarkInput.getText().toString();
                // An empty pay-type name means the pay types never loaded, so the toast points to
                // the network.
                if (TextUtils.isEmpty(mCurrentPayType.name)) {
                    Utils.showToast(mAppContext, "付款方式不能为空，请检查您的网络状况！");
                    return;
                }

                // For the scan pay type, a warning not to repeat the payment before the result is
                // confirmed appears. Its negative button, relabelled "scan", opens the scanner and
                // passes the current pay type parcelled in extra_data under request 45.
                if (mCurrentPayType.interId == 100222L) {
                    final MessageDialog messageDialog = new MessageDialog(getActivity(), "未确认支付结果之前，请勿重复执行！");
                    messageDialog.getNegativeButton().setText("扫码");
                    messageDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Parcel parcel = Parcel.obtain();
                            mCurrentPayType.writeToParcel(parcel);
                            parcel.setDataPosition(0);

                            Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
                            intent.putExtra("extra_fragment_class_name", BarcodeScanFragment.class.getName());
                            intent.putExtra("extra_data", parcel.marshall());
                            startActivityForResult(intent, 45);
                            getActivity().overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
                            messageDialog.dismiss();
                        }
                    });
                    messageDialog.show();
                    break;
                }
                submitRecharge();
                break;
            case R.id.clear_voucher_button:
                // Clears the label and both voucher fields, so a zero amount will be rejected
                // again.
                mVoucherNameView.setText("");
                mPackageVoucher = null;
                mVoucher = null;
                break;
            case R.id.cashier__tv__recharge_pay_type_trigger:
                Dialog dialog = new PayTypeDialog(mActivity);
                if (!mActivity.isFinishing()) {
                    dialog.show();
                }
                break;
            case R.id.cashier__tv__add_deduct:
                // Only one commission entry is allowed; once the list is non-empty, the button
                // just shows "only one employee can be given a commission".
                if (mDeductAdapter.getItems().size() > 0) {
                    Utils.showToast(mActivity, "最多只能给一位员工设置提成");
                    break;
                }

                // The employee picker runs as CommissionEmployeeFragment inside
                // SmartFragmentActivity and is started from the activity with request 41.
                Intent intent = new Intent(mActivity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
                mActivity.startActivityForResult(intent, 41);
                mActivity.overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
                break;

            case R.id.select_voucher_button:
                // Each press creates a new picker and keeps it, so getVoucherPicker returns the
                // latest one.
                mVoucherPicker = VoucherPickerDialog.newInstance();
                mVoucherPicker.show(getFragmentManager(), mVoucherPicker.getClass().getSimpleName());

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recharge, container,
                false);
        initViews(rootView);
        // Marks the views as ready; if the page was shown before the views existed, onShowPage
        // runs now so the pay types still load.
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
        // Cleared so a later onShowPage does not start a load whose callback would write into
        // views that no longer exist.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == null) {
            return;
        }

        switch (parent.getId()) {
            case R.id.cashier__list__deduct:
                // Tapping an entry opens the commission dialog in edit mode; positions with no
                // entry are ignored.
                final DeductInfo deductInfo = mDeductAdapter.getDeductInfo(position);
                if (deductInfo == null) {
                    return;
                }
                Dialog dialog = new CommissionDialog(mActivity, deductInfo, mDeductAdapter, false);
                if (!mActivity.isFinishing()) {
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Loads only after the views exist, because the load callback writes the chosen pay type
        // into mPayTypeView.
        if (mCreated) {
            loadPayTypes();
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
     * Lists the loaded pay types; picking one makes it current through showPayType. If nothing has
     * loaded yet, it starts a load and fills itself when the loaded broadcast arrives.
     */
    private class PayTypeDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {

        private ListView mPayTypeList;
        private ItemListAdapter mAdapter;
        final Handler mHandler = new Handler();
        private ArrayList mItems = new ArrayList();
        private BroadcastReceiver mReceiver;

        public PayTypeDialog(Context context) {
            super(context, R.style.CommonDialog);
            setContentView(R.layout.dialog__paytype);

            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            mAdapter = new ItemListAdapter(mAppContext);
            // An already-loaded non-empty list is reused; otherwise it loads and listens for the
            // broadcast.
            if (mPayTypes != null && mPayTypes.size() > 0) {
                mAdapter.setItems(mPayTypes);
            } else {
                loadPayTypes();
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (mPayTypes != null && mPayTypes.size() > 0) {
                            mAdapter.setItems(mPayTypes);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                };
                LocalBroadcastManager.getInstance(mAppContext).registerReceiver(mReceiver, new IntentFilter("action_paytype_loaded"));
                // The receiver is unregistered on dismiss; the dismiss listener is set only in
                // this branch, the only one that registers it.
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(mReceiver);
                    }
                });
            }

            mPayTypeList = findViewById(R.id.dialog__paytype__list);
            mPayTypeList.setAdapter(mAdapter);
            mPayTypeList.setEmptyView(findViewById(R.id.dialog__paytype_empty));
            mPayTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap with no item still dismisses the dialog, keeping the previous pay
                    // type.
                    PartyInfo payType = mAdapter.getItemAt(position);
                    if (payType != null) {
                        showPayType(payType);
                    }
                    dismiss();
                }
            });

            findViewById(R.id.btn__close).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn__close:
                    dismiss();
                    break;
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every event other than key-up is consumed, so key-downs never reach the dialog; back
            // dismisses on key-up, and other keys are passed on.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
            }
            return false;
        }
    }

    /**
     * Edits one commission entry's amount. isNew chooses request 41 or 42 when the employee is
     * re-picked, and the close button saves the amount.
     */
    private class CommissionDialog extends Dialog implements View.OnClickListener {
        private final DeductInfo deductInfo;
        private final DeductAdapter mAdapter;
        private final boolean isNew;
        private TextView mEmployeeNameView;
        private EditText mDeductInput;

        public CommissionDialog(Context context, DeductInfo info, DeductAdapter adapter, boolean isAdd) {
            super(context, R.style.CommonDialog);

            setContentView(R.layout.dialog__commission);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            deductInfo = info;
            mAdapter = adapter;
            isNew = isAdd;

            mEmployeeNameView = findViewById(R.id.et__employee);
            mEmployeeNameView.setText(info.employee_name);
            mDeductInput = findViewById(R.id.et__deduct);
            // Prefills the name and the amount formatted by Utils, so editing starts from the
            // stored values.
            mDeductInput.setText(Utils.formatNumber(info.deduct));

            findViewById(R.id.et__employee).setOnClickListener(this);

            findViewById(R.id.btn__close).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.btn__close:
                    // The edits go into a fresh copy, so the adapter's entry changes only through
                    // updateOrAddDeduct. A parse failure leaves deduct at the value new
                    // DeductInfo() gives it, and anything below 0.01 is rejected with a toast and
                    // the dialog stays open.
                    DeductInfo newInfo = new DeductInfo();
                    newInfo.employee_guid = deductInfo.employee_guid;
                    newInfo.employee_name = deductInfo.employee_name;
                    try {
                        newInfo.deduct = Utils.parseDouble(mDeductInput.getText().toString());
                    } catch (Exception ignore) {
                    }

                    if (newInfo.deduct < 0.01) {
                        Utils.showToast(mActivity, "提成金额不能小于0.01元");
                        break;
                    }

                    mAdapter.updateOrAddDeduct(newInfo);
                    dismiss();
                    break;
                // Tapping the name reopens the employee picker with the current employee in
                // extra_default; the dialog is dismissed, so an amount typed but not saved is
                // dropped.
                case R.id.et__employee:
                    Employee employee = new Employee();
                    employee.guid = deductInfo.employee_guid;
                    employee.name = deductInfo.employee_name;
                    Parcel parcel = Parcel.obtain();
                    employee.writeToParcel(parcel);
                    parcel.setDataPosition(0);

                    Intent intent = new Intent(mActivity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
                    intent.putExtra("extra_default", parcel.marshall());
                    mActivity.startActivityForResult(intent, isNew ? 41 : 42);
                    mActivity.overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Bottom dialog with two pages in a ViewPager: tab 0 holds VoucherSelectFragment and tab 1
     * holds PackageVoucherSelectFragment. Tab clicks and page swipes both go through selectTab to
     * keep the pager, tab highlights and title in step.
     */
    public static class VoucherPickerDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

        /**
         * Set in onAttach from the host's getFragment; the host must be a SmartFragmentActivity
         * whose fragment is a RechargeFragment, or the casts throw.
         */
        private RechargeFragment mParentFragment;

        private TextView mTitleView;
        private ViewPager mViewPager;

        /**
         * Pages come straight from mTabs, so the count follows that list.
         */
        public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

            public TabPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                TabHolder tabHolder = (TabHolder) mTabs.get(position);
                return tabHolder.page;
            }
        }
        /**
         * Builds the dialog with an empty arguments bundle.
         */
        public static VoucherPickerDialog newInstance() {

            Bundle args = new Bundle();

            VoucherPickerDialog dialog = new VoucherPickerDialog();
            dialog.setArguments(args);
            return dialog;
        }

        private TabPagerAdapter mTabAdapter;

        private List mTabs = new ArrayList();
        /**
         * -1 means no tab is selected yet, so the first selectTab(0) is not skipped.
         */
        private int mCurIndex = -1;

        /**
         * Shows the new page, calls onHidePage only on the previously current page, updates the
         * tab highlights, moves the pager and sets the title; choosing the current index does
         * nothing.
         */
        private void selectTab(int index) {
            if (mCurIndex == index) {
                return;
            }

            for (int i = 0; i < mTabs.size(); i++) {
                TabHolder tabHolder = (TabHolder) mTabs.get(i);
                if (i == index) {
                    tabHolder.page.onShowPage();
                    tabHolder.tabView.setSelected(true);
                } else {
                    if (i == mCurIndex) {
                        tabHolder.page.onHidePage();
                    }
                    tabHolder.tabView.setSelected(false);
                }
            }

            mViewPager.setCurrentItem(index);
            mCurIndex = index;

            updateTitle(index);
        }

        private class TabHolder {
            RelativeLayout tabView;
            BaseFragment page;
        }

        private View.OnClickListener mTabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == null) {
                    return;
                }

                // The tag is the tab index set in onViewCreated.
                Integer index = (Integer) v.getTag();
                if (index == null) {
                    return;
                }
                selectTab(index);
            }
        };

        /**
         * Swipes go through the same selection path as tab clicks.
         */
        private ViewPager.SimpleOnPageChangeListener mTabPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectTab(position);
            }
        };

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.close_button:
                    dismiss();
                    break;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NO_TITLE, 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog__vip_voucher_picker, container, false);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Same key handling as PayTypeDialog: non-up events are consumed, and back dismisses
            // on key-up.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
            }
            return false;
        }

        @Override
        public void onStart() {
            super.onStart();

            // Window settings are applied here because the dialog and its window exist by onStart.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setOnKeyListener(this);

            Window window = getDialog().getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottomInAndOut);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Height is three quarters of the screen height in integer math; for example, 1920 px
            // gives 1440.
            lp.height = getActivity().getResources().getDisplayMetrics().heightPixels * 3 / 4;
            window.setAttributes(lp);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            view.findViewById(R.id.close_button).setOnClickListener(this);

            mTitleView = view.findViewById(R.id.dialog__title);

            mViewPager = view.findViewById(R.id.pager);
            mTabAdapter = new TabPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mTabAdapter);
            mViewPager.setOnPageChangeListener(mTabPageChangeListener);

            // Tab 0 is the voucher page and tab 1 the package-voucher page; each view's tag equals
            // its index.
            TabHolder tabHolder = new TabHolder();
            tabHolder.page = new VoucherSelectFragment();
            tabHolder.tabView = view.findViewById(R.id.select_voucher__tab1);
            tabHolder.tabView.setOnClickListener(mTabClickListener);
            tabHolder.tabView.setTag(0);
            mTabs.add(0, tabHolder);

            tabHolder = new TabHolder();
            tabHolder.page = new PackageVoucherSelectFragment();
            tabHolder.tabView = view.findViewById(R.id.select_voucher__tab2);
            tabHolder.tabView.setOnClickListener(mTabClickListener);
            tabHolder.tabView.setTag(1);
            mTabs.add(1, tabHolder);

            // Selecting tab 0 first shows its page and sets the title.
            selectTab(0);

            // The adapter was attached before mTabs was filled, so it is notified once both tabs
            // are in place.
            mTabAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            SmartFragmentActivity activity = (SmartFragmentActivity) context;
            RechargeFragment rechargeFragment = (RechargeFragment) activity.getFragment();
            mParentFragment = rechargeFragment;
        }

        private void updateTitle(int index) {
            // Index 0 asks the user to pick a voucher, index 1 a voucher package, and any other
            // index clears the title.
            switch (index) {
                case 0:
                    mTitleView.setText("请选择代金券");
                    break;
                case 1:
                    mTitleView.setText("请选择券包");
                    break;
                default:
                    mTitleView.setText("");
                    break;
            }
        }
    }

    /**
     * Null until the select-voucher button is first pressed.
     */
    private VoucherPickerDialog mVoucherPicker;
}
