/*
 * Lets the user edit one service order's commission details: the payable amount, a remark, a
 * reminder date, and two lists of per-employee deductions, one for execution staff and one for
 * sales staff. onAttach unmarshals the order from the host intent and builds one DeductAdapter per
 * list, each watched by a shared OrderChangeObserver, and bindViews then fills the layout from
 * that state, so onAttach has to run before onCreateView. Employees are chosen in
 * SmartFragmentActivity hosting CommissionEmployeeFragment. The result comes back through
 * onActivityResult, which opens DeductEditDialog, and that dialog writes the amount into the right
 * adapter. submitOrder packs the edited fields into a new ServiceOrder and returns it to the
 * caller, while calculateTotals runs a background profit query and shows its figures. The modified
 * flag and reminderTimestamp are shared by the dialogs, the back handling and the submit path.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.business.data.thread.OrderProfitQueryThread;
import com.draveto.auto.business.ui.activity.ConstructionOrderPrintActivity;
import com.draveto.auto.business.ui.activity.CycleAdapter;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostGridView;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.model.ConstructionOrderPrintBean;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.dialog.TextDialog;
import app.fragment.BaseFragment;
import app.ui.widget.LoadingDialog;
import app.reminder.CommissionEmployeeFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 服务订单提成详情
 */
public class PurchaseOrderDetailFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Request codes for the employee picker. The add codes make onActivityResult open a fresh
     * deduction dialog for the chosen employee, and the change codes swap the employee on an
     * existing row. DeductEditDialog picks between them by its isNewRecord flag.
     */
    private static final int REQUEST_ADD_EXE = 24;
    private static final int REQUEST_CHANGE_EXE = 27;
    private static final int REQUEST_ADD_SALE = 25;
    private static final int REQUEST_CHANGE_SALE = 28;

    /**
     * Values of the extra_action intent extra. ACTION_ADD makes the reminder row clickable and
     * ACTION_VIEW disables the payable and remark fields. finishWithResult reports whether action
     * differed from ACTION_ADD.
     */
    private static final int ACTION_ADD = 1;
    private static final int ACTION_VIEW = 2;

    private Context appContext;
    private Activity hostActivity;

    private TextView salePriceView;
    private TextView startDateView;
    private TextView cycleView;
    private EditText payableEdit;
    private EditText remarkEdit;
    private TextView estimateHintView;
    private View calculateButton;
    private View resultContainer;
    private TextView totalView;
    private TextView totalSummaryView;
    private TextView itemTotalView;
    private TextView itemSummaryView;
    private AtMostListView exeDeductListView;
    private AtMostListView saleDeductListView;
    private Button saveButton;

    /**
     * Read from the host intent and both 0 when the extras are absent. orderGuid goes into the
     * print bean and orderServiceGuid goes to the employee picker.
     */
    private long orderGuid;
    private long orderServiceGuid;
    private DeductAdapter exeDeductAdapter;
    private DeductAdapter saleDeductAdapter;

    private int action = ACTION_ADD;
    /**
     * Changes only the whole-order total label, where it adds an estimate marker.
     */
    private boolean temporary = false;
    /**
     * Set by OrderChangeObserver when either deduction list or the reminder changes. Back press
     * and the action bar's left button check it and ask before leaving. Typing in the payable or
     * remark fields does not set it.
     */
    private boolean modified;

    private OrderChangeObserver changeObserver;

    private ServiceOrder order;
    private BaseDialog unsavedDialog;

    private LoadingDialog progressDialog;
    /**
     * Non-null while a profit query runs. calculateTotals refuses to start a second one until the
     * callback clears it.
     */
    private OrderProfitQueryThread pricingTask;

    /**
     * Reminder moment in epoch milliseconds, whereas order.startTimestamp and order.cycle are in
     * seconds. The values are converted here and back again in submitOrder.
     */
    private long reminderTimestamp;

    /**
     * Stores the chosen reminder and refreshes the date and cycle labels. Only a time strictly
     * after the order start shows a date and a span. An equal or earlier time shows the
     * no-reminder label and clears the span. Example: a start of 1,000,000 s becomes 1,000,000,000
     * ms, and a reminder 45 days later shows that date with "(1个月15天)".
     */
    private void applyReminderTimestamp(long timestamp) {
        this.reminderTimestamp = timestamp;

        // The 1000L literal makes the product a long, so turning seconds into milliseconds is done
        // in long arithmetic.
        final long originTimestamp = order.startTimestamp * 1000L;
        if (reminderTimestamp > originTimestamp) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            startDateView.setText(df.format(reminderTimestamp));
            cycleView.setText(formatCycle(reminderTimestamp - originTimestamp));
        } else {
            startDateView.setText("不提醒");
            cycleView.setText("");
        }
    }

    /**
     * Returns the edited order to the caller as marshalled Parcel bytes under extra_data. It adds
     * whether this was a non-add action and whether each adapter reports a change, sets RESULT_OK,
     * and closes the host with the slide-back animation.
     */
    private void finishWithResult(ServiceOrder updatedOrder) {
        final Parcel parcel = Parcel.obtain();
        updatedOrder.writeToParcel(parcel);
        parcel.setDataPosition(0);

        final Intent intent = new Intent();
        intent.putExtra("extra_data", parcel.marshall());
        // True for ACTION_VIEW and for any other value than ACTION_ADD.
        intent.putExtra("extra_action", action != ACTION_ADD);
        intent.putExtra("extra_exe_deduct_changed", exeDeductAdapter.isChanged());
        intent.putExtra("extra_sale_deduct_changed", saleDeductAdapter.isChanged());
        hostActivity.setResult(Activity.RESULT_OK, intent);

        hostActivity.finish();
        hostActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Builds a fresh ServiceOrder holding only what this screen edits: guid, payable, remark,
     * cycle and the two deduction lists. Every other field is left as the new instance has it, so
     * the receiver gets just these values.
     */
    private void submitOrder() {
        final ServiceOrder updatedOrder = new ServiceOrder();
        updatedOrder.guid = order.guid;

        // Start from the stored payable so that, if Utils.parseDouble throws on the field's text,
        // the old amount is kept instead of being lost.
        updatedOrder.payable = order.payable;
        try {
            updatedOrder.payable = Utils.parseDouble(payableEdit.getText().toString());
        } catch (Exception ignored) {
        }

        updatedOrder.remark = remarkEdit.getText().toString();
        // Seconds from the order start to the reminder. Example: a start of 1,000,000 s and a
        // reminder of 1,259,200,000 ms give (1,259,200,000 − 1,000,000,000) / 1000 = 259,200 s,
        // three days. A reminder at or before the start yields zero or a negative value.
        updatedOrder.cycle = (this.reminderTimestamp - order.startTimestamp * 1000L) / 1000L;
        updatedOrder.exeDeductList = exeDeductAdapter.getItems();
        updatedOrder.saleDeductList = saleDeductAdapter.getItems();

        finishWithResult(updatedOrder);
    }

    /**
     * Handles the picker's answers. For the add codes it reads the chosen employee, rejects one
     * already in the same list, and otherwise opens DeductEditDialog in new mode, so the row only
     * appears once that dialog is confirmed. For the change codes it reads both the chosen
     * employee and the one the row had before, then swaps them in the adapter. Any result other
     * than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ADD_EXE: {
                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK the picker must supply the employee bytes under extra_data.
                    // Reading bytes.length needs a non-null array.
                    final byte[] bytes = data.getByteArrayExtra("extra_data");

                    final Parcel parcel = Parcel.obtain();
                    // After unmarshall the parcel is rewound to position 0 so readFromParcel
                    // starts at the first field.
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);

                    final Employee selectedEmployee = new Employee();
                    selectedEmployee.readFromParcel(parcel);
                    parcel.recycle();

                    // Duplicates are matched by employee guid within this list only, so the same
                    // employee may still appear in both the execution and the sales list.
                    for (DeductInfo info : exeDeductAdapter.getItems()) {
                        if (info.employee_guid == selectedEmployee.guid) {
                            Utils.showToast(hostActivity, "员工已存在，不能重复添加");
                            return;
                        }
                    }

                    final DeductInfo deductInfo = new DeductInfo();
                    deductInfo.employee_guid = selectedEmployee.guid;
                    deductInfo.employee_name = selectedEmployee.name;

                    // In new mode, confirming the dialog calls updateOrAddDeduct with the typed
                    // amount, while dismissing it some other way leaves the list as it was. The
                    // dialog is skipped if the host is already finishing.
                    final Dialog dialog = new DeductEditDialog(hostActivity, deductInfo, exeDeductAdapter, true);
                    if (!hostActivity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
            break;
            // Same flow as REQUEST_ADD_EXE, but checked against and written to the sales list.
            case REQUEST_ADD_SALE: {
                if (resultCode == Activity.RESULT_OK) {
                    final byte[] bytes = data.getByteArrayExtra("extra_data");

                    final Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);

                    final Employee selectedEmployee = new Employee();
                    selectedEmployee.readFromParcel(parcel);
                    parcel.recycle();

                    for (DeductInfo info : saleDeductAdapter.getItems()) {
                        if (info.employee_guid == selectedEmployee.guid) {
                            Utils.showToast(hostActivity, "员工已存在，不能重复添加");
                            return;
                        }
                    }

                    final DeductInfo deductInfo = new DeductInfo();
                    deductInfo.employee_guid = selectedEmployee.guid;
                    deductInfo.employee_name = selectedEmployee.name;

                    final Dialog dialog = new DeductEditDialog(hostActivity, deductInfo, saleDeductAdapter, true);
                    if (!hostActivity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
            break;
            case REQUEST_CHANGE_EXE: {
                if (resultCode == Activity.RESULT_OK) {
                    final byte[] selectedBytes = data.getByteArrayExtra("extra_data");

                    final Parcel selectedParcel = Parcel.obtain();
                    selectedParcel.unmarshall(selectedBytes, 0, selectedBytes.length);
                    selectedParcel.setDataPosition(0);

                    final Employee selectedEmployee = new Employee();
                    selectedEmployee.readFromParcel(selectedParcel);
                    selectedParcel.recycle();

                    // extra_default holds the employee the row had before the change, the same key
                    // DeductEditDialog sends when it opens the picker.
                    final byte[] defaultBytes = data.getByteArrayExtra("extra_default");

                    final Parcel defaultParcel = Parcel.obtain();
                    defaultParcel.unmarshall(defaultBytes, 0, defaultBytes.length);
                    defaultParcel.setDataPosition(0);

                    final Employee defaultEmployee = new Employee();
                    defaultEmployee.readFromParcel(defaultParcel);
                    defaultParcel.recycle();

                    // Re-picking the row's own employee passes because its guid equals the
                    // default. Picking another employee already listed is rejected. Example: with
                    // rows A and B while editing A, choosing A passes, choosing B shows the toast,
                    // and choosing C swaps A for C.
                    for (DeductInfo t : exeDeductAdapter.getItems()) {
                        if (t.employee_guid == selectedEmployee.guid &&
                                selectedEmployee.guid != defaultEmployee.guid) {
                            Utils.showToast(hostActivity, "员工已存在，不能重复添加");
                            return;
                        }
                    }

                    exeDeductAdapter.replaceEmployee(defaultEmployee, selectedEmployee);
                }
            }
            break;
            case REQUEST_CHANGE_SALE: {
                if (resultCode == Activity.RESULT_OK) {
                    final byte[] selectedBytes = data.getByteArrayExtra("extra_data");

                    final Parcel selectedParcel = Parcel.obtain();
                    selectedParcel.unmarshall(selectedBytes, 0, selectedBytes.length);
                    selectedParcel.setDataPosition(0);

                    final Employee selectedEmployee = new Employee();
                    selectedEmployee.readFromParcel(selectedParcel);
                    selectedParcel.recycle();

                    final byte[] defaultBytes = data.getByteArrayExtra("extra_default");

                    final Parcel defaultParcel = Parcel.obtain();
                    defaultParcel.unmarshall(defaultBytes, 0, defaultBytes.length);
                    defaultParcel.setDataPosition(0);

                    final Employee defaultEmployee = new Employee();
                    defaultEmployee.readFromParcel(defaultParcel);
                    defaultParcel.recycle();

                    // Same check as the execution branch, applied to the sales list.
                    for (DeductInfo t : saleDeductAdapter.getItems()) {
                        if (t.employee_guid == selectedEmployee.guid &&
                                selectedEmployee.guid != defaultEmployee.guid) {
                            Utils.showToast(hostActivity, "员工已存在，不能重复添加");
                            return;
                        }
                    }

                    saleDeductAdapter.replaceEmployee(defaultEmployee, selectedEmployee);
                }
            }
            break;
        }
    }

    /**
     * Loads all state from the host's intent before any view exists. bindViews later reads order,
     * both adapters and action, all set here. With no intent it returns early and none of them are
     * assigned.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.hostActivity = activity;
        this.appContext = activity.getApplicationContext();

        final Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        orderGuid = intent.getLongExtra("extra_order_guid", 0L);
        orderServiceGuid = intent.getLongExtra("extra_order_service_guid", 0L);

        // When an intent is present it must carry the serialized order under extra_data, since
        // bytes.length is read directly.
        final byte[] bytes = intent.getByteArrayExtra("extra_data");

        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);

        order = new ServiceOrder();
        order.readFromParcel(parcel);
        parcel.recycle();

        // One observer is shared by both adapters and by the reminder dialogs, so any of them
        // flips modified.
        changeObserver = new OrderChangeObserver();

        exeDeductAdapter = new DeductAdapter(appContext);
        // setItems runs before registerDataSetObserver, so any notification raised while loading
        // the initial lists reaches no observer and does not count as a change.
        exeDeductAdapter.setItems(order.exeDeductList);
        exeDeductAdapter.registerDataSetObserver(changeObserver);
        saleDeductAdapter = new DeductAdapter(appContext);
        saleDeductAdapter.setItems(order.saleDeductList);
        saleDeductAdapter.registerDataSetObserver(changeObserver);

        // Read here so bindViews can branch on it when the view is built.
        action = intent.getIntExtra("extra_action", ACTION_ADD);
        temporary = intent.getBooleanExtra("extra_order_is_temp", false);
    }

    /**
     * Consumes the back event while unsaved changes exist and lets the unsaved dialog decide
     * whether to submit or leave.
     */
    @Override
    public boolean onBackPressed() {
        if (modified) {
            showUnsavedDialog();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Routes the screen's buttons. The reminder row only reaches here when bindViews wired it,
     * which happens for ACTION_ADD.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        final int id = v.getId();
        if (id == R.id.contract_date_layout) {
            MobclickAgent.onEvent(appContext, "hits_service_order_cycle");

            final Dialog dialog = new CycleChooserDialog(hostActivity);
            if (!hostActivity.isFinishing()) {
                dialog.show();
            }
        } else if (id == R.id.calculate_button) {
            calculateTotals();
        } else if (id == R.id.submit_button) {
            submitOrder();
        } else if (id == R.id.add_exe_deduct_button) {
            // Opens the employee picker hosting CommissionEmployeeFragment. It passes the
            // employees already in the execution list, MULTI_TYPE 1 and the order service guid.
            // The answer returns under REQUEST_ADD_EXE.
            final Intent intent = new Intent(hostActivity, SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
            putEmployeeExtras(intent, exeDeductAdapter.getItems());
            intent.putExtra("MULTI_TYPE", 1);
            intent.putExtra("SERVICE_OR_ENTITY_GUID", orderServiceGuid);
            hostActivity.startActivityForResult(intent, REQUEST_ADD_EXE);
            hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.add_sale_deduct_button) {
            final Intent intent = new Intent(hostActivity, SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
            putEmployeeExtras(intent, saleDeductAdapter.getItems());
            // MULTI_TYPE 2 is used for the sales list, where the execution branch above passes 1.
            intent.putExtra("MULTI_TYPE", 2);
            intent.putExtra("SERVICE_OR_ENTITY_GUID", orderServiceGuid);
            hostActivity.startActivityForResult(intent, REQUEST_ADD_SALE);
            hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.print_btn) {
            // Printing needs at least one execution employee. The current, possibly unsaved,
            // execution list is put on the object returned by order.getCopy(), so the order field
            // itself is not reassigned.
            ArrayList<DeductInfo> list = this.exeDeductAdapter.getItems();
            if (list == null || list.isEmpty()) {
                Utils.showToast("施工员工 为空！");
                return;
            }
            ArrayList<ServiceOrder> orders = new ArrayList<>();
            ServiceOrder copy = order.getCopy();
            copy.exeDeductList = list;
            orders.add(copy);
            ConstructionOrderPrintBean printBean = new ConstructionOrderPrintBean(order.carInfo, orders, orderGuid);
            Intent intent = new Intent(hostActivity, ConstructionOrderPrintActivity.class);
            intent.putExtra("print_data", printBean);
            startActivityByAnim(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates and binds the layout, then marks the page created. If the page was flagged as
     * showing before its view existed, onShowPage runs now instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_purchase_order_detail, container, false);
        bindViews(v);
        mCreated = true;

        if (mShowing) {
            onShowPage();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // Closes the loading dialog so it does not outlive the fragment while a query is still
        // pending.
        Utils.dismissDialog(progressDialog);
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
     * A tap on a row opens DeductEditDialog in edit mode for that entry. A position the adapter
     * returns no entry for is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == null) {
            return;
        }

        final int parentId = parent.getId();

        if (parentId == R.id.exe_deduct_list_view) {
            final DeductInfo deductInfo = exeDeductAdapter.getDeductInfo(position);
            if (deductInfo == null) {
                return;
            }

            final Dialog dialog = new DeductEditDialog(hostActivity, deductInfo, exeDeductAdapter, false);
            if (!hostActivity.isFinishing()) {
                dialog.show();
            }
        } else if (parentId == R.id.sale_deduct_list_view) {
            final DeductInfo deductInfo = saleDeductAdapter.getDeductInfo(position);
            if (deductInfo == null) {
                return;
            }

            final Dialog dialog = new DeductEditDialog(hostActivity, deductInfo, saleDeductAdapter, false);
            if (!hostActivity.isFinishing()) {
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

    /**
     * Turns a millisecond span into months and days, counting 30-day months and dropping any
     * partial day. Examples: 45 days gives "(1个月15天)", 60 days gives "(2个月)", and less than one
     * day gives "()".
     */
    private String formatCycle(long cycle) {
        int days = (int) (cycle / (24 * 3600 * 1000L));

        StringBuilder builder = new StringBuilder();
        builder.append("(");

        int monthCount = days / 30;
        if (monthCount > 0) {
            builder.append(String.format("%d个月", monthCount));
        }

        days %= 30;
        if (days > 0) {
            builder.append(String.format("%d天", days));
        }

        builder.append(")");

        return builder.toString();
    }

    /**
     * Connects every view to the order and the adapters. It relies on onAttach having set order,
     * action and both adapters.
     */
    private void bindViews(View rootView) {
        final ActionBar actionBar = rootView.findViewById(R.id.action_bar);
        // Mirrors onBackPressed: it asks through the unsaved dialog when modified, and otherwise
        // finishes with the slide-back animation.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = getActivity();
                if (act != null) {
                    if (modified) {
                        showUnsavedDialog();
                    } else {
                        act.finish();
                        act.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
            }
        });
        actionBar.titleView.setText(order.service_item_name);

        calculateButton = rootView.findViewById(R.id.calculate_button);
        calculateButton.setOnClickListener(this);
        estimateHintView = rootView.findViewById(R.id.estimate_hint_view);

        resultContainer = rootView.findViewById(R.id.result_container);
        itemTotalView = rootView.findViewById(R.id.item_total_view);
        itemSummaryView = rootView.findViewById(R.id.item_summary_view);
        totalView = rootView.findViewById(R.id.total_view);
        totalSummaryView = rootView.findViewById(R.id.total_summary_view);

        salePriceView = rootView.findViewById(R.id.sale_price_view);
        // The sale price is display only. The payable field starts from the stored amount and is
        // what submitOrder reads back.
        salePriceView.setText(Utils.formatNumber(order.getSalePrice()));
        payableEdit = rootView.findViewById(R.id.payable_edit_view);
        payableEdit.setText(Utils.formatNumber(order.payable));
        remarkEdit = rootView.findViewById(R.id.remark_edit_view);
        remarkEdit.setText(order.remark);

        startDateView = rootView.findViewById(R.id.contract_date_view);
        cycleView = rootView.findViewById(R.id.contract_cycle_view);

        exeDeductListView = rootView.findViewById(R.id.exe_deduct_list_view);
        exeDeductListView.setEmptyView(rootView.findViewById(R.id.empty_exe_deduct_view));
        exeDeductListView.setAdapter(exeDeductAdapter);

        saleDeductListView = rootView.findViewById(R.id.sale_deduct_list_view);
        saleDeductListView.setEmptyView(rootView.findViewById(R.id.empty_sale_deduct_view));
        saleDeductListView.setAdapter(saleDeductAdapter);

        saveButton = rootView.findViewById(R.id.submit_button);
        saveButton.setOnClickListener(this);
        rootView.findViewById(R.id.print_btn).setOnClickListener(this);

        // The initial reminder is start plus cycle, both converted from seconds. A cycle of 0
        // gives a reminder equal to the start, so the no-reminder label shows.
        applyReminderTimestamp(order.startTimestamp * 1000L + order.cycle * 1000L);

        exeDeductListView.setOnItemClickListener(this);
        // Deleting a row first shows a TextDialog carrying the employee's name. Only its negative
        // button removes the entry from the adapter.
        exeDeductAdapter.setAllowDelete(true);
        exeDeductAdapter.setListener(new DeductAdapter.OnDeductDeleteListener() {
            @Override
            public void onDeductDelete(final DeductInfo deductInfo) {
                final TextDialog dialog = new TextDialog(hostActivity, deductInfo.employee_name);
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exeDeductAdapter.removeDeduct(deductInfo);
                        dialog.dismiss();
                    }
                });
                if (!hostActivity.isFinishing()) {
                    dialog.show();
                }
            }
        });

        saleDeductListView.setOnItemClickListener(this);
        saleDeductAdapter.setAllowDelete(true);
        saleDeductAdapter.setListener(new DeductAdapter.OnDeductDeleteListener() {
            @Override
            public void onDeductDelete(final DeductInfo deductInfo) {
                final TextDialog dialog = new TextDialog(hostActivity, deductInfo.employee_name);
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saleDeductAdapter.removeDeduct(deductInfo);
                        dialog.dismiss();
                    }
                });
                if (!hostActivity.isFinishing()) {
                    dialog.show();
                }
            }
        });

        rootView.findViewById(R.id.add_exe_deduct_button).setOnClickListener(this);
        rootView.findViewById(R.id.add_sale_deduct_button).setOnClickListener(this);

        // ACTION_ADD makes the reminder row open CycleChooserDialog. ACTION_VIEW only locks the
        // payable and remark fields, so the deduction lists and the save button stay usable.
        switch (action) {
            case ACTION_ADD:
                //是否允许选择订单日期：是
                rootView.findViewById(R.id.contract_date_layout).setOnClickListener(this);
                break;
            case ACTION_VIEW:
                payableEdit.setEnabled(false);
                remarkEdit.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Serializes the list as a count followed by each employee, built from the deduction's guid
     * and name, and attaches it under EXTRA_MULTI_EMPLOYEE. A null or empty list adds no extra at
     * all, rather than a zero count.
     */
    private void putEmployeeExtras(Intent intent, ArrayList<DeductInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        final Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);

        parcel.writeInt(list.size());
        for (DeductInfo info : list) {
            final Employee employee = new Employee();
            employee.guid = info.employee_guid;
            employee.name = info.employee_name;

            employee.writeToParcel(parcel);
        }

        intent.putExtra("EXTRA_MULTI_EMPLOYEE", parcel.marshall());
    }

    /**
     * Starts one background profit query of type SERVICE for this order and shows a loading
     * dialog. The callback posts its UI work to the main thread through runOnUiThread. On status
     * 200 it shows the figures and detaches the calculate button, so totals load once per visit.
     * On any other status it passes the result to handleStatusCode and the button stays active.
     */
    private void calculateTotals() {
        if (pricingTask != null) {
            return;
        }

        progressDialog = new LoadingDialog(hostActivity);
        Utils.showDialog(progressDialog);

        pricingTask = new OrderProfitQueryThread(appContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult taskResult, Object... objects) {
                // The callback delivers six Doubles: three for the whole order, then three for
                // this item. Each triple is shown in the summary as first − second = third. They
                // are unboxed before the status check, so all six must be present even when the
                // query fails.
                final double total_s = (Double) objects[0];
                final double total_d = (Double) objects[1];
                final double total = (Double) objects[2];

                final double total_item_s = (Double) objects[3];
                final double total_item_d = (Double) objects[4];
                final double total_item = (Double) objects[5];

                // Cleared on the callback's thread before the UI work is posted, so a new
                // calculation may start as soon as this result arrives.
                pricingTask = null;

                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(progressDialog);

                        if (taskResult.statusCode == 200) {
                            calculateButton.setOnClickListener(null);
                            estimateHintView.setVisibility(View.GONE);
                            resultContainer.setVisibility(View.VISIBLE);

                            // The formatted total is joined into the format string itself, and
                            // only the estimate marker goes through %s, empty when temporary is
                            // false.
                            totalView.setText(String.format("整车%s：" +
                                            Utils.formatNumber(total) + "元",
                                    (temporary) ? "（预估）" : ""));
                            totalSummaryView.setText(String.format("（%s - %s = %s）",
                                    Utils.formatNumber(total_s),
                                    Utils.formatNumber(total_d),
                                    Utils.formatNumber(total)));

                            itemTotalView.setText("本项：" + Utils.formatNumber(total_item) + "元");
                            itemSummaryView.setText(String.format("（%s - %s = %s）",
                                    Utils.formatNumber(total_item_s),
                                    Utils.formatNumber(total_item_d),
                                    Utils.formatNumber(total_item)));
                        } else {
                            taskResult.handleStatusCode(hostActivity);
                        }
                    }
                });
            }
        }, order.guid, OrderProfitQueryThread.ProfitType.SERVICE);
        pricingTask.start();
    }

    /**
     * Builds the dialog on first use and reuses it afterwards. Its negative button submits the
     * edits, and its positive button discards them and finishes the host.
     */
    private void showUnsavedDialog() {
        if (unsavedDialog == null) {
            unsavedDialog = new BaseDialog(hostActivity);
            unsavedDialog.setCancelable(true);
            unsavedDialog.setCanceledOnTouchOutside(true);

            unsavedDialog.setMessage("本页面数据有改动,是否需要提交?");
            //左右反着写? 对应为: 提交和不提交
            unsavedDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitOrder();
                    Utils.dismissDialog(unsavedDialog);
                }
            });
            unsavedDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dismissDialog(unsavedDialog);
                    Activity act = getActivity();
                    if (act != null) {
                        act.finish();
                        act.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
            });
        }

        Utils.showDialog(unsavedDialog);
    }

    /**
     * Registered on both adapters and called directly by the reminder dialogs. saveButton is
     * checked because a change can arrive before bindViews assigns it.
     */
    class OrderChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            modified = true;

            if (saveButton != null) {
                saveButton.setEnabled(true);
            }
        }
    }

    /**
     * Offers the preset reminder options that CycleAdapter builds from the order start, plus a
     * confirm button that opens a date picker for any day. Choosing a preset closes the dialog,
     * marks the screen modified and applies that option's timeMillis.
     */
    private class CycleChooserDialog extends Dialog implements View.OnClickListener {
        private AtMostGridView cycleGrid;
        private CycleAdapter cycleAdapter;

        public CycleChooserDialog(Context context) {
            super(context, R.style.CommonDialog);
            setContentView(R.layout.dialog_cycle_chooser);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            //提醒周期选项(0 表示不提醒)
            int[] values = {0, 1, 3, 6};
            cycleAdapter = new CycleAdapter(context, order.startTimestamp * 1000L, values);
            cycleGrid = findViewById(R.id.grid_view);
            cycleGrid.setAdapter(cycleAdapter);
            cycleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    dismiss();

                    if (changeObserver != null) {
                        changeObserver.onChanged();
                    }

                    applyReminderTimestamp(cycleAdapter.getOption(i).timeMillis);
                }
            });

            findViewById(R.id.confirm_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            if (v.getId() == R.id.confirm_button) {
                dismiss();

                // The picker opens on the date of the current reminder.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(reminderTimestamp);

                final DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date is changed, so the time of day is kept from the current
                        // reminder. The screen is marked modified even if the same day is picked
                        // again, and a day at or before the order start shows the no-reminder
                        // label.
                        final Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTimeInMillis(reminderTimestamp);
                        calendar1.set(Calendar.YEAR, year);
                        calendar1.set(Calendar.MONTH, monthOfYear);
                        calendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        if (changeObserver != null) {
                            changeObserver.onChanged();
                        }

                        applyReminderTimestamp(calendar1.getTimeInMillis());
                    }
                };
                final DatePickerDialog picker = DatePickerDialog.newInstance(callback,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                picker.setAccentColor(appContext.getResources().getColor(R.color.theme_color_1_pressed));
                // requireActivity needs the fragment to still be attached when the confirm button
                // is tapped. The date picker is shown through the support fragment manager.
                picker.show(requireActivity().getSupportFragmentManager(), "DatePicker");
            }
        }
    }

    /**
     * Edits one deduction by showing the employee's name and amount. Tapping the name reopens the
     * picker, using the add or change code according to isNewRecord. Confirming builds a new
     * DeductInfo with the parsed amount and passes it to updateOrAddDeduct, so the DeductInfo
     * given to the constructor is not modified here.
     */
    private class DeductEditDialog extends Dialog
            implements View.OnClickListener {
        private final boolean isNewRecord;
        private final DeductInfo deductInfo;
        private final DeductAdapter deductAdapter;

        private EditText deductEdit;
        private TextView nameView;

        public DeductEditDialog(Context context, DeductInfo info, DeductAdapter adapter, boolean isNew) {
            super(context, R.style.CommonDialog);
            setContentView(R.layout.dialog_add_deduct);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            deductInfo = info;
            deductAdapter = adapter;
            isNewRecord = isNew;

            nameView = findViewById(R.id.name_view);
            nameView.setText(info.employee_name);

            deductEdit = findViewById(R.id.deduct_edit_view);
            deductEdit.setText(Utils.formatNumber(info.deduct));

            findViewById(R.id.name_view).setOnClickListener(this);
            findViewById(R.id.confirm_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            final int id = v.getId();

            if (id == R.id.name_view) {
                final Employee activeEmployee = new Employee();
                activeEmployee.guid = deductInfo.employee_guid;
                activeEmployee.name = deductInfo.employee_name;

                final Parcel parcel = Parcel.obtain();
                activeEmployee.writeToParcel(parcel);
                parcel.setDataPosition(0);


                // Finds which list this dialog belongs to by comparing adapter references. For a
                // new record the add code is used, so onActivityResult opens a fresh dialog for
                // whoever is picked next. This dialog closes in either case.
                if (deductAdapter == exeDeductAdapter) {
                    Intent intent = new Intent(hostActivity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
                    intent.putExtra("extra_default", parcel.marshall());
                    hostActivity.startActivityForResult(intent,
                            (isNewRecord) ? REQUEST_ADD_EXE : REQUEST_CHANGE_EXE);
                    hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (deductAdapter == saleDeductAdapter) {
                    Intent intent = new Intent(hostActivity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
                    intent.putExtra("extra_default", parcel.marshall());
                    hostActivity.startActivityForResult(intent,
                            (isNewRecord) ? REQUEST_ADD_SALE : REQUEST_CHANGE_SALE);
                    hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                dismiss();
            } else if (id == R.id.confirm_button) {
                final DeductInfo updatedInfo = new DeductInfo();
                updatedInfo.employee_guid = deductInfo.employee_guid;
                updatedInfo.employee_name = deductInfo.employee_name;

                // If parsing throws, deduct keeps whatever a new DeductInfo holds rather than the
                // amount shown in the field.
                try {
                    updatedInfo.deduct = Utils.parseDouble(deductEdit.getText().toString());
                } catch (Exception ignored) {
                }

                // Exactly how the entry is matched to an existing row is left to
                // updateOrAddDeduct. Whether that counts as a change is up to the adapter's own
                // notifications, which reach OrderChangeObserver.
                deductAdapter.updateOrAddDeduct(updatedInfo);

                dismiss();
            }
        }
    }
}
