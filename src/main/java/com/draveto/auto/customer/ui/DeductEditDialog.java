/*
 * Shows one employee's commission amount in an editable dialog and then either returns an edited
 * copy to the DeductAdapter or opens an employee picker. Tapping the name serializes the current
 * employee's guid and name into Parcel bytes, starts SmartFragmentActivity for a result hosting
 * CommissionEmployeeFragment, and closes the dialog. Tapping confirm parses the typed amount,
 * rejects anything under 0.01 and hands a new DeductInfo to the adapter. The DeductInfo passed in
 * is only read here.
 */
package com.draveto.auto.customer.ui;

import app.reminder.CommissionEmployeeFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.ui.fragment.DeductAdapter;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.util.Utils;

public class DeductEditDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;

    private final DeductInfo deductInfo;

    private final DeductAdapter adapter;

    /**
     * Chooses the request code for the employee picker: true starts it with 41, false with 42.
     */
    private final boolean resultMode;

    private TextView employeeNameView;

    private EditText deductInput;

    public DeductEditDialog(Activity activity, DeductInfo info, DeductAdapter adapter,
                            boolean resultMode) {
        super(activity, R.style.AppDialog);
        setContentView(R.layout.dialog_deduct_edit);
        setCancelable(false);
        setCanceledOnTouchOutside(true);

        this.activity = activity;
        this.deductInfo = info;
        this.adapter = adapter;
        this.resultMode = resultMode;

        employeeNameView = (TextView) findViewById(R.id.employee_name);
        employeeNameView.setText(info.employee_name);
        deductInput = (EditText) findViewById(R.id.deduct);
        // The input starts with the current amount, formatted by Utils.formatNumber.
        deductInput.setText(Utils.formatNumber(info.deduct));

        // The name view itself is clickable and leads to employee selection rather than editing
        // the name.
        findViewById(R.id.employee_name).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.employee_name:
                // Only guid and name are filled in, since those are all the picker receives as its
                // default employee.
                Employee e = new Employee();
                e.guid = deductInfo.employee_guid;
                e.name = deductInfo.employee_name;
                // The Employee travels as the raw bytes of a Parcel under "extra_default", not as
                // a Parcelable extra.
                Parcel parcel = Parcel.obtain();
                e.writeToParcel(parcel);
                parcel.setDataPosition(0);

                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name",
                        CommissionEmployeeFragment.class.getName());
                intent.putExtra("extra_default",
                        parcel.marshall());

                activity.startActivityForResult(intent,
                        resultMode
                                ? 41
                                : 42);
                activity.overridePendingTransition(R.anim.nav_open_enter,
                        R.anim.nav_open_exit);
                // Closing here drops whatever amount was typed; the picker gets only the employee.
                dismiss();
                break;
            case R.id.btn_confirm:
                // A fresh object copies guid and name, so the caller's deductInfo stays untouched
                // and only the amount changes.
                DeductInfo info = new DeductInfo();
                info.employee_guid = deductInfo.employee_guid;
                info.employee_name = deductInfo.employee_name;
                try {
                    // If parsing throws, info.deduct keeps the value a new DeductInfo starts with,
                    // and the check below still applies to it.
                    info.deduct = Utils.parseDouble(deductInput.getText().toString());
                } catch (Exception e1) {
                }
                // For example, "0.005" fails here, shows a toast and leaves the dialog open, while
                // "0.01" passes and is saved.
                if (info.deduct < 0.01d) {
                    Utils.showToast(getContext(), "提成金额不能小于0.01元");
                    return;
                }
                adapter.updateOrAddDeduct(info);
                dismiss();
                break;
        }
    }
}
