/*
 * Edits one entity order's count, payable amount, remark and per-employee sale deductions, then
 * hands the edited order back to the calling activity. onAttach decodes the order from the host
 * intent and builds the deduction adapter, so it must run before onCreateView and initViews bind
 * the views to that data. Text watchers keep unit price, payable and sale total consistent while
 * the user types. Deductions are added, edited or replaced through DeductEditDialog and an
 * employee picker started for a result, and onActivityResult routes those results by request code.
 * submit packs the edited fields into a new EntityOrder for finishWithResult, and calculate runs a
 * one-at-a-time background profit query whose results are drawn on the UI thread.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.fragment.BaseFragment;
import app.callback.ConfirmCallback;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.data.model.EntityOrder;
import com.draveto.auto.business.data.thread.OrderProfitQueryThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.util.Utils;
import app.dialog.BaseDialog;
import app.dialog.TextDialog;
import app.ui.widget.LoadingDialog;
import app.reminder.CommissionEmployeeFragment;

import java.util.ArrayList;

public class OrderEditFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Activity activity;
    private Context context;
    /**
     * Becomes true only through the deduction adapter's observer, so text edits alone never
     * trigger the exit prompt from the back button or back key.
     */
    private boolean dirty;
    private long entityGuid;
    /**
     * Read from "extra_order_is_temp"; when true, calculate appends the estimate marker to the
     * vehicle label and, unless manualOut is set, to the item label.
     */
    private boolean isTemp = false;

    private BaseDialog confirmDialog;
    /**
     * Defaults to 1 from "extra_action"; 2 makes the count, payable and remark fields read-only,
     * and any value other than 1 is reported back as true in "extra_action".
     */
    private int action = 1;
    private EntityOrder order;
    private long orderGuid;
    private LoadingDialog loadingDialog;
    private boolean manualOut = false;
    /**
     * Derived as payable / count and kept in step by the payable watcher; the count watcher
     * multiplies it back out, so it is the link between the two fields.
     */
    private double unitPrice;

    // region Views

    private View calcView;
    private TextView estimateLabel, itemLabel, totalLabel;
    private View estimateSection2;
    private TextView itemDetailView, totalDetailView;

    private EditText countEdit, payableEdit, remarkEdit;
    private TextView saleTotalView;

    private DeductAdapter deductAdapter;
    private AtMostListView deductListView;

    private Button submitButton;
    // endregion

    private OrderProfitQueryThread estimateSection;
    /**
     * The two request codes tell onActivityResult whether the picked employee is a new deduction
     * or a replacement for an existing one.
     */
    private static final int REQUEST_CODE_ADD_EMPLOYEE = 25;
    private static final int REQDEST_CODE_EDIT_EMPLOYEE = 28;

    public OrderEditFragment() {
    }


    /**
     * Serializes the order into a parcel and returns its bytes as "extra_data", together with the
     * action flag and whether the adapter recorded changes, then finishes with the shrink
     * animation.
     */
    private void finishWithResult(EntityOrder entityOrder) {
        Parcel parcel = Parcel.obtain();
        entityOrder.writeToParcel(parcel);
        parcel.setDataPosition(0);

        Intent intent = new Intent();
        intent.putExtra("extra_data", parcel.marshall());
        intent.putExtra("extra_action", action != 1);
        intent.putExtra("extra_sale_deduct_changed", deductAdapter.isChanged());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.anim_shrink_in, R.anim.anim_shrink_out);
    }

    /**
     * Copies only guid, count, payable, remark and the adapter's deduction list into a fresh
     * order, so other EntityOrder fields go back at their defaults.
     */
    private void submit() {
        EntityOrder newOrder = new EntityOrder();
        newOrder.guid = order.guid;

        // An unparsable count leaves the field at its initial value, and the zero check below then
        // rejects the submit with a toast.
        try {
            newOrder.count = Utils.roundTo2Decimals(Utils.parseDouble(countEdit.getText().toString()));
        } catch (Exception e) {
        }
        if (newOrder.count == 0) {
            Utils.showToast(context, R.string.sale_order_edit_hint_zero_count);
            return;
        }

        // An unparsable payable is not rejected; the order is returned with whatever value the
        // field started with.
        try {
            newOrder.payable = Utils.parseDouble(payableEdit.getText().toString());
        } catch (Exception e) {
        }

        newOrder.remark = remarkEdit.getText().toString();
        newOrder.saleDeductList = deductAdapter.getItems();
        finishWithResult(newOrder);
    }

    /**
     * Reads order and deductAdapter, which onAttach must already have set.
     */
    private void initViews(View content) {
        ActionBar actionBar = content.findViewById(R.id.action_bar);
        // Leaves at once when nothing is dirty; otherwise it asks through the exit dialog whether
        // to submit first.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (dirty) {
                        showExitDialog();
                    } else {
                        activity.finish();
                        activity.overridePendingTransition(R.anim.anim_shrink_in, R.anim.anim_shrink_out);
                    }
                }
            }
        });
        actionBar.titleView.setText(order.name);

        calcView = content.findViewById(R.id.v_calc);
        calcView.setOnClickListener(this);

        estimateLabel = content.findViewById(R.id.tv_estimate_label);
        estimateSection2 = content.findViewById(R.id.ll_estimate_section_2);
        itemLabel = content.findViewById(R.id.tv_item_label);
        itemDetailView = content.findViewById(R.id.tv_item_detail);
        totalLabel = content.findViewById(R.id.tv_total_label);
        totalDetailView = content.findViewById(R.id.tv_total_detail);

        // Example: payable 300 and count 4 give a unit price of 75 before Utils.roundTo2Decimals
        // is applied.
        unitPrice = Utils.roundTo2Decimals(order.payable / order.count);
        countEdit = content.findViewById(R.id.et_count);
        // The text is set before the watcher is added, so it does not fire while saleTotalView is
        // still unassigned.
        countEdit.setText(Utils.formatNumber(order.count));
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Sale total is count times the larger of the order's sale price and the unit price,
            // and payable becomes count times unit price. With sale_price 80, unit price 75 and
            // count 3, that gives 240 and 225. Empty or invalid input counts as 0 and shows 0 in
            // both. Setting payableEdit fires the payable watcher synchronously; with count 0 it
            // returns early, so unitPrice survives a cleared count.
            @Override
            public void afterTextChanged(Editable s) {
                double count = 0;
                try {
                    count = Utils.parseDouble(countEdit.getText().toString());
                } catch (Exception e) {
                }
                saleTotalView.setText(Utils.formatNumber(Math.max(order.sale_price, unitPrice) * count));
                payableEdit.setText(Utils.formatNumber(count * unitPrice));
            }
        });
        saleTotalView = content.findViewById(R.id.tv_sale_total);
        saleTotalView.setText(Utils.formatNumber(order.getSaleTotal()));

        payableEdit = content.findViewById(R.id.et_payable);
        // Set before its watcher is attached, so the unit price derived above is not recomputed
        // from the initial text.
        payableEdit.setText(Utils.formatNumber(order.payable));
        payableEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Re-derives the unit price from what the user typed, but only when count is non-zero
            // and payable parses. Example: count 4, payable 360 and sale_price 80 give unit price
            // 90 and sale total 4 × max(80, 90) = 360.
            @Override
            public void afterTextChanged(Editable s) {
                double count = 0;
                try {
                    count = Utils.parseDouble(countEdit.getText().toString());
                } catch (Exception e) {
                }
                if (count == 0) {
                    return;
                }
                double payable;
                try {
                    payable = Utils.parseDouble(payableEdit.getText().toString());
                } catch (Exception e1) {
                    return;
                }
                unitPrice = Utils.roundTo2Decimals(payable / count);
                saleTotalView.setText(Utils.formatNumber(count * Math.max(order.sale_price, unitPrice)));
            }
        });

        remarkEdit = content.findViewById(R.id.et_remark);
        remarkEdit.setText(order.remark);
        deductListView = content.findViewById(R.id.lv_deduct);
        deductListView.setEmptyView(content.findViewById(R.id.tv_deduct_empty));
        deductListView.setAdapter(deductAdapter);

        submitButton = content.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        deductListView.setOnItemClickListener(this);
        deductAdapter.setAllowDelete(true);
        // A delete asks for confirmation first; the removal runs from the dialog's negative
        // button, and the adapter's observer then marks the page dirty.
        deductAdapter.setListener(new DeductAdapter.OnDeductDeleteListener() {
            @Override
            public void onDeductDelete(final DeductInfo deductInfo) {
                final TextDialog dialog = new TextDialog(activity, deductInfo.employee_name);
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deductAdapter.removeDeduct(deductInfo);
                        dialog.dismiss();
                    }
                });
                // The dialog is shown only while the activity is not finishing.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        });

        View button = content.findViewById(R.id.v_deduct_add);
        button.setOnClickListener(this);

        // Only the text inputs are locked; deductions can still be added, edited and deleted in
        // this mode.
        if (action == 2) {
            countEdit.setEnabled(false);
            payableEdit.setEnabled(false);
            remarkEdit.setEnabled(false);
        }
    }

    /**
     * Edits the amount of one deduction. Tapping the employee name closes the dialog and opens the
     * picker for a result, with the request code chosen by addMode. Submit passes a new DeductInfo
     * for the same employee to adapter.updateOrAddDeduct.
     */
    private class DeductEditDialog extends Dialog implements View.OnClickListener {
        private final DeductInfo deductInfo;
        private final DeductAdapter adapter;
        private final boolean addMode;
        private TextView nameView;
        private EditText deductEdit;

        public DeductEditDialog(Context context, DeductInfo deductInfo, DeductAdapter adapter, boolean addMode) {
            super(context, R.style.Theme_AppCompat_Dialog);
            setContentView(R.layout.view_order_edit_deduct_dialog);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            this.deductInfo = deductInfo;
            this.adapter = adapter;
            this.addMode = addMode;

            nameView = findViewById(R.id.tv_employee);
            nameView.setText(deductInfo.employee_name);
            deductEdit = findViewById(R.id.et_price);
            deductEdit.setText(Utils.formatNumber(deductInfo.deduct));

            findViewById(R.id.tv_employee).setOnClickListener(this);
            findViewById(R.id.tv_submit).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_employee: {
                    Employee employee = new Employee();
                    employee.guid = deductInfo.employee_guid;
                    employee.name = deductInfo.employee_name;

                    // The current employee is sent as "extra_default"; the edit branch of
                    // onActivityResult reads "extra_default" back from the result intent to know
                    // which employee is being replaced.
                    Parcel parcel = Parcel.obtain();
                    employee.writeToParcel(parcel);
                    parcel.setDataPosition(0);

                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
                    intent.putExtra("extra_default", parcel.marshall());
                    activity.startActivityForResult(intent, addMode ? REQUEST_CODE_ADD_EMPLOYEE: REQDEST_CODE_EDIT_EMPLOYEE);
                    activity.overridePendingTransition(R.anim.anim_grow_in, R.anim.anim_grow_out);
                    dismiss();
                    break;
                }
                case R.id.tv_submit: {
                    DeductInfo newItem = new DeductInfo();
                    newItem.employee_guid = deductInfo.employee_guid;
                    newItem.employee_name = deductInfo.employee_name;
                    // An unparsable amount leaves deduct at the new DeductInfo's default instead
                    // of blocking the submit.
                    try {
                        newItem.deduct = Utils.parseDouble(deductEdit.getText().toString());
                    } catch (Exception e) {
                    }
                    adapter.updateOrAddDeduct(newItem);
                    dismiss();
                    break;
                }
            }
        }
    }

    /**
     * Shows the loading dialog, creating it on first use, then starts OrderProfitQueryThread for
     * this order as ENTITY profit. The callback thread hands the UI work to runOnUiThread.
     */
    private void calculate() {
        if (estimateSection != null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        estimateSection = new OrderProfitQueryThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult taskResult, Object... extras) {
                // The extras arrive positionally: order sale total, deduct total and vehicle
                // total, then the same three for this item.
                final double saleTotal = (double) extras[0];
                final double deductTotal = (double) extras[1];
                final double vehicleTotal = (double) extras[2];
                final double itemSaleTotal = (double) extras[3];
                final double itemDeductTotal = (double) extras[4];
                final double itemTotal = (double) extras[5];

                // Cleared before the UI work is posted, so another tap can start a new query after
                // a failure.
                estimateSection = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (taskResult.statusCode == 200) {
                            // After a success the calc view stops responding to taps, so the
                            // breakdown is fetched at most once per screen.
                            calcView.setOnClickListener(null);
                            estimateLabel.setVisibility(View.GONE);
                            estimateSection2.setVisibility(View.VISIBLE);

                            // Example: sale 500 and deduct 120 give a vehicle total of 380, shown
                            // as "（500 - 120 = 380）". With isTemp true and manualOut true, only
                            // the vehicle label gets the estimate marker.
                            totalLabel.setText(String.format("整车%s：" + Utils.formatNumber(vehicleTotal) + "元",
                                    !isTemp ? "":"（预估）"));
                            totalDetailView.setText(String.format("（%s - %s = %s）",
                                    Utils.formatNumber(saleTotal),
                                    Utils.formatNumber(deductTotal),
                                    Utils.formatNumber(vehicleTotal)));
                            itemLabel.setText(String.format("本项%s：" + Utils.formatNumber(itemTotal) + "元",
                                    (!isTemp || manualOut) ? "":"（预估）"));
                            itemDetailView.setText(String.format("（%s - %s = %s）",
                                    Utils.formatNumber(itemSaleTotal),
                                    Utils.formatNumber(itemDeductTotal),
                                    Utils.formatNumber(itemTotal)));
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, order.guid, OrderProfitQueryThread.ProfitType.ENTITY);
        estimateSection.start();
    }

    /**
     * Built once and reused. The negative button submits, and the dialog is dismissed even if
     * submit returns early on a zero count. The positive button discards the edits and finishes.
     */
    private void showExitDialog() {
        if (confirmDialog == null) {
            confirmDialog = new BaseDialog(activity);
            confirmDialog.setCancelable(true);
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.setMessage("本页面数据有改动,是否需要提交?");
            confirmDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                    Utils.dismissDialog(confirmDialog);
                }
            });
            confirmDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dismissDialog(confirmDialog);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                        activity.overridePendingTransition(R.anim.anim_shrink_in, R.anim.anim_shrink_out);
                    }
                }
            });
        }
        Utils.showDialog(confirmDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // Add branch: decodes the picked employee, rejects it with a toast if a deduction with that
       // guid already exists, and otherwise opens the amount dialog in add mode.
       if (requestCode == REQUEST_CODE_ADD_EMPLOYEE) {
            if (resultCode == Activity.RESULT_OK) {
                byte[] bytes = data.getByteArrayExtra("extra_data");
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);

                Employee employee = new Employee();
                employee.readFromParcel(parcel);
                parcel.recycle();

                for (DeductInfo deduct : deductAdapter.getItems()) {
                    if (deduct.employee_guid == employee.guid) {
                        Utils.showToast(activity, "员工已存在，不能重复添加");
                        return;
                    }
                }

                DeductInfo deductInfo = new DeductInfo();
                deductInfo.employee_guid = employee.guid;
                deductInfo.employee_name = employee.name;
                Dialog dialog = new DeductEditDialog(activity, deductInfo, deductAdapter, true);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        } else if (requestCode == REQDEST_CODE_EDIT_EMPLOYEE) {
            if (resultCode == Activity.RESULT_OK) {
                byte[] bytes = data.getByteArrayExtra("extra_data");
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);

                Employee employee = new Employee();
                employee.readFromParcel(parcel);
                parcel.recycle();

                byte[] bytes2 = data.getByteArrayExtra("extra_default");
                Parcel parcel2 = Parcel.obtain();
                parcel2.unmarshall(bytes2, 0, bytes2.length);
                parcel2.setDataPosition(0);

                Employee employee2 = new Employee();
                employee2.readFromParcel(parcel2);
                parcel2.recycle();

                ArrayList<DeductInfo> itemList = deductAdapter.getItems();
                for (DeductInfo item: itemList) {
                    if (item.employee_guid == employee.guid) {
                        if (employee.guid == employee2.guid) {//相同
                            break;
                        } else {//不相同
                            Utils.showToast(activity, "员工已存在，不能重复添加");
                            return;
                        }
                    }
                }
                deductAdapter.replaceEmployee(employee2, employee);
            }
        }
    }

    /**
     * The application context is kept for the adapter and the query thread, while the activity
     * itself is used for dialogs and navigation.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        manualOut = intent.getBooleanExtra("extra_order_manual_out", false);
        orderGuid = intent.getLongExtra("extra_order_guid", 0);
        entityGuid = intent.getLongExtra("extra_order_entity_guid", 0);
        // The order arrives as marshalled parcel bytes under "extra_data" and must be read in the
        // same field order that EntityOrder.writeToParcel used.
        byte[] bytes = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        order = new EntityOrder();
        order.readFromParcel(parcel);
        parcel.recycle();

        deductAdapter = new DeductAdapter(context);
        deductAdapter.setItems(order.saleDeductList);
        // Any adapter change marks the page dirty and enables submit. Before onCreateView the
        // button is still null, hence the check.
        deductAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                dirty = true;
                if (submitButton != null) {
                    submitButton.setEnabled(true);
                }
                Log.d("test", "mDataChanged:" + (dirty));
            }
        });
        action = intent.getIntExtra("extra_action", 1);
        isTemp = intent.getBooleanExtra("extra_order_is_temp", false);
    }

    /**
     * Back is consumed while dirty so the exit dialog can ask first; otherwise the base handling
     * runs.
     */
    @Override
    public boolean onBackPressed() {
        if (dirty) {
            showExitDialog();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_submit:
            case R.id.btn_submit: {
                submit();
                break;
            }
            case R.id.v_calc: {
                calculate();
                break;
            }
            // Opens the picker for adding, passing the employees already chosen and the entity
            // guid. The result goes to the add branch of onActivityResult, which handles a single
            // employee.
            case R.id.v_deduct_add: {
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
                putDeductExtras(intent, deductAdapter.getItems());
                intent.putExtra("MULTI_TYPE", 3);
                intent.putExtra("SERVICE_OR_ENTITY_GUID",entityGuid);
                activity.startActivityForResult(intent, REQUEST_CODE_ADD_EMPLOYEE);
                activity.overridePendingTransition(R.anim.anim_grow_in, R.anim.anim_grow_out);
                break;
            }
        }
    }

    /**
     * 将已选的提成员工写入 intent，供员工选择页使用
     */
    private void putDeductExtras(Intent intent, ArrayList<DeductInfo> originItems) {
        // With no deductions, no "EXTRA_MULTI_EMPLOYEE" extra is written. The layout is an int
        // count followed by that many Employee records, and the reader must follow the same order.
        if (originItems == null || originItems.isEmpty()) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        int size = originItems.size();
        parcel.writeInt(size);
        for (int i = 0; i < size; i++) {
            DeductInfo deductInfo = originItems.get(i);
            Employee employee = new Employee();
            employee.guid = deductInfo.employee_guid;
            employee.name = deductInfo.employee_name;
            employee.writeToParcel(parcel);
        }
        intent.putExtra("EXTRA_MULTI_EMPLOYEE", parcel.marshall());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_sale_service_edit, container, false);
        initViews(content);

        // If the base class marked the page showing before this view existed, onShowPage runs now
        // so that call is not missed.
        mCreated = true;

        if (mShowing) {
            onShowPage();
        }
        return content;
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog so it does not outlive the fragment while a query is still
        // running.
        Utils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    /**
     * Tapping a deduction row opens the amount dialog in edit mode for that row; a null row from
     * the adapter is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == null) {
            return;
        }
        if (parent.getId() == R.id.lv_deduct) {
            DeductInfo deductInfo = deductAdapter.getDeductInfo(position);
            if (deductInfo == null) {
                return;
            }
            Dialog dialog = new DeductEditDialog(activity, deductInfo, deductAdapter, false);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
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
