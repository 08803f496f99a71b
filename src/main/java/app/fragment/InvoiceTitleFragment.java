/*
 * Edits an invoice title that arrives as a marshalled Parcel and submits it. onAttach rebuilds
 * invoiceInfo from the intent bytes. bindViews then sets the title by invoice type, fills the
 * inputs from invoiceInfo and wires the edit button. That button copies the trimmed input back
 * into the same invoiceInfo and starts a single submit task. A 200 result shows a toast and closes
 * the activity; other codes go to TaskResult.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.callback.ConfirmCallback;
import app.network.task.InvoiceSubmitTask;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.InvoiceInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

public class InvoiceTitleFragment extends BaseFragment {
    private Context appContext;
    private Activity hostActivity;
    private InvoiceSubmitTask submitTask;

    private EditText titleInput;
    private EditText taxNumberInput;
    private EditText addressInput;
    private EditText phoneInput;
    private EditText bankInput;
    private EditText accountInput;
    private EditText remarkInput;

    /**
     * Starts with InvoiceInfo defaults; onAttach overwrites its fields from the intent before any
     * views are bound, and the edit button writes input back into it.
     */
    private InvoiceInfo invoiceInfo = new InvoiceInfo();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        hostActivity = activity;
        appContext = activity.getApplicationContext();

        Intent intent = hostActivity.getIntent();
        // Without an intent or without the extra_data bytes there is nothing to edit, so the host
        // activity is finished.
        if (intent == null) {
            hostActivity.finish();
            return;
        }

        byte[] bytes = intent.getByteArrayExtra("extra_data");
        if (bytes != null) {
            final Parcel parcel = Parcel.obtain();
            // unmarshall leaves the read position at the end of the copied bytes, so it is reset
            // to 0 before readFromParcel, and the obtained parcel is recycled once read.
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            invoiceInfo.readFromParcel(parcel);
            parcel.recycle();
        } else {
            hostActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_invoicetitle, container, false);

        bindViews(root);

        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    @Override
    public void onDestroy() {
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

    private void bindViews(View root) {
        ActionBar actionBar = root.findViewById(R.id.action_bar);
        // A type of "0" selects the company title; any other value selects the personal one.
        actionBar.titleView.setText(invoiceInfo.type.equals("0") ? "单位发票抬头" : "个人发票抬头");
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });

        titleInput = root.findViewById(R.id.edit_title);
        taxNumberInput = root.findViewById(R.id.edit_tax_number);
        addressInput = root.findViewById(R.id.edit_address);
        phoneInput = root.findViewById(R.id.edit_phone);
        bankInput = root.findViewById(R.id.edit_bank);
        accountInput = root.findViewById(R.id.edit_account);
        remarkInput = root.findViewById(R.id.edit_remark);

        View btnEdit = root.findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is trimmed, so input made only of spaces is submitted as an empty
                // string.
                invoiceInfo.title = titleInput.getText().toString().trim();
                invoiceInfo.taxNumber = taxNumberInput.getText().toString().trim();
                invoiceInfo.address = addressInput.getText().toString().trim();
                invoiceInfo.phone = phoneInput.getText().toString().trim();
                invoiceInfo.bank = bankInput.getText().toString().trim();
                invoiceInfo.account = accountInput.getText().toString().trim();
                invoiceInfo.remark = remarkInput.getText().toString().trim();

                // The same invoiceInfo instance is submitted each time, so a later tap sends the
                // latest input once the previous task has finished.
                startSubmit(invoiceInfo);
            }
        });

        fillInputs();
    }

    /**
     * The remark field is filled here too, so it starts with the remark invoiceInfo carries.
     */
    private void fillInputs() {
        titleInput.setText(invoiceInfo.title);
        taxNumberInput.setText(invoiceInfo.taxNumber);
        addressInput.setText(invoiceInfo.address);
        phoneInput.setText(invoiceInfo.phone);
        bankInput.setText(invoiceInfo.bank);
        accountInput.setText(invoiceInfo.account);
        remarkInput.setText(invoiceInfo.remark);
    }

    private void startSubmit(InvoiceInfo info) {
        // Ignores taps while a submit is running; the field is cleared at the start of onResult.
        if (submitTask != null) return;
        submitTask = new InvoiceSubmitTask(appContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult taskResult, Object... results) {
                // Cleared before the activity check, so the guard never stays set after a result.
                submitTask = null;

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // The toast and finish run on the UI thread because the callback may come from
                // another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            Utils.showToast(activity, "提交成功");
                            activity.finish();
                            activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, info);
        submitTask.start();
    }
}
