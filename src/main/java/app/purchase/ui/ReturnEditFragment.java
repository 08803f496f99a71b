/*
 * Edits the count and price of one return-order line. onAttach reads the read-only flags and
 * unparcels the line into item. initViews reuses the purchase-edit layout, showing the name and
 * model as fixed fields and hiding the fields it does not need. The plus and minus buttons step
 * the count and recompute the total from the unit price. Confirm either closes, or checks the
 * inputs, copies them into item and runs ModifyReturnEntityTask, whose result is posted back
 * through the handler before the screen closes.
 */
package app.purchase.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.purchase.task.ModifyReturnEntityTask;
import app.ui2.EntityLineItem;

/**
 * Edits the count and price of one line of a return order. The line arrives as marshalled Parcel
 * bytes under "extra_data" (ReturnOrderDetailFragment, request code 50); "read_only" or
 * "extra_debt" make the screen view-only. A saved change ends the screen with RESULT_OK so the
 * order reloads.
 */
public class ReturnEditFragment extends BaseFragment implements View.OnClickListener {
    private Activity activity;
    private Context context;
    private final Handler handler = new Handler();

    /**
     * Holds the edited line. It keeps its defaults if no extra came, is overwritten by save, and
     * is passed to the save task.
     */
    private final EntityLineItem item = new EntityLineItem();
    private boolean readOnly;
    /**
     * The three inputs are independent; only the plus and minus buttons recompute the total, and a
     * typed total is kept as entered.
     */
    private EditText quantityInput, unitPriceInput, totalInput;
    /**
     * Non-null while a save runs; it blocks a second save until the callback clears it.
     */
    private ModifyReturnEntityTask saveTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity.getApplicationContext();

        Intent intent = activity.getIntent();
        if (intent == null) return;
        readOnly = intent.getBooleanExtra("read_only", false) || intent.getBooleanExtra("extra_debt", false);
        byte[] data = intent.getByteArrayExtra("extra_data");
        if (data == null) return;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the read position at the end of the data, so it is reset to 0 before
        // readFromParcel.
        parcel.setDataPosition(0);
        item.readFromParcel(parcel);
        parcel.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_purchase, container, false);
        initViews(root);
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    private void initViews(View root) {
        ActionBar actionBar = root.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(Activity.RESULT_CANCELED);
            }
        });

        EditText nameInput = root.findViewById(R.id.input_name);
        nameInput.setText(item.entityName);
        nameInput.setEnabled(false);
        EditText modelInput = root.findViewById(R.id.input_model);
        modelInput.setText(item.entityModel);
        modelInput.setEnabled(false);
        // The layout is shared with purchase editing, so unrelated fields are hidden.
        root.findViewById(R.id.price_container).setVisibility(View.GONE);
        root.findViewById(R.id.category_container).setVisibility(View.GONE);
        root.findViewById(R.id.input_car_model).setVisibility(View.GONE);
        root.findViewById(R.id.input_remark).setVisibility(View.GONE);

        quantityInput = root.findViewById(R.id.input_quantity);
        quantityInput.setText(Utils.formatNumber(item.count));
        unitPriceInput = root.findViewById(R.id.input_unit_price);
        unitPriceInput.setText(Utils.formatNumber(item.unitPrice));
        totalInput = root.findViewById(R.id.input_total_price);
        totalInput.setText(Utils.formatNumber(item.price));

        root.findViewById(R.id.btn_plus).setOnClickListener(this);
        root.findViewById(R.id.btn_minus).setOnClickListener(this);
        Button confirm = root.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);

        if (readOnly) {
            quantityInput.setEnabled(false);
            unitPriceInput.setEnabled(false);
            totalInput.setEnabled(false);
            root.findViewById(R.id.btn_plus).setEnabled(false);
            root.findViewById(R.id.btn_minus).setEnabled(false);
            confirm.setText("关闭");
        } else {
            confirm.setText("修改");
        }
    }

    /**
     * Returns fallback if the text cannot be parsed, for example if Utils.parseDouble throws on
     * empty or non-numeric text.
     */
    private double parse(EditText input, double fallback) {
        try {
            return Utils.parseDouble(input.getText().toString().trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.btn_plus: {
                // An unparseable count counts as 0 and becomes 1. If the unit price cannot be
                // parsed, the line's original unit price is used; e.g. count 2 at unit price 15
                // becomes 3 with total 45.
                double count = parse(quantityInput, 0) + 1;
                quantityInput.setText(Utils.formatNumber(count));
                totalInput.setText(Utils.formatNumber(count * parse(unitPriceInput, item.unitPrice)));
                break;
            }
            case R.id.btn_minus: {
                // Steps down only while the count is above 1, e.g. 3 becomes 2 with total 2 × unit
                // price. An unparseable count falls back to 1 and nothing changes.
                double count = parse(quantityInput, 1);
                if (count > 1) {
                    quantityInput.setText(Utils.formatNumber(count - 1));
                    totalInput.setText(Utils.formatNumber((count - 1) * parse(unitPriceInput, item.unitPrice)));
                }
                break;
            }
            case R.id.btn_confirm:
                if (readOnly) {
                    close(Activity.RESULT_CANCELED);
                } else {
                    save();
                }
                break;
        }
    }

    private void save() {
        // Ignored while a save is in flight.
        if (saveTask != null) return;
        if (TextUtils.isEmpty(quantityInput.getText().toString().trim())
                || TextUtils.isEmpty(totalInput.getText().toString().trim())) {
            Utils.showToast("请填写数量和金额");
            return;
        }
        // The -1 fallback makes unparseable input fail the checks below.
        double count = parse(quantityInput, -1);
        double total = parse(totalInput, -1);
        if (count <= 0) {
            Utils.showToast("数量填写错误");
            return;
        }
        // The total must lie from 0 to item.maxPrice; e.g. with maxPrice 100, 100 passes and 120
        // is refused.
        if (total < 0 || total > item.maxPrice) {
            Utils.showToast("退货金额错误");
            return;
        }
        // item is changed before the task starts and is not restored if the save fails.
        item.count = count;
        item.unitPrice = parse(unitPriceInput, item.unitPrice);
        item.price = total;

        saveTask = new ModifyReturnEntityTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... values) {
                // Cleared before posting so a retry is possible once this result is handled.
                saveTask = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the result if the screen has already closed.
                        if (activity == null || activity.isFinishing()) return;
                        if (result.statusCode == 200) {
                            close(Activity.RESULT_OK);
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, item);
        saveTask.start();
    }

    private void close(int resultCode) {
        // The result code tells the caller whether to reload. RESULT_OK is sent only after a
        // successful save.
        activity.setResult(resultCode);
        activity.finish();
        activity.overridePendingTransition(R.anim.activity_slide_in_down, R.anim.activity_slide_out_down);
    }
}
