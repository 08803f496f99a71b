/*
 * Runs the screen for opening a new membership card. On attach it restores any prefilled member
 * details from the launching intent. When the page is both created and shown, it loads pay types,
 * membership categories and a suggested card number in the background. The form collects member
 * data, a pay type, a category and a list of cars, which are chosen through nested dialogs and a
 * plate-number screen. On save it validates the fields, copies them into the shared vipDetails
 * object and submits it. It then reacts to the server status, either finishing, offering to go on
 * to recharge, or asking whether to rebind cars held by other members. Background callbacks null
 * their own task field and post UI work through runOnUiThread, and the two picker dialogs learn
 * about late loads from local broadcasts.
 */
package com.draveto.auto.customer.ui.fragment;

import androidx.fragment.app.FragmentActivity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.purchase.ui.ItemListAdapter;
import app.fragment.BaseFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callback.ConfirmCallback;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInfoTiny;
import com.draveto.auto.business.data.thread.GetAutoCardNumThread;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import com.draveto.auto.customer.data.model.RepeatedBoundCar;
import com.draveto.auto.customer.data.model.VipCategory;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.dialog.TextDialog;
import app.ui2.PartyInfo;
import app.purchase.task.QueryStorefrontPayTypeTask;
import app.task.VipAddCardTask;
import app.task.VipCategoryTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class VipCardFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private Activity activity;
    private Context context;

    /**
     * Single mutable record for the member being created: filled from the intent extra in
     * onAttach, overwritten field by field on save, and given a guid after a successful save
     * before it is passed on to the detail screen.
     */
    private com.draveto.auto.customer.data.model.VipDetails vipDetails = new com.draveto.auto.customer.data.model.VipDetails();

    private LinearLayout pageSecondary;
    private LinearLayout pagePrimary;

    private TextView payTypeText;
    private TextView categoryText;
    private TextView birthdayText;

    private EditText cardNumEdit;
    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText extraEdit;
    private EditText careerEdit;
    private EditText addrEdit;
    private EditText scoreEdit;
    private EditText remarkEdit;

    private RadioGroup genderGroup;

    private AtMostListView carListView;
    private CarListAdapter carListAdapter;

    /**
     * Raw list of PartyInfo items; stays null until the first pay-type load completes, which is
     * what the pay-type dialog checks to decide whether it must load and wait.
     */
    private ArrayList payTypes;
    /**
     * Raw list of VipCategory items; null until a category load reports back, and checked the same
     * way by the category dialog.
     */
    private ArrayList categories;
    /**
     * Each task field doubles as an in-flight flag: the load or save methods return early while it
     * is non-null, and the task's own callback sets it back to null.
     */
    private QueryStorefrontPayTypeTask payTypeTask;
    private VipCategoryTask categoryTask;
    private GetAutoCardNumThread cardNumTask;

    /**
     * Current selections sent with the save; they start as empty objects, so category.name stays
     * empty until a category is picked or loaded, and the save click rejects that case.
     */
    private PartyInfo payType = new PartyInfo();
    private com.draveto.auto.customer.data.model.VipCategory category = new VipCategory();

    private VipAddCardTask saveTask;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String value = data.getStringExtra("extra_plate_number");
            // plate numbers starting with "t_" are temporary plates
            if (!TextUtils.isEmpty(value) && !value.startsWith("t_")) {
                CarInfoTiny car = new CarInfoTiny();
                car.plate_num = value;
                // A valid plate is not added at once; the car-edit dialog opens first so a brand
                // can be typed, and the car reaches the list only when that dialog is confirmed.
                Dialog dialog = new CarPlateDialog(activity, car);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            } else {
                Utils.showToast(context, "车牌号码不能为空或者临牌！");
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        birthdayText.setText(sdf.format(calendar.getTimeInMillis()));
    }

    /**
     * Builds and starts one add-card request from vipDetails, category and payType. isForce is
     * false for a normal save and true when the user agrees to rebind cars already held by other
     * members. While a request is pending, further calls are ignored.
     */
    private void save(final boolean isForce) {
        if (saveTask != null) {
            return;
        }
        saveTask = new VipAddCardTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult taskResult, Object... args) {
                final Long guid = (Long) args[0];
                final ArrayList cars = (ArrayList) args[1];
                // Cleared before the UI work runs, so the retry in the rebind dialog is not
                // blocked by the guard at the top of save.
                saveTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            // A 200 status with a non-empty conflict list is not treated as
                            // success and falls through to the generic status handling.
                            if (cars.size() == 0) {
                                final BaseDialog dialog = new BaseDialog(activity);
                                dialog.setMessage("会员开卡成功!");
                                dialog.getPositiveButton().setText("关闭页面");
                                dialog.getPositiveButton().setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        activity.finish();
                                        activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                                    }
                                });
                                dialog.getNegativeButton().setText("继续充值");
                                dialog.getNegativeButton().setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The detail screen needs the new guid, so it is copied
                                        // into vipDetails here. The record is then sent as
                                        // marshalled Parcel bytes under extra_data, the same
                                        // format onAttach reads.
                                        vipDetails.guid = guid;
                                        Parcel parcel = Parcel.obtain();
                                        vipDetails.toVipInfo().writeToParcel(parcel);
                                        parcel.setDataPosition(0);
                                        Intent intent = new Intent(activity, SmartFragmentActivity.class);
                                        intent.putExtra("extra_fragment_class_name", CustomerDetailFragment.class.getName());
                                        intent.putExtra("extra_data", parcel.marshall());
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                                        dialog.dismiss();
                                        activity.finish();
                                    }
                                });
                                if (!activity.isFinishing()) {
                                    dialog.show();
                                }

                            } else {
                                taskResult.handleStatusCode(activity);
                            }
                        } else if (taskResult.statusCode == 203) {
                            Utils.showToast(
                                    context,
                                    TextUtils.isEmpty(taskResult.desc) ? "会员卡号已存在，请修改后重试！" : taskResult.desc);
                        } else if (taskResult.statusCode == 215) {
                            if (cars.size() == 0) {
                                taskResult.handleStatusCode(activity);
                            } else {
                                // With no server description, each conflict adds one line naming
                                // the plate and its current card, and a final line asks whether to
                                // open the card anyway. For two conflicting cars that makes three
                                // lines of text.
                                StringBuilder sb = new StringBuilder();
                                if (TextUtils.isEmpty(taskResult.desc)) {
                                    for (int i = 0; i < cars.size(); i++) {
                                        RepeatedBoundCar car = (RepeatedBoundCar) cars.get(i);
                                        sb.append(String.format("车辆 %s 已绑定会员 %s", car.plate_num, car.card_num));
                                        sb.append("\n");
                                    }
                                    sb.append("如果开卡，则车辆会与原绑定会员解绑，是否仍要开卡？");
                                } else {
                                    sb.append(taskResult.desc);
                                }
                                final MessageDialog dialog = new MessageDialog(activity, sb.toString());
                                dialog.getPositiveButton().setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.getNegativeButton().setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Re-sends the same vipDetails with isForce set, which
                                        // lets the server unbind the cars from their old members.
                                        save(true);
                                        dialog.dismiss();
                                    }
                                });
                                if (!activity.isFinishing()) {
                                    dialog.show();
                                }
                            }
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, vipDetails, category, payType, isForce);
        saveTask.start();
    }

    /**
     * Fetches a suggested card number and writes it into the field only when the result is
     * non-empty, so an empty result leaves whatever the user has typed.
     */
    private void loadCardNumber() {
        if (cardNumTask != null) {
            return;
        }

        cardNumTask = new GetAutoCardNumThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult taskResult, Object... args) {
                final String value = (String) args[0];
                cardNumTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(value)) {
                            cardNumEdit.setText(value);
                        }
                    }
                });
            }
        });
        cardNumTask.start();
    }

    /**
     * Loads the store's pay types, selects the first one and then sends a local broadcast, so an
     * open pay-type dialog can refill itself.
     */
    private void loadPayTypes() {
        if (payTypeTask != null) {
            return;
        }

        payTypeTask = new QueryStorefrontPayTypeTask(context, new QueryStorefrontPayTypeTask.StorefrontPayTypeCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult taskResult, Object... outputs) {
                final ArrayList list = (ArrayList) outputs[0];
                payTypeTask = null;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payTypes = list;
                        if (payTypes.size() > 0) {
                            // Runs on every completed load, so a fresh load replaces any pay type
                            // already selected with the first entry.
                            setPayType((PartyInfo) payTypes.get(0));
                        }
                        // Sent even when the list is empty; the receivers re-check the size
                        // themselves.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_paytype_loaded"));
                    }
                });
            }
        });
        payTypeTask.start();
    }

    /**
     * Loads membership categories through two callbacks. Both store the list and pick the first
     * entry only while no category has a name yet, so a choice the user already made is kept.
     */
    private void loadCategories() {
        if (categoryTask != null) {
            return;
        }

        categoryTask = new VipCategoryTask(context, new VipCategoryTask.VipCategoryCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onCategoriesLoaded(final ArrayList list) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        categories = list;
                        if (list.size() > 0 && TextUtils.isEmpty(category.name)) {
                            setCategory((com.draveto.auto.customer.data.model.VipCategory) list.get(0));
                        }
                    }
                });
            }

            @Override
            public void onResult(TaskResult taskResult, Object... outputs) {
                final ArrayList list = (ArrayList) outputs[0];
                categoryTask = null;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        categories = list;
                        if (categories.size() > 0 && TextUtils.isEmpty(category.name)) {
                            setCategory((com.draveto.auto.customer.data.model.VipCategory) categories.get(0));
                        }
                        // Tells a waiting category dialog that categories is now set; the
                        // broadcast goes out even if the list came back empty.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_category_loaded"));
                    }
                });
            }
        });
        categoryTask.start();
    }

    /**
     * Lists categories for picking. It uses the cached list when there is one; otherwise it starts
     * a load and listens for the loaded broadcast until dismissed.
     */
    private class CategoryDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
        private VipCategoryAdapter adapter;
        private ListView listView;
        private BroadcastReceiver receiver;
        private ArrayList items = new ArrayList();

        /**
         * Not referenced in this class.
         */
        final Handler handler = new Handler();

        public CategoryDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_category);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            // Uses the fragment's application context, because the constructor parameter named
            // context hides the outer field.
            adapter = new VipCategoryAdapter(VipCardFragment.this.context);
            if (categories != null && categories.size() > 0) {
                adapter.setCategories(categories);
            } else {
                // If a load is already running this call does nothing, but the receiver below
                // still catches the broadcast that load sends when it finishes.
                loadCategories();
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (categories != null && categories.size() > 0) {
                            adapter.setCategories(categories);
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
                // The receiver exists only in this branch, and the dismiss listener that
                // unregisters it is installed only here too, so cached-list dialogs have nothing
                // to unregister.
                LocalBroadcastManager.getInstance(VipCardFragment.this.context).registerReceiver(receiver, new IntentFilter("action_category_loaded"));
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LocalBroadcastManager.getInstance(VipCardFragment.this.context).unregisterReceiver(receiver);
                    }
                });
            }

            listView = findViewById(R.id.lv_content);
            listView.setAdapter(adapter);
            listView.setEmptyView(findViewById(R.id.tv_none_message));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // getCategory may return null for an unusable position; the dialog then closes
                    // without changing the selection.
                    com.draveto.auto.customer.data.model.VipCategory category = adapter.getCategory(i);
                    if (category != null) {
                        setCategory(category);
                    }
                    dismiss();
                }
            });

            findViewById(R.id.btn_dismiss_dialog).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            int id = v.getId();
            if (id == R.id.btn_dismiss_dialog) {
                dismiss();
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every non-UP key event is consumed, so back acts only once on release and other keys
            // never reach the dialog while pressed.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }

            // setCancelable(false) switches off the default back handling, so back is dismissed
            // here by hand.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
    }

    /**
     * Same load-or-wait pattern as the category dialog, but for pay types and the
     * action_paytype_loaded broadcast.
     */
    private class PayTypeDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
        private ListView listView;
        private BroadcastReceiver receiver;
        private ArrayList items = new ArrayList();

        /**
         * Not referenced in this class.
         */
        final Handler handler = new Handler();
        private ItemListAdapter adapter;

        public PayTypeDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_pay_type_2);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            adapter = new ItemListAdapter(VipCardFragment.this.context);
            if (payTypes != null && payTypes.size() > 0) {
                adapter.setItems(payTypes);
            } else {
                // Starts a pay-type load only when nothing is cached; a load already in flight is
                // reused through its broadcast.
                loadPayTypes();
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (payTypes != null && payTypes.size() > 0) {
                            adapter.setItems(payTypes);
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
                LocalBroadcastManager.getInstance(VipCardFragment.this.context).registerReceiver(receiver, new IntentFilter("action_paytype_loaded"));
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LocalBroadcastManager.getInstance(VipCardFragment.this.context).unregisterReceiver(receiver);
                    }
                });
            }

            listView = findViewById(R.id.lv_content);
            listView.setAdapter(adapter);
            listView.setEmptyView(findViewById(R.id.tv_none_message));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A null item leaves payType unchanged and the dialog simply closes.
                    PartyInfo item = adapter.getItemAt(i);
                    if (item != null) {
                        setPayType(item);
                    }
                    dismiss();
                }
            });

            findViewById(R.id.btn_dismiss_dialog).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            int id = v.getId();
            if (id == R.id.btn_dismiss_dialog) {
                dismiss();
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // As in the category dialog, non-UP events are swallowed and back closes the dialog on
            // release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
    }

    /**
     * Edits one car before it joins the member's list: the plate is fixed and shown, and only the
     * brand is editable.
     */
    private class CarPlateDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
        private TextView plateText;
        private EditText brandEdit;

        private CarInfoTiny car;

        public CarPlateDialog(Context context, CarInfoTiny value) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_car_edit);
            setCancelable(false);
            // Unlike the picker dialogs, touching outside does not close this one, so a car is
            // added only through the confirm button.
            setOnKeyListener(this);

            car = value;
            plateText = findViewById(R.id.btn_plate_number);
            plateText.setText(value.plate_num);

            brandEdit = findViewById(R.id.et_car_brand);
            brandEdit.setText(value.brand);

            // The plate button is registered, but onClick has no branch for its id, so tapping it
            // does nothing.
            findViewById(R.id.btn_plate_number).setOnClickListener(this);
            findViewById(R.id.btn_dismiss_dialog).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            int id = v.getId();
            // This button confirms. It builds a fresh CarInfoTiny from the fixed plate and the
            // typed brand, then hands it to the adapter's upsert, which is keyed by how the
            // adapter matches cars.
            if (id == R.id.btn_dismiss_dialog) {
                CarInfoTiny tiny = new CarInfoTiny();
                tiny.plate_num = car.plate_num;
                tiny.brand = brandEdit.getText().toString();
                carListAdapter.upsertCar(tiny);
                dismiss();
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Here back dismisses on any key action and without saving, so the car is dropped.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        activity = act;
        context = act.getApplicationContext();

        Intent intent = act.getIntent();
        // With no intent the method returns before the car adapter is created.
        if (intent == null) {
            return;
        }

        // Optional prefill, such as a customer whose name, phone, gender and cars are already
        // known. The bytes are unmarshalled into a Parcel and read back into vipDetails.
        byte[] bytes = intent.getByteArrayExtra("extra_data");
        if (bytes != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            vipDetails.readFromParcel(parcel);
            parcel.recycle();
        }

        carListAdapter = new CarListAdapter(context);
        carListAdapter.setShowDelete(true);
        // The adapter starts from the prefilled car list and shows delete buttons; on save its
        // cars are read back into vipDetails.
        carListAdapter.setCars(vipDetails.carList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_vip_card, container, false);
        initViews(root);
        // mCreated and mShowing are inherited flags. Loading starts only when the views exist and
        // the page is showing, whichever of the two happens last.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared so a later onShowPage does not start loads that would write into destroyed
        // views.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            loadPayTypes();
            loadCategories();
            loadCardNumber();
        }
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    /**
     * Replaces the selection and its label. The label must already be inflated, which holds
     * because loads start only once mCreated is true.
     */
    private void setPayType(PartyInfo data) {
        payType = data;
        payTypeText.setText(data.name);
    }

    private void setCategory(com.draveto.auto.customer.data.model.VipCategory data) {
        category = data;
        categoryText.setText(data.name);
    }

    /**
     * Binds all form views and listeners, then fills the form from vipDetails.
     */
    private void initViews(View root) {
        ActionBar actionBar = root.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = getActivity();
                if (act != null) {
                    act.finish();
                    act.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });

        careerEdit = root.findViewById(R.id.et_career);
        birthdayText = root.findViewById(R.id.birthday);
        addrEdit = root.findViewById(R.id.et_addr);
        categoryText = root.findViewById(R.id.btn_category);
        payTypeText = root.findViewById(R.id.pay_type);

        cardNumEdit = root.findViewById(R.id.et_card_num);
        phoneEdit = root.findViewById(R.id.et_phone_num);
        nameEdit = root.findViewById(R.id.et_name);
        extraEdit = root.findViewById(R.id.et_extra_contact);
        scoreEdit = root.findViewById(R.id.et_rest_score);

        genderGroup = root.findViewById(R.id.rg_gender);
        // Each radio button's tag holds the gender code as a numeric string, and the button whose
        // code equals the prefilled gender is checked. The save click reads the same tags back.
        for (int i = 0; i < genderGroup.getChildCount(); i++) {
            RadioButton child = (RadioButton) genderGroup.getChildAt(i);
            int gender = Integer.valueOf((String) child.getTag());
            if (gender == vipDetails.gender) {
                child.setChecked(true);
                break;
            }
        }

        remarkEdit = root.findViewById(R.id.et_remark);

        carListView = root.findViewById(R.id.lv_car_list);
        // The empty-list label is clickable and behaves like the add-car button, so an empty car
        // list still offers a way to add one.
        View emptyView = root.findViewById(R.id.tv_none_message);
        emptyView.setOnClickListener(this);
        carListView.setEmptyView(emptyView);
        carListView.setAdapter(carListAdapter);
        carListAdapter.setDeleteListener(new CarListAdapter.OnCarDeleteListener() {
            @Override
            public void onCarDelete(final CarInfoTiny car) {
                // Delete asks for confirmation through a dialog showing the plate; only its
                // negative button removes the car.
                final TextDialog dialog = new TextDialog(activity, car.plate_num);
                dialog.getNegativeButton().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        carListAdapter.removeCar(car);
                        dialog.dismiss();
                    }
                });
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        });

        pagePrimary = root.findViewById(R.id.ll_primary_info);
        pageSecondary = root.findViewById(R.id.ll_secondary_info);

        // Tapping the primary section swaps it for the secondary section, and there is no listener
        // here that swaps it back.
        pagePrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagePrimary.setVisibility(View.GONE);
                pageSecondary.setVisibility(View.VISIBLE);
            }
        });

        root.findViewById(R.id.btn_select_category).setOnClickListener(this);
        root.findViewById(R.id.btn_pay_type).setOnClickListener(this);
        root.findViewById(R.id.btn_birthday).setOnClickListener(this);
        root.findViewById(R.id.btn_add_car).setOnClickListener(this);
        root.findViewById(R.id.btn_save).setOnClickListener(this);

        nameEdit.setText(vipDetails.name);
        // The phone is shown in its display form. On save, isPhoneChanged decides whether the text
        // differs from the stored number, so an untouched display value is not written back.
        phoneEdit.setText(vipDetails.getShowPhoneNum());
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        // Validation order is card number, category, name, phone, then score. The first failure
        // shows a toast and stops before anything is sent.
        if (id == R.id.btn_save) {
            vipDetails.card_num = cardNumEdit.getText().toString();
            if (vipDetails.card_num != null) {
                vipDetails.card_num = vipDetails.card_num.trim();
            }
            if (TextUtils.isEmpty(vipDetails.card_num)) {
                Utils.showToast(context, "会员卡号不能为空");
                return;
            }
            // An empty category usually means the category load has not succeeded, which is why
            // the message points at the network.
            if (TextUtils.isEmpty(category.name)) {
                Utils.showToast(context, "会员类型不能为空，请检查您的网络状况！");
                return;
            }

            vipDetails.name = nameEdit.getText().toString();
            if (vipDetails.name != null) {
                vipDetails.name = vipDetails.name.trim();
            }
            if (TextUtils.isEmpty(vipDetails.name)) {
                Utils.showToast(context, "客户姓名不能为空");
                return;
            }

            String phoneNum = phoneEdit.getText().toString();
            if (phoneNum != null) {
                phoneNum = phoneNum.trim();
            }
            // An empty or unchanged phone keeps the stored number. A changed one must be digits
            // only, so "138-0000" is rejected while "1380000" is accepted.
            if (!TextUtils.isEmpty(phoneNum) && vipDetails.isPhoneChanged(phoneNum)) {
                if (!TextUtils.isDigitsOnly(phoneNum)) {
                    Utils.showToast(context, "请输入正确的手机号");
                    return;
                }
                vipDetails.setPhone_num(phoneNum);
            }

            // Utils.parseDouble may throw on bad text, and any exception aborts the save with a
            // toast.
            try {
                vipDetails.score = Utils.parseDouble(scoreEdit.getText().toString());
            } catch (Exception e) {
                Utils.showToast(context, "请填写正确的积分！");
                return;
            }

            // If no button is checked, the gender already in vipDetails is kept.
            for (int i = 0; i < genderGroup.getChildCount(); i++) {
                RadioButton child = (RadioButton) genderGroup.getChildAt(i);
                if (child.isChecked()) {
                    vipDetails.gender = Integer.valueOf((String) child.getTag());
                    break;
                }
            }

            vipDetails.career = careerEdit.getText().toString();
            if (vipDetails.career != null) {
                vipDetails.career = vipDetails.career.trim();
            }
            // Stores the label as shown, which is month and day only once a date is picked, or the
            // layout's initial text if none was chosen.
            vipDetails.birthday = birthdayText.getText().toString();
            vipDetails.addr = addrEdit.getText().toString();
            if (vipDetails.addr != null) {
                vipDetails.addr = vipDetails.addr.trim();
            }
            vipDetails.remark = remarkEdit.getText().toString();
            if (vipDetails.remark != null) {
                vipDetails.remark = vipDetails.remark.trim();
            }
            // Taken last so the request carries every car added or removed in the list.
            vipDetails.carList = carListAdapter.getCars();

            save(false);
        } else if (id == R.id.btn_add_car || id == R.id.tv_none_message) {
            Intent intent = new Intent(activity, PlateNumberActivity.class);
            // The plate screen's result comes back through onActivityResult with request code 1.
            intent.putExtra("extra_number_usefor", 3);
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
        } else if (id == R.id.btn_birthday) {
            // The picker opens on today's date and reports the chosen date through onDateSet.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            DatePickerDialog dialog = DatePickerDialog.newInstance(
                    this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.setAccentColor(context.getResources().getColor(R.color.picker_accent));
            // Assumes the host activity is a FragmentActivity, because the picker is shown through
            // its support fragment manager.
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "DatePicker");
        } else if (id == R.id.btn_pay_type) {
            // A new dialog is built on every click, and its constructor starts a load and
            // registers a receiver when no pay types are cached.
            Dialog dialog = new PayTypeDialog(activity);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else if (id == R.id.btn_select_category) {
            Dialog dialog = new CategoryDialog(activity);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }
}
