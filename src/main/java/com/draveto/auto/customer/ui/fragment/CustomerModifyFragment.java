/*
 * Edits a member's details and bound cars, starting from a VipDetails read from the host
 * activity's intent in onAttach, which runs before initViews fills the form from it. Car changes
 * go to the server one at a time through updateCarList and reach VipDetails only after
 * CarListTaskCallback and CarListResultRunnable confirm them, while a category pick writes to
 * VipDetails at once. Submitting copies and checks the form fields into the same VipDetails, hands
 * it to EditVipInfoTask and finishes the activity on success. The editTask and bindTask fields
 * keep at most one request of each kind running, and a car change also waits while a submit is
 * pending.
 */
package com.draveto.auto.customer.ui.fragment;

import androidx.fragment.app.FragmentActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.dialog.TextDialog;
import app.fragment.BaseFragment;
import app.task.EditVipBindCarTask;
import app.task.EditVipInfoTask;
import app.task.VipCategoryTask;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInfoTiny;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import com.draveto.auto.customer.data.model.VipCategory;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 修改会员资料
 */

public class CustomerModifyFragment extends BaseFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    private Activity activity;
    private Context context;

    private TextView cardNumView;
    private EditText phoneEdit;
    private EditText nameEdit;
    private RadioGroup genderGroup;
    private TextView birthdayView;
    private EditText careerEdit;
    private EditText addrEdit;
    private EditText remarkEdit;
    private TextView categoryText;
    private AtMostListView carListView;

    private LinearLayout infoLayout;
    private LinearLayout editLayout;

    /**
     * Filled in place by onAttach, the category dialog, car results and the submit button; this
     * same object is handed to EditVipInfoTask.
     */
    private VipDetails vipDetails = new VipDetails();
    private CarListAdapter carListAdapter;

    /**
     * Set while a submit is pending; submitVipInfo and updateCarList both return early while it is
     * non-null, and its callback clears it.
     */
    private EditVipInfoTask editTask;
    /**
     * Cleared by CarListTaskCallback when the bind request returns; updateCarList refuses to start
     * while it is set, so a second car change waits until the first one answers.
     */
    private EditVipBindCarTask bindTask;

    /**
     * Actions are compared with equals; any other string sends the car list unchanged and leaves
     * the adapter as it is.
     */
    public static abstract class CarListAction {
        public static String ADD = "add";
        public static String DELETE = "delete";
    }

    // accessors used by the car list callback classes and the dialogs
    static TextView getCategoryText(CustomerModifyFragment fragment) {
        return fragment.categoryText;
    }

    static Activity getHostActivity(CustomerModifyFragment fragment) {
        return fragment.activity;
    }

    static CarListAdapter getCarListAdapter(CustomerModifyFragment fragment) {
        return fragment.carListAdapter;
    }

    static Context getAppContext(CustomerModifyFragment fragment) {
        return fragment.context;
    }

    static VipDetails getVipDetails(CustomerModifyFragment fragment) {
        return fragment.vipDetails;
    }

    static LinearLayout getInfoLayout(CustomerModifyFragment fragment) {
        return fragment.infoLayout;
    }

    static LinearLayout getEditLayout(CustomerModifyFragment fragment) {
        return fragment.editLayout;
    }

    static void setBindTask(CustomerModifyFragment fragment, EditVipBindCarTask task) {
        fragment.bindTask = task;
    }

    /**
     * Entry point for the dialogs and RebindClickListener; the call is dropped silently when a
     * request is already running.
     */
    static void changeCarList(CustomerModifyFragment fragment, String action, CarInfoTiny car, boolean rebind) {
        fragment.updateCarList(action, car, rebind);
    }

    /**
     * Guarded by editTask so repeated taps on submit send one request; the callback clears the
     * field before switching to the UI thread.
     */
    private void submitVipInfo() {
        if (editTask != null) {
            return;
        }
        editTask = new EditVipInfoTask(context, new ConfirmCallback() {
            @Override
            public void onResult(final TaskResult taskResult, Object... values) {
                editTask = null;

                // The result runs on the UI thread because it shows a toast and finishes the
                // activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            Utils.showToast(context, "编辑成功!");

                            // On success the screen closes with RESULT_OK and the close animation;
                            // any other status goes to handleStatusCode and the form stays open.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nav_close_enter,
                                    R.anim.nav_close_exit);
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }

            @Override
            public void onTaskStarted() {

            }
        }, vipDetails);
        editTask.start();
    }

    private void updateCarList(final String action, CarInfoTiny car, boolean rebind) {
        if (editTask != null || bindTask != null) {
            return;
        }
        // Works on a copy so vipDetails.carList changes only after the server accepts; with [A, B]
        // and ADD C the request carries [A, B, C] while vipDetails still holds [A, B].
        ArrayList<CarInfoTiny> carList = new ArrayList<>();
        carList.addAll(vipDetails.carList);
        if (action.equals(CarListAction.ADD)) {
            carList.add(car);
        } else if (action.equals(CarListAction.DELETE)) {
            // List.remove uses CarInfoTiny's equals and drops only the first match; if nothing
            // matches, the full list is sent.
            carList.remove(car);
        }
        // The callback keeps action and car so the result handler can mirror the change in the
        // adapter, and RebindClickListener can repeat it with rebind true.
        bindTask = new EditVipBindCarTask(context,
                new CarListTaskCallback(this, action, car),
                vipDetails.card_num, carList, rebind);
        bindTask.start();
    }

    private void initViews(View v) {
        ActionBar actionBar = (ActionBar) v.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against the fragment being detached already; the activity field cached in
                // onAttach would still be set.
                if (getActivity() != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter,
                        R.anim.nav_close_exit);
                }
            }
        });

        careerEdit = v.findViewById(R.id.career);
        birthdayView = v.findViewById(R.id.birthday);
        addrEdit = v.findViewById(R.id.addr);
        categoryText = v.findViewById(R.id.category_name);
        // 卡号不可修改
        cardNumView = v.findViewById(R.id.card_num);
        phoneEdit = v.findViewById(R.id.phone_num);
        nameEdit = v.findViewById(R.id.name);
        genderGroup = v.findViewById(R.id.gender);
        RadioButton button;
        // Every child of the gender group must be a RadioButton whose tag is an integer string, or
        // Integer.valueOf throws; the Integer is unboxed, so values are compared. If no tag
        // matches, no button is checked.
        for (int i = 0; i < genderGroup.getChildCount(); ++i) {
            button = (RadioButton) genderGroup.getChildAt(i);
            if (Integer.valueOf((String) button.getTag()) ==
                    vipDetails.gender) {
                button.setChecked(true);
                break;
            }
        }
        remarkEdit = v.findViewById(R.id.remark);

        carListView = v.findViewById(R.id.list_car);
        // Tapping the empty view reaches onClick the same way as the bind button and opens the
        // plate entry screen.
        TextView empty = v.findViewById(R.id.list_empty_view);
        empty.setOnClickListener(this);
        carListView.setEmptyView(empty);
        carListView.setAdapter(carListAdapter);
        // Deleting asks first: the dialog's negative button sends the DELETE, and the adapter
        // drops the car only when the result comes back.
        carListAdapter.setDeleteListener(new CarListAdapter.OnCarDeleteListener() {
            @Override
            public void onCarDelete(final CarInfoTiny car) {
                final TextDialog dialog = new TextDialog(activity, car.plate_num);
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeCarList(CustomerModifyFragment.this, CarListAction.DELETE, car, false);
                        dialog.dismiss();
                    }
                });
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        });

        infoLayout = v.findViewById(R.id.optional_info);
        editLayout = v.findViewById(R.id.optional_info_container);
        // One-way: tapping the summary reveals the optional fields, and nothing here hides them
        // again.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInfoLayout(CustomerModifyFragment.this).setVisibility(View.GONE);
                getEditLayout(CustomerModifyFragment.this).setVisibility(View.VISIBLE);
            }
        });

        v.findViewById(R.id.vip_category_container).setOnClickListener(this);
        v.findViewById(R.id.birthday_container).setOnClickListener(this);
        v.findViewById(R.id.bind_car).setOnClickListener(this);
        v.findViewById(R.id.btn_submit).setOnClickListener(this);

        careerEdit.setText(vipDetails.career);
        birthdayView.setText(vipDetails.birthday);
        addrEdit.setText(vipDetails.addr);
        categoryText.setText(vipDetails.category_name);
        // The field shows getShowPhoneNum rather than phone_num, and submit writes a phone number
        // only when isPhoneChanged returns true for the typed text.
        phoneEdit.setText(vipDetails.getShowPhoneNum());
        nameEdit.setText(vipDetails.name);
        cardNumView.setText(vipDetails.card_num);
        remarkEdit.setText(vipDetails.remark);
        for (int i = 0; i < genderGroup.getChildCount(); ++i) {
            button = (RadioButton) genderGroup.getChildAt(i);
            if (vipDetails.gender ==
                    Integer.valueOf((String) button.getTag())) {
                button.setChecked(true);
                break;
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month,
                  int day) {
        // Starts from today so unset fields stay valid, then overrides year, month (0-based, as
        // Calendar expects) and day. The MM/dd pattern drops the year: year 1990, month 4, day 7
        // shows 05/07. Only the view changes here; submit copies its text into
        // vipDetails.birthday.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        // DateFormat.format(Object) accepts the long millis as a Number.
        birthdayView.setText(format.format(c.getTimeInMillis()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the plate entry screen started from onClick.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String plate = data.getStringExtra("extra_plate_number");
                // Empty plates and plates with the t_ prefix are refused before any dialog opens.
                if (TextUtils.isEmpty(plate) || plate.startsWith("t_")) {
                    Utils.showToast(context, "车牌号码不能为空或者临牌！");
                } else {
                    CarInfoTiny carInfo = new CarInfoTiny();
                    carInfo.plate_num = plate;
                    // The dialog collects a brand and sends ADD; nothing is added until the bind
                    // result succeeds.
                    final Dialog dialog = new CarEditDialog(activity, carInfo);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        // The activity passes VipDetails as raw Parcel bytes; unmarshall leaves the position at
        // the end, so setDataPosition(0) rewinds and readFromParcel starts at the first field.
        // Without extra_data the details keep their defaults.
        byte[] bytes = intent.getByteArrayExtra("extra_data");
        if (bytes != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            vipDetails.readFromParcel(parcel);
            parcel.recycle();
        }

        // Built after the details are read so it starts with the car list from the intent;
        // setShowDelete(true) pairs with the delete listener that initViews installs.
        carListAdapter = new CarListAdapter(context);
        carListAdapter.setShowDelete(true);
        carListAdapter.setCars(vipDetails.carList);
    }

    @Override
    public boolean onBackPressed() {
        // Finishes with RESULT_OK like the action bar button, but without the close animation.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.vip_category_container: {
                Dialog dialog = new CategoryDialog(activity);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
                break;
            }
            case R.id.birthday_container: {
                // The picker opens on today's date, not on the stored birthday.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                DatePickerDialog dialog =
                        DatePickerDialog.newInstance(
                                this, c.get(Calendar.YEAR),
                                c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH));
                dialog.setAccentColor(
                        context.getResources().getColor(
                                R.color.picker_accent)
                );
                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "DatePicker");
                break;
            }
            case R.id.list_empty_view:
            case R.id.bind_car: {
                Intent intent = new Intent(activity, PlateNumberActivity.class);
                // The activity, not the fragment, starts the request under code 1, which
                // onActivityResult checks before reading the plate.
                intent.putExtra("extra_number_usefor", 3);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.nav_open_enter,
                        R.anim.nav_open_exit);
                break;
            }
            case R.id.btn_submit: {
                // 卡号必填
                vipDetails.card_num = cardNumView.getText().toString();
                // Fields are written into vipDetails one by one as they pass, so a failed check
                // returns with earlier fields already overwritten; an empty name leaves the
                // trimmed card number stored.
                if (vipDetails.card_num != null)
                    vipDetails.card_num = vipDetails.card_num.trim();
                if (TextUtils.isEmpty(vipDetails.card_num)) {
                    Utils.showToast(context, "会员卡号不能为空");
                    return;
                }
                // 姓名必填
                vipDetails.name = nameEdit.getText().toString();
                if (vipDetails.name != null)
                    vipDetails.name = vipDetails.name.trim();
                if (TextUtils.isEmpty(vipDetails.name)) {
                    Utils.showToast(context, "客户姓名不能为空");
                    return;
                }
                // 电话选填
                String phoneNum = phoneEdit.getText().toString();
                if (phoneNum != null)
                    phoneNum = phoneNum.trim();
                // A changed phone must be digits only and at least 11 long: 10 digits is refused,
                // 12 accepted, and an empty string fails the length test. An unchanged phone skips
                // both checks.
                if (vipDetails.isPhoneChanged(phoneNum)) {
                    if (!TextUtils.isDigitsOnly(phoneNum) ||
                            phoneNum.length() < 11) {
                        Utils.showToast(context, "请输入正确的联系方式");
                        return;
                    }
                    vipDetails.setPhone_num(phoneNum);
                }
                // 性别选填
                RadioButton button;
                // If no button is checked, gender keeps its previous value.
                for (int i = 0; i < genderGroup.getChildCount(); ++i) {
                    button = (RadioButton) genderGroup.getChildAt(i);
                    if (button.isChecked()) {
                        vipDetails.gender = Integer.valueOf((String) button.getTag());
                        break;
                    }
                }
                // 职业选填
                vipDetails.career = careerEdit.getText().toString();
                if (vipDetails.career != null)
                    vipDetails.career = vipDetails.career.trim();
                // 生日选填
                vipDetails.birthday = birthdayView.getText().toString();
                // 地址选填
                vipDetails.addr = addrEdit.getText().toString();
                if (vipDetails.addr != null)
                    vipDetails.addr = vipDetails.addr.trim();
                // 备注选填
                vipDetails.remark = remarkEdit.getText().toString();
                if (vipDetails.remark != null)
                    vipDetails.remark = vipDetails.remark.trim();

                // All checks passed; submitVipInfo drops this tap if a submit is already pending.
                submitVipInfo();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_customer_modify, container, false);
        initViews(root);
        // mCreated and mShowing come from BaseFragment; if the page was shown before its view
        // existed, onShowPage runs now.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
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
     * Collects the brand for a plate returned by the plate screen; it is not cancelable, so only
     * the right button and the back key handler close it.
     */
    private class CarEditDialog extends Dialog implements View.OnClickListener,
            DialogInterface.OnKeyListener {

        private CarInfoTiny carInfo;

        private TextView plateView;
        private EditText brandEdit;

        public CarEditDialog(Context context, CarInfoTiny carInfo) {
            super(context, R.style.AppDialog);

            setContentView(R.layout.dialog_car_edit);
            setCancelable(false);
            setOnKeyListener(this);

            this.carInfo = carInfo;

            plateView = findViewById(R.id.plate_number);
            plateView.setText(carInfo.plate_num);
            brandEdit = findViewById(R.id.brand);
            brandEdit.setText(carInfo.brand);

            // The plate view gets this listener, but onClick acts only on btn_right, so tapping
            // the plate does nothing.
            findViewById(R.id.plate_number).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_right: {
                    // A fresh object carries the plate and typed brand; the dialog closes at once
                    // without waiting for the bind result.
                    CarInfoTiny newCar = new CarInfoTiny();
                    newCar.plate_num = carInfo.plate_num;
                    newCar.brand = brandEdit.getText().toString();

                    changeCarList(CustomerModifyFragment.this, CarListAction.ADD, newCar, false);
                    dismiss();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back closes the dialog on both key-down and key-up, because the event's action is
            // not checked.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Lists member categories fetched by VipCategoryTask; a tap writes the category into the form
     * and vipDetails at once, while saving waits for submit.
     */
    private class CategoryDialog extends Dialog implements View.OnClickListener,
            DialogInterface.OnKeyListener {

        private ListView listView;
        private VipCategoryAdapter adapter;
        /**
         * Owned by the dialog and handed to the adapter; the task callbacks replace its contents
         * rather than the list object.
         */
        private ArrayList categories = new ArrayList<>();

        private VipCategoryTask categoryTask;

        public CategoryDialog(Context context) {
            super(context, R.style.AppDialog);

            setContentView(R.layout.dialog_category);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            adapter = new VipCategoryAdapter(getAppContext(CustomerModifyFragment.this));
            adapter.setCategories(categories);
            listView = findViewById(R.id.pay_type_list);
            listView.setAdapter(adapter);
            listView.setEmptyView(findViewById(R.id.list_empty_view));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null category is skipped, but the dialog still closes.
                    VipCategory category = adapter.getCategory(position);
                    if (category != null) {
                        applyCategory(category);
                    }
                    dismiss();
                }
            });

            findViewById(R.id.btn_right).setOnClickListener(this);

            loadCategories();
        }

        private void loadCategories() {
            // Blocks a second concurrent load; onResult clears the field, while onCategoriesLoaded
            // does not.
            if (categoryTask != null) {
                return;
            }
            categoryTask = new VipCategoryTask(getAppContext(CustomerModifyFragment.this), new VipCategoryTask.VipCategoryCallback() {
                @Override
                public void onResult(final TaskResult taskResult, Object... values) {
                    // values[0] is read before the status is checked, so values needs at least one
                    // element even on failure; on 200 its contents replace the dialog's list.
                    final ArrayList categories = (ArrayList) values[0];

                    categoryTask = null;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (taskResult.statusCode == 200) {
                                CategoryDialog.this.categories.clear();
                                CategoryDialog.this.categories.addAll(categories);
                                adapter.setCategories(CategoryDialog.this.categories);
                                adapter.notifyDataSetChanged();
                            } else {
                                taskResult.handleStatusCode(activity);
                            }
                        }
                    });
                }

                // Also replaces the list on the UI thread, without looking at any status.
                @Override
                public void onCategoriesLoaded(final ArrayList categories) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CategoryDialog.this.categories.clear();
                            CategoryDialog.this.categories.addAll(categories);
                            adapter.setCategories(CategoryDialog.this.categories);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onTaskStarted() {

                }
            });
            categoryTask.start();
        }

        private void applyCategory(VipCategory category) {
            getCategoryText(CustomerModifyFragment.this).setText(category.name);
            getVipDetails(CustomerModifyFragment.this).category_name = category.name;
            getVipDetails(CustomerModifyFragment.this).category_guid = category.guid;
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_right:
                    dismiss();
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every event that is not a key-up is consumed, so all key-downs are swallowed and
            // back closes the dialog on release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
                default:
                    break;
            }
            return false;
        }
    }
}
