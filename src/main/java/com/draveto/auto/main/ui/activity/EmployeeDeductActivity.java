/*
 * Shows how many items each of four kinds of employee deduction has, for the date range given by
 * DateRangeUtils, and opens a detail screen for each kind. Every onResume starts a
 * DeductQueryTask, and loadTask ensures only one query runs at a time. The task's callback clears
 * loadTask and then, on the UI thread, either stores the result and fills the four count views or
 * lets TaskResult handle the status. A button click flattens the matching list into a Parcel and
 * sends the marshalled bytes, together with a fragment class name, to SmartFragmentActivity. Until
 * a load succeeds, deduct holds a freshly constructed EmployeeDeduct.
 */
package com.draveto.auto.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.network.task.DeductQueryTask;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.EmployeeDeduct;
import com.draveto.auto.business.data.model.EntitySaleDeduct;
import com.draveto.auto.business.data.model.EntityVipRechargeDeduct;
import com.draveto.auto.business.data.model.ServiceExeDeduct;
import com.draveto.auto.business.data.model.ServiceSaleDeduct;
import com.draveto.auto.business.ui.fragment.ServiceSaleDeductFragment;
import com.draveto.auto.business.ui.fragment.VipRechargeDeductFragment;
import com.draveto.auto.business.ui.fragment.ServiceDeductFragment;
import com.draveto.auto.business.ui.fragment.SaleDeductFragment;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateRangeUtils;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;

import app.ui.widget.LoadingDialog;

public class EmployeeDeductActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the key registered with ProcessExitManager in onCreate and removed again in
     * onDestroy.
     */
    private static final String TAG = "EmployeeDeductActivity";

    /**
     * This is the application context, not the activity. It is used for ProcessExitManager and the
     * query task, while dialogs and intents use the activity itself.
     */
    private Context context;

    private ActionBar actionBar;

    private TextView entityCountView;
    private TextView serviceCountView;
    private TextView exeCountView;
    private TextView vipCountView;

    /**
     * Replaced only when a query returns status 200. onClick reads whichever result is current.
     */
    private EmployeeDeduct deduct = new EmployeeDeduct();
    /**
     * Non-null while a query is running. loadDeductData uses it as a guard, and the callback
     * clears it.
     */
    private DeductQueryTask loadTask;

    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);
        setContentView(R.layout.main_fragment_employee_deduct_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
        // Dismisses the dialog in case a query is still running when the activity is destroyed.
        Utils.dismissDialog(progressDialog);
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
        // Reloads on every resume, so coming back from a detail screen refreshes the counts.
        loadDeductData();
    }

    private void loadDeductData() {
        // A resume while a query is still outstanding does not start a second one, and the dialog
        // shown by the first stays up.
        if (loadTask != null) {
            return;
        }

        // The dialog is created once and reused for later loads.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        Utils.showDialog(progressDialog);

        loadTask = new DeductQueryTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult taskResult, Object... args) {
                // The task passes the EmployeeDeduct as the first extra argument. It is cast
                // before the status is checked.
                final EmployeeDeduct deduct = (EmployeeDeduct) args[0];
                // Cleared on the callback's thread, so the next onResume can start a fresh query
                // even if this one failed.
                loadTask = null;

                // All view and dialog work is posted with runOnUiThread, so the views are only
                // touched on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(progressDialog);

                        // Only status 200 counts as success. On success, each view shows the size
                        // of its list; for example, three executed-service items show "3" in
                        // exeCountView.
                        if (taskResult.statusCode == 200) {
                            EmployeeDeductActivity.this.deduct = deduct;
                            exeCountView.setText(String.valueOf(deduct.serviceExeDeduct.size()));
                            serviceCountView.setText(String.valueOf(deduct.serviceSaleDeduct.size()));
                            entityCountView.setText(String.valueOf(deduct.entitySaleDeduct.size()));
                            vipCountView.setText(String.valueOf(deduct.entityVipRechargeDeduct.size()));
                        } else {
                            // Any other status is left to TaskResult, which is given this activity
                            // to act on.
                            taskResult.handleStatusCode(EmployeeDeductActivity.this);
                        }
                    }
                });
            }
        }, DateRangeUtils.getStartDate(), DateRangeUtils.getEndDate());
        // The query covers the range from DateRangeUtils.getStartDate() to
        // DateRangeUtils.getEndDate(), both read at the time of the call.
        loadTask.start();
    }

    private void initView() {
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        // The back button closes the screen and slides it out to the right.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeDeductActivity.this.finish();
                overridePendingTransition(R.anim.no_anim, R.anim.exit_to_right);
            }
        });

        entityCountView = (TextView) findViewById(R.id.entity_count_view);
        serviceCountView = (TextView) findViewById(R.id.service_count_view);
        exeCountView = (TextView) findViewById(R.id.exe_service_count_view);
        vipCountView = (TextView) findViewById(R.id.vip_recharge_count_view);

        findViewById(R.id.view_entity_deduct_button).setOnClickListener(this);
        findViewById(R.id.view_service_sale_deduct_button).setOnClickListener(this);
        findViewById(R.id.view_service_exe_deduct_button).setOnClickListener(this);
        findViewById(R.id.view_vip_recharge_deduct_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores a null view.
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.view_entity_deduct_button: {
                // Parcel layout is the list size as an int, followed by each item's writeToParcel
                // output. The receiving fragment must read the data back in exactly this order.
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(deduct.entitySaleDeduct.size());
                for (EntitySaleDeduct item : deduct.entitySaleDeduct) {
                    item.writeToParcel(parcel);
                }
                // Moves the position back to the start before the parcel is marshalled.
                parcel.setDataPosition(0);

                Intent intent = new Intent(this, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", SaleDeductFragment.class.getName());
                // The fragment class name and the raw parcel bytes travel under the
                // "extra_fragment_class_name" and "extra_data" keys.
                intent.putExtra("extra_data", parcel.marshall());
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_no_anim);
                // Recycled only after marshall has produced the byte array placed in the intent.
                parcel.recycle();
                break;
            }
            // Same steps as the entity case, but using the service sale list and
            // ServiceSaleDeductFragment.
            case R.id.view_service_sale_deduct_button: {
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(deduct.serviceSaleDeduct.size());
                for (ServiceSaleDeduct item : deduct.serviceSaleDeduct) {
                    item.writeToParcel(parcel);
                }
                parcel.setDataPosition(0);

                Intent intent = new Intent(this, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", ServiceSaleDeductFragment.class.getName());
                intent.putExtra("extra_data", parcel.marshall());
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_no_anim);
                parcel.recycle();
                break;
            }
            // Same steps, but using the executed-service list and ServiceDeductFragment.
            case R.id.view_service_exe_deduct_button: {
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(deduct.serviceExeDeduct.size());
                for (ServiceExeDeduct item : deduct.serviceExeDeduct) {
                    item.writeToParcel(parcel);
                }
                parcel.setDataPosition(0);

                Intent intent = new Intent(this, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", ServiceDeductFragment.class.getName());
                intent.putExtra("extra_data", parcel.marshall());
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_no_anim);
                parcel.recycle();
                break;
            }
            // Same steps, but using the membership recharge list and VipRechargeDeductFragment.
            case R.id.view_vip_recharge_deduct_button: {
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(deduct.entityVipRechargeDeduct.size());
                for (EntityVipRechargeDeduct item : deduct.entityVipRechargeDeduct) {
                    item.writeToParcel(parcel);
                }
                parcel.setDataPosition(0);

                Intent intent = new Intent(this, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", VipRechargeDeductFragment.class.getName());
                intent.putExtra("extra_data", parcel.marshall());
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_no_anim);
                parcel.recycle();
                break;
            }
        }
    }

}
