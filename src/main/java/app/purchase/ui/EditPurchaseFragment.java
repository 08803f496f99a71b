/*
 * Edits one purchase line, an OrderEntityItem unparceled from the launching intent's "extra_data"
 * in onAttach, and returns the edited item parceled under the same key. initViews fills the form
 * from the item and picks add or edit mode by whether item.guid is -1. When the intent's debt flag
 * is set, the form is read-only and confirm only closes the screen. Three TextWatchers keep
 * quantity, unit price and total consistent: item.totalPrice holds the unit price, item.price the
 * total, and totalCost the last computed total. onClick checks the fields in order before writing
 * them into the item, and the category field is refilled from the request-code-17 result.
 */
package app.purchase.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EntityCategory;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

import java.text.ParseException;

import app.fragment.BaseFragment;
import app.ui2.OrderEntityItem;

public class EditPurchaseFragment extends BaseFragment implements View.OnClickListener {
    private Activity activity;
    private Context context;

    /**
     * Read from the intent's "extra_debt" flag. When true, initViews hides and disables the
     * editing fields.
     */
    private boolean debt;
    /**
     * Allocated up front so initViews never sees null. onAttach fills it from the parcel before
     * the view is created.
     */
    private OrderEntityItem item = new OrderEntityItem();
    private EditText nameInput, modelInput;
    private EditText priceInput;
    private EditText carModelInput;
    private TextView categoryView;
    private EditText quantityInput, unitPriceInput, totalInput;
    private EditText remarkInput;

    /**
     * Kept as fields so one watcher can detach another while writing to that watcher's field, then
     * reattach it.
     */
    private TextWatcher quantityWatcher, unitPriceWatcher, totalWatcher;
    /**
     * The most recent total written by a watcher. Confirm parses the total field again only when
     * this is zero or below.
     */
    private double totalCost;

    // Keeps quantity, unit price and total price in sync while the user types.
    private void initWatchers() {
        // Total = unit price × quantity. With item.totalPrice 2.5 and quantity "4", the total
        // field becomes 10. Empty or unparsable input leaves the total alone.
        quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String quantity = s.toString();
                if (TextUtils.isEmpty(quantity)) {
                    return;
                }
                double v = 0;
                try {
                    v = Utils.parseDouble(quantity);
                } catch (ParseException e) {
                    return;
                }

                // Detached so that writing the total does not fire totalWatcher, which would
                // derive the unit price back from the new total.
                totalInput.removeTextChangedListener(totalWatcher);
                totalCost = item.totalPrice * v;
                totalInput.setText(Utils.formatNumber(totalCost));
                totalInput.addTextChangedListener(totalWatcher);
            }
        };

        // Stores the typed unit price in item.totalPrice and then recomputes the total. With unit
        // "2.5" and quantity "3", the total becomes 7.5. With no quantity, only the unit price is
        // stored, and clearing the unit field stores 0.
        unitPriceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If quantity or unit price fails to parse, the failure is logged and the total
                // field is not touched.
                try {
                    String quantity = quantityInput.getText().toString();
                    String unitPrice = s.toString();
                    if (TextUtils.isEmpty(quantity) || TextUtils.isEmpty(unitPrice)) {
                        if (TextUtils.isEmpty(unitPrice)) {
                            item.totalPrice = 0;
                        } else {
                            item.totalPrice = Utils.parseDouble(unitPrice);
                        }
                        return;
                    }

                    double v = Utils.parseDouble(quantity);
                    item.totalPrice = Utils.parseDouble(unitPrice);

                    totalInput.removeTextChangedListener(totalWatcher);
                    totalCost = item.totalPrice * v;
                    totalInput.setText(Utils.formatNumber(totalCost));
                    totalInput.addTextChangedListener(totalWatcher);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };

        // Derives the unit price as total / quantity. With total "10" and quantity "4",
        // item.totalPrice becomes 2.5 and the unit field shows it. A quantity of zero or below
        // returns early, so there is no division by zero.
        totalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String quantity = quantityInput.getText().toString();
                if (TextUtils.isEmpty(quantity) || TextUtils.isEmpty(s)) return;
                double v = 0;
                try {
                    v = Utils.parseDouble(quantity);
                    if (v <= 0) return;
                } catch (ParseException e) {
                    return;
                }

                try {
                    totalCost = Utils.parseDouble(s.toString());
                    item.totalPrice = totalCost / v;
                    // Detached so the derived unit price does not recompute the total and loop
                    // back into this watcher.
                    unitPriceInput.removeTextChangedListener(unitPriceWatcher);
                    unitPriceInput.setText(Utils.formatNumber(item.totalPrice));
                    unitPriceInput.addTextChangedListener(unitPriceWatcher);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };

        // Watchers attach only after initViews has set the starting texts, so loading the item
        // triggers no recalculation.
        quantityInput.addTextChangedListener(quantityWatcher);
        unitPriceInput.addTextChangedListener(unitPriceWatcher);
        totalInput.addTextChangedListener(totalWatcher);
    }

    private void initViews(View root) {
        ActionBar action_bar = root.findViewById(R.id.action_bar);
        action_bar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.activity_slide_in_down, R.anim.activity_slide_out_down);
                }
            }
        });

        nameInput = root.findViewById(R.id.input_name);
        nameInput.setText(item.entityName);
        modelInput = root.findViewById(R.id.input_model);
        modelInput.setText(item.entityModel);
        // A guid of -1 leaves name and model editable and gives the confirm button the add label.
        // Any other guid locks both fields and uses the modify label.
        if (item.guid == -1) {
            nameInput.setEnabled(true);
            modelInput.setEnabled(true);
            nameInput.setTextColor(context.getResources().getColor(R.color.text_big_normal));
            modelInput.setTextColor(context.getResources().getColor(R.color.text_big_normal));
            Button btnConfirmLabel = root.findViewById(R.id.btn_confirm);
            btnConfirmLabel.setText("添加");
        } else {
            nameInput.setEnabled(false);
            modelInput.setEnabled(false);
            nameInput.setTextColor(context.getResources().getColor(R.color.text_big_light));
            modelInput.setTextColor(context.getResources().getColor(R.color.text_big_light));
            Button btnConfirmLabel = root.findViewById(R.id.btn_confirm);
            btnConfirmLabel.setText("修改");
        }

        categoryView = root.findViewById(R.id.category);
        categoryView.setOnClickListener(this);
        categoryView.setText(item.categoryName);
        priceInput = root.findViewById(R.id.input_price);
        priceInput.setText(Utils.formatNumber(item.salePrice));
        carModelInput = root.findViewById(R.id.input_car_model);
        carModelInput.setText(item.carModel);
        quantityInput = root.findViewById(R.id.input_quantity);
        quantityInput.setText(Utils.formatNumber(item.count));
        unitPriceInput = root.findViewById(R.id.input_unit_price);
        // The unit price field shows item.totalPrice, and the total field below shows item.price.
        unitPriceInput.setText(Utils.formatNumber(item.totalPrice));
        totalInput = root.findViewById(R.id.input_total_price);
        totalInput.setText(Utils.formatNumber(item.price));
        initWatchers();
        remarkInput = root.findViewById(R.id.input_remark);
        remarkInput.setText(item.remark);

        root.findViewById(R.id.btn_plus).setOnClickListener(this);
        root.findViewById(R.id.btn_minus).setOnClickListener(this);
        root.findViewById(R.id.btn_confirm).setOnClickListener(this);

        // Debt mode hides price and category, disables quantity, unit price, total, remark and the
        // ± buttons, and relabels confirm as a close button.
        if (debt) {
            root.findViewById(R.id.price_container).setVisibility(View.GONE);
            root.findViewById(R.id.category_container).setVisibility(View.GONE);
            quantityInput.setTextColor(context.getResources().getColor(R.color.text_big_light));
            unitPriceInput.setTextColor(context.getResources().getColor(R.color.text_big_light));
            totalInput.setTextColor(context.getResources().getColor(R.color.text_big_light));
            remarkInput.setTextColor(context.getResources().getColor(R.color.text_big_light));
            quantityInput.setEnabled(false);
            unitPriceInput.setEnabled(false);
            totalInput.setEnabled(false);
            remarkInput.setEnabled(false);
            root.findViewById(R.id.btn_plus).setEnabled(false);
            root.findViewById(R.id.btn_minus).setEnabled(false);
            TextView btnConfirm = root.findViewById(R.id.btn_confirm);
            btnConfirm.setText("关闭");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The application context is kept for resources and toasts.
        context = activity.getApplicationContext();

        Intent intent = activity.getIntent();
        if (intent == null) return;
        // Defaults to false when the intent lacks the flag.
        debt = intent.getBooleanExtra("extra_debt", false);
        // Expects the launching intent to carry the parceled item under "extra_data".
        byte[] data = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);

        item.readFromParcel(parcel);
        parcel.recycle();
    }

    /**
     * Returns true for a negative or unparsable total. "-5" and "abc" both give true, while "0" is
     * accepted.
     */
    private static boolean isInvalidTotal(String text) {
        try {
            return Utils.parseDouble(text) < 0;
        } catch (ParseException e) {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        // Read once before the switch and shared by the confirm, plus and minus branches.
        String quantity = quantityInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_confirm: {
                // In debt mode, confirm just closes the screen without setting a result.
                if (debt) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.activity_slide_in_down, R.anim.activity_slide_out_down);
                    return;
                }
                String name = nameInput.getText().toString().trim();
                String model = modelInput.getText().toString().trim();
                String car_model = carModelInput.getText().toString().trim();
                String price = priceInput.getText().toString().trim();
                String categoryName = categoryView.getText().toString().trim();
                String totalCostString = totalInput.getText().toString().trim();
                String unitPrice = unitPriceInput.getText().toString().trim();
                String remark = remarkInput.getText().toString().trim();
                // Text checks run in order: name, sale price, category, then quantity, unit price
                // and total. The first failure shows a toast and returns.
                if (TextUtils.isEmpty(name)) {
                    Utils.showToast("请填写产品名称");
                    return;
                } else if (TextUtils.isEmpty(price)) {
                    Utils.showToast("请填写销售价格");
                    return;
                } else if (TextUtils.isEmpty(categoryName)) {
                    Utils.showToast("请选择一个分类");
                    return;
                }
                if (TextUtils.isEmpty(quantity)) {
                    Utils.showToast("请填写数量");
                    return;
                } else if (TextUtils.isEmpty(unitPrice)) {
                    Utils.showToast("请填写采购单价");
                    return;
                } else if (TextUtils.isEmpty(totalCostString)) {
                    Utils.showToast("请填写采购总价");
                    return;
                } else if (isInvalidTotal(totalCostString)) {
                    Utils.showToast("采购总价错误");
                    return;
                }

                // A blank model or car model keeps the item's existing value instead of clearing
                // it.
                if (!TextUtils.isEmpty(model)) item.entityModel = model;
                if (!TextUtils.isEmpty(car_model)) item.carModel = car_model;

                // Falls back to the total field's text when no watcher has produced a positive
                // total.
                if (totalCost <= 0) {
                    try {
                        totalCost = Utils.parseDouble(totalCostString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Sale price is parsed with Double.valueOf. A failure shows a toast and aborts
                    // the confirm.
                    item.salePrice = Double.valueOf(price);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast("销售价格填写错误");
                    return;
                }

                try {
                    item.count = Utils.parseDouble(quantity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast("数量填写错误");
                    return;
                }
                // Quantity must satisfy 0 < count ≤ 10000. For example, 10000 passes and 10000.5
                // is rejected.
                if (item.count <= 0) {
                    Utils.showToast("请填写数量");
                    return;
                } else if (item.count > 10000) {
                    Utils.showToast("单次采购数量不能超过10000");
                    return;
                }

                // If the unit field fails to parse, item.totalPrice keeps the value the watchers
                // stored. A negative value is rejected next.
                try {
                    item.totalPrice = Utils.parseDouble(unitPrice);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (item.totalPrice < 0) {
                    Utils.showToast("采购单价不正确");
                    return;
                }

                try {
                    // The total goes into item.price. isInvalidTotal has already shown that this
                    // text parses.
                    item.price = Utils.parseDouble(totalCostString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                item.entityName = name;
                item.categoryName = categoryName;
                item.remark = remark;

                Parcel parcel = Parcel.obtain();
                parcel.setDataPosition(0);
                item.writeToParcel(parcel);

                Intent intent = new Intent();
                // Same key the item arrived under, so the caller can unmarshall the edited item
                // the same way.
                intent.putExtra("extra_data", parcel.marshall());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_slide_out_up);
                parcel.recycle();
            }
            break;
            case R.id.btn_plus:
                // An unparsable quantity counts as 0, so plus yields 1. From "2" at unit 5, you
                // get quantity 3 and total 15. Writing the total fires totalWatcher, which sets
                // the unit price to 15 / 3.
                double quantityValue = 0;
                try {
                    quantityValue = Utils.parseDouble(quantity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                quantityInput.setText(Utils.formatNumber(quantityValue + 1));
                totalInput.setText(Utils.formatNumber((quantityValue + 1) * item.totalPrice));
                break;
            case R.id.btn_minus:
                // Defaults to 1, and only quantities above 1 are decremented. "1" stays 1, while
                // "3" becomes 2 with the total recomputed.
                quantityValue = 1;
                try {
                    quantityValue = Utils.parseDouble(quantity);
                } catch (Exception e) {
                }
                if (quantityValue > 1) {
                    quantityInput.setText(Utils.formatNumber(quantityValue - 1));
                    totalInput.setText(Utils.formatNumber((quantityValue - 1) * item.totalPrice));
                }
                break;
            case R.id.category: {
                // Opens the same category screen as the add form, with request code 17.
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", CategoryManageFragment.class.getName());
                activity.startActivityForResult(intent, 17);
                activity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_slide_out_up);
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_purchase, container, false);
        initViews(root);
        // Marks the view as created for BaseFragment and replays onShowPage if the page is already
        // showing.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picked category's name is used. It goes into the field, and confirm copies that
        // text into item.categoryName.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            byte[] array = data.getByteArrayExtra("extra_data");
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(array, 0, array.length);
            parcel.setDataPosition(0);

            EntityCategory category = new EntityCategory();
            category.readFromParcel(parcel);
            parcel.recycle();
            categoryView.setText(category.name);
        }
    }
}
