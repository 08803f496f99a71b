/*
 * Adds, edits or deletes one car insurance record for a plate. onAttach reads the host Intent:
 * mode 1 starts a blank record, and mode 2 rebuilds an existing one from marshalled Parcel bytes
 * into the shared insurance object. bindViews fills the views from that object. The date pickers
 * and checkboxes then write picked times back into it as Unix seconds, with 0 meaning unset. The
 * submit click validates both date pairs, copies in the two text inputs and starts the add or
 * update thread. Each worker callback clears its task field and finishes the activity on status
 * 200.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInsurance;
import com.draveto.auto.business.data.thread.AddCarInsuranceThread;
import com.draveto.auto.business.data.thread.CarInsuranceDeleteThread;
import com.draveto.auto.business.data.thread.EditCarInsuranceThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CarInsuranceEditFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private Activity activity;
    /**
     * Holds the application context taken in onAttach, not the activity; it is what the worker
     * threads and toasts receive.
     */
    private Context context;
    /**
     * Each task field is non-null only while its thread is running. The start methods return early
     * while it is set, so repeated taps never queue a second request of the same kind.
     */
    private CarInsuranceDeleteThread deleteTask;
    private AddCarInsuranceThread addTask;
    private EditCarInsuranceThread updateTask;

    /**
     * Read from the "extra_mode" Intent extra, defaulting to 1; 1 adds and 2 edits. It stays 0
     * when the Intent is null, and then titles are never set and submit starts nothing.
     */
    private int mode;
    private String plateNum;
    /**
     * Single model shared by every handler. All *_ts fields hold Unix seconds, and 0 means the
     * date is unset.
     */
    private CarInsurance insurance = new CarInsurance();

    private ActionBar actionBar;
    private TextView purchaseView;
    private TextView compulsoryStartView;
    private TextView compulsoryEndView;
    private TextView commercialStartView;
    private TextView commercialEndView;
    private EditText compulsoryContentInput;
    private EditText commercialContentInput;
    private Button submitButton;

    /**
     * These codes are only compared against pickerTarget to route a picked date to its field;
     * their values carry no other meaning here.
     */
    private static final int PICKER_TARGET_COMPULSORY_START = 153;
    private static final int PICKER_TARGET_COMPULSORY_END = 152;
    private static final int PICKER_TARGET_COMMERCIAL_START = 155;
    private static final int PICKER_TARGET_COMMERCIAL_END = 154;
    private static final int PICKER_TARGET_PURCHASE = 156;

    /**
     * One dialog and one listener serve all five date fields. pickerTarget is stored before each
     * opening and read inside the listener, which is how a single listener knows where a pick
     * belongs.
     */
    private DatePickerDialog datePicker;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private SimpleDateFormat dateFormat;
    private int pickerTarget;

    /**
     * On status 200 it toasts and finishes with the open animation; any other status is handed to
     * TaskResult.handleStatusCode with the activity.
     */
    private void startDeleteTask() {
        if (deleteTask != null) {
            return;
        }

        deleteTask = new CarInsuranceDeleteThread(context,
                new ConfirmCallback() {
                    @Override
                    public void onTaskStarted() {
                    }

                    @Override
                    public void onResult(final TaskResult taskResult, Object... data) {
                        // Cleared before posting to the UI thread, so after a failure the user can
                        // trigger a new delete while the activity stays open.
                        deleteTask = null;

                        // Toasts and activity calls are posted to the main thread rather than run
                        // where onResult is called.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (taskResult.statusCode == 200) {
                                    Utils.showToast(context, "删除成功！");
                                    activity.finish();
                                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                                } else {
                                    taskResult.handleStatusCode(activity);
                                }
                            }
                        });
                    }
                },
                insurance
        );
        deleteTask.start();
    }

    /**
     * Follows the same pattern as startDeleteTask but also sends plateNum. Success additionally
     * sets RESULT_OK on the activity before it finishes.
     */
    private void startAddTask() {
        if (addTask != null) {
            return;
        }

        addTask = new AddCarInsuranceThread(
                context,
                new ConfirmCallback() {
                    @Override
                    public void onTaskStarted() {

                    }

                    @Override
                    public void onResult(final TaskResult taskResult, Object... data) {
                        addTask = null;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (taskResult.statusCode == 200) {
                                    Utils.showToast(context, "添加成功！");
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                                } else {
                                    taskResult.handleStatusCode(activity);
                                }
                            }
                        });
                    }
                },
                insurance,
                plateNum
        );
        addTask.start();
    }

    /**
     * Update variant: it sends only insurance, without the plate, and finishes without setting a
     * result code.
     */
    private void startUpdateTask() {
        if (updateTask != null) {
            return;
        }
        updateTask = new EditCarInsuranceThread(context,
                new ConfirmCallback() {
                    @Override
                    public void onTaskStarted() {
                    }

                    @Override
                    public void onResult(final TaskResult taskResult, Object... data) {
                        updateTask = null;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (taskResult.statusCode == 200) {
                                    Utils.showToast(context, "修改成功！");
                                    activity.finish();
                                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                                } else {
                                    taskResult.handleStatusCode(activity);
                                }
                            }
                        });
                    }
                },
                insurance);
        updateTask.start();
    }

    /**
     * Must run after onAttach has loaded mode and insurance, because it copies their values
     * straight into the views.
     */
    private void bindViews(View v) {
        actionBar = v.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out uses the close animations, while every success path finishes with
                // the open ones.
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        purchaseView = v.findViewById(R.id.purchase_date);
        TextView licenseView = v.findViewById(R.id.license);
        compulsoryStartView = v.findViewById(R.id.compulsory_start);
        compulsoryEndView = v.findViewById(R.id.compulsory_end);

        licenseView.setText(getDisplayPlate());

        commercialStartView = v.findViewById(R.id.commercial_start);
        commercialEndView = v.findViewById(R.id.commercial_end);
        compulsoryContentInput = v.findViewById(R.id.content);
        commercialContentInput = v.findViewById(R.id.commercial_content);

        CheckBox compulsoryCheck = v.findViewById(R.id.check_compulsory);
        CheckBox commercialCheck = v.findViewById(R.id.check_commercial);
        compulsoryCheck.setOnCheckedChangeListener(this);
        commercialCheck.setOnCheckedChangeListener(this);

        submitButton = v.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        purchaseView.setOnClickListener(this);
        compulsoryStartView.setOnClickListener(this);
        compulsoryEndView.setOnClickListener(this);
        commercialStartView.setOnClickListener(this);
        commercialEndView.setOnClickListener(this);

        compulsoryContentInput.setText(insurance.compulsory_content);
        commercialContentInput.setText(insurance.commercial_content);

        // The purchase date is shown in both modes. In add mode onAttach set it to the current
        // time, so it shows today.
        String date = DateUtils2.formatDate(insurance.purchase_ts * 1000L);
        purchaseView.setText(date);

        // Only edit mode fills the four policy dates, and a 0 shows as empty text. Empty text
        // matters later: the picker listener auto-fills an end date only when its end view is
        // empty, and the checkboxes copy only non-empty text.
        if (mode == 2) {

            date = insurance.compulsory_start_ts == 0L ? "" :
                    DateUtils2.formatDate(insurance.compulsory_start_ts * 1000L);
            compulsoryStartView.setText(date);

            date = insurance.compulsory_end_ts == 0L ? "" :
                    DateUtils2.formatDate(insurance.compulsory_end_ts * 1000L);
            compulsoryEndView.setText(date);

            date = insurance.commercial_start_ts == 0L? "" :
                    DateUtils2.formatDate(insurance.commercial_start_ts * 1000L);
            commercialStartView.setText(date);

            date = insurance.commercial_end_ts == 0L? "" :
                    DateUtils2.formatDate(insurance.commercial_end_ts * 1000L);
            commercialEndView.setText(date);

            // Delete is offered only when editing, and only behind a confirmation dialog.
            actionBar.addTextButton("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BaseDialog dialog = new BaseDialog(activity);
                    dialog.setMessage("确认删除？");
                    dialog.getPositiveButton().setText("取消");
                    dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The negative button is the one that starts the delete; it then dismisses the
                    // dialog.
                    dialog.getNegativeButton().setText("确定");
                    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDeleteTask();
                            dialog.dismiss();
                        }
                    });
                    // Skips showing the dialog once the activity is finishing, when it could no
                    // longer be attached.
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Presets the picker to the target field's stored date, or to the current time when that field
     * is 0. For example, compulsory_start_ts 1700000000 becomes 1700000000000 ms for the Calendar.
     */
    private void showDatePicker(int target) {
        pickerTarget = target;
        long ts = 0L;

        switch (target) {
            case PICKER_TARGET_COMPULSORY_START:
                ts = insurance.compulsory_start_ts * 1000L;
                break;
            case PICKER_TARGET_COMPULSORY_END:
                ts = insurance.compulsory_end_ts * 1000L;
                break;
            case PICKER_TARGET_COMMERCIAL_START:
                ts = insurance.commercial_start_ts * 1000L;
                break;
            case PICKER_TARGET_COMMERCIAL_END:
                ts = insurance.commercial_end_ts * 1000L;
                break;
            case PICKER_TARGET_PURCHASE:
                ts = insurance.purchase_ts * 1000L;
                break;
        }

        if (ts == 0L) {
            ts = System.currentTimeMillis();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);

        // The dialog and listener are built on first use only. Later openings call initialize with
        // the same listener and the new preset date.
        if (datePicker == null) {
            final long time = ts;
            dateSetListener =
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // The base time is loaded first and only year, month and day are
                            // overwritten, so the stored value keeps the hour and minute of that
                            // base time.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(time);
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // Created lazily once and reused by later picks; it formats
                            // milliseconds as year-month-day.
                            if (dateFormat == null) {
                                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            }
                            // This value is in milliseconds, and each branch stores it divided by
                            // 1000. Integer division drops the remainder, so 1700000000123 ms is
                            // stored as 1700000000.
                            long ts = calendar.getTimeInMillis();
                            if (pickerTarget == PICKER_TARGET_PURCHASE) {
                                insurance.purchase_ts = ts / 1000L;
                                purchaseView.setText(dateFormat.format(ts));
                            } else if (pickerTarget == PICKER_TARGET_COMMERCIAL_START) {
                                insurance.commercial_start_ts = ts / 1000L;
                                commercialStartView.setText(dateFormat.format(ts));

                                // auto update expiration date time(end date) if not set.
                                if (TextUtils.isEmpty(commercialEndView.getText())) {
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(new Date(calendar.getTimeInMillis()));
                                    // Adding one Calendar.YEAR keeps the month and day of the
                                    // start date, rather than adding a fixed count of days.
                                    c.add(Calendar.YEAR, 1);
                                    long nextTS = c.getTimeInMillis();
                                    insurance.commercial_end_ts = nextTS / 1000L;
                                    commercialEndView.setText(dateFormat.format(nextTS));
                                }
                            } else if (pickerTarget == PICKER_TARGET_COMMERCIAL_END) {
                                insurance.commercial_end_ts = ts / 1000L;
                                commercialEndView.setText(dateFormat.format(ts));
                            } else if (pickerTarget == PICKER_TARGET_COMPULSORY_START) {
                                insurance.compulsory_start_ts = ts / 1000L;
                                compulsoryStartView.setText(dateFormat.format(ts));

                                // auto update expiration date time(end date) if not set.
                                if (TextUtils.isEmpty(compulsoryEndView.getText().toString())) {
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(new Date(calendar.getTimeInMillis()));
                                    c.add(Calendar.YEAR, 1);
                                    // The end date is stored in seconds, and the display
                                    // multiplies it back to milliseconds, so the shown text
                                    // matches the truncated stored value.
                                    insurance.compulsory_end_ts = c.getTimeInMillis() / 1000L;
                                    compulsoryEndView.setText(dateFormat.format(insurance.compulsory_end_ts * 1000L));
                                }
                            } else if (pickerTarget == PICKER_TARGET_COMPULSORY_END) {
                                insurance.compulsory_end_ts = ts / 1000L;
                                compulsoryEndView.setText(dateFormat.format(insurance.compulsory_end_ts * 1000L));
                            }
                        }
                    };

            // Calendar.MONTH is zero-based, as is the picker's monthOfYear, so months pass through
            // both ways without adjustment.
            datePicker = DatePickerDialog.newInstance(dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // The accent color is read from resources through an input view, since any attached
            // view can reach them.
            datePicker.setAccentColor(compulsoryContentInput.getResources().getColor(R.color.picker_accent));
        } else {
            datePicker.initialize(dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        // A second tap while the dialog is open does not show it again. It is shown through the
        // host activity's support fragment manager.
        if (!datePicker.isVisible()) {
            datePicker.show(requireActivity().getSupportFragmentManager(), "DatePicker");
        }
    }

    /**
     * Sets the title and submit label for the mode. It needs bindViews to have run, which is why
     * onShowPage calls it only when mCreated is set.
     */
    private void refreshTitles() {
        switch (mode) {
            case 1:
                actionBar.titleView.setText("添加车辆保险记录");
                submitButton.setText("确认添加");
                break;
            case 2:
                actionBar.titleView.setText("修改车辆保险记录");
                submitButton.setText("确认修改");
                break;
        }
    }

    /**
     * Returns the temporary-plate label when the plate is null, empty or starts with "t_";
     * otherwise it returns the plate unchanged. For example, "t_123" gets the label.
     */
    public String getDisplayPlate() {
        if (TextUtils.isEmpty(plateNum)) {
            return "临牌";
        }
        if (plateNum.startsWith("t_")) {
            return "临牌";
        } else {
            return plateNum;
        }
    }

    /**
     * Runs before any view exists, loading mode, plate and model from the host activity's Intent.
     * Views are filled from them later in bindViews.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        this.context = activity.getApplicationContext();

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        mode = intent.getIntExtra("extra_mode", 1);
        plateNum = intent.getStringExtra("extra_plate_num");
        switch (mode) {
            case 1:
                // A new record starts with purchase time now, in seconds, and all four policy
                // dates at 0, so both sections count as absent at submit.
                insurance.purchase_ts = System.currentTimeMillis() / 1000L;
                insurance.commercial_start_ts = 0L;
                insurance.compulsory_start_ts = 0L;
                insurance.compulsory_end_ts = 0L;
                insurance.commercial_end_ts = 0L;
                break;
            case 2:
                // The Parcel is rewound to position 0 after unmarshall so that readFromParcel
                // reads from the first byte. It is recycled afterwards to return it to the pool.
                byte[] data = intent.getByteArrayExtra("extra_data");
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                insurance.readFromParcel(parcel);
                parcel.recycle();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking a box copies that section's dates, both text and timestamp, into the other
        // section, field by field and only where the source text is non-empty. Unchecking clears
        // the other section.
        switch (buttonView.getId()) {
            case R.id.check_compulsory:
                if (isChecked) {
                    CharSequence text = compulsoryStartView.getText();
                    if (!TextUtils.isEmpty(text)) {
                        commercialStartView.setText(text);
                        insurance.commercial_start_ts = insurance.compulsory_start_ts;
                    }
                    text = compulsoryEndView.getText();
                    if (!TextUtils.isEmpty(text)) {
                        commercialEndView.setText(text);
                        insurance.commercial_end_ts = insurance.compulsory_end_ts;
                    }
                } else {
                    // Zeroing both timestamps, not only the text, makes this section count as
                    // absent when submit validates it.
                    insurance.commercial_start_ts = 0L;
                    insurance.commercial_end_ts = 0L;
                    commercialStartView.setText("");
                    commercialEndView.setText("");
                }
                break;
            case R.id.check_commercial:
                if (isChecked) {
                    CharSequence text = commercialStartView.getText();
                    if (!TextUtils.isEmpty(text)) {
                        compulsoryStartView.setText(text);
                        insurance.compulsory_start_ts = insurance.commercial_start_ts;
                    }

                    text = commercialEndView.getText();
                    if (!TextUtils.isEmpty(text)) {
                        compulsoryEndView.setText(text);
                        insurance.compulsory_end_ts = insurance.commercial_end_ts;
                    }
                } else {
                    insurance.compulsory_start_ts = 0L;
                    insurance.compulsory_end_ts = 0L;
                    compulsoryStartView.setText("");
                    compulsoryEndView.setText("");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.purchase_date:
                showDatePicker(PICKER_TARGET_PURCHASE);
                break;
            case R.id.compulsory_start:
                showDatePicker(PICKER_TARGET_COMPULSORY_START);
                break;
            case R.id.compulsory_end:
                showDatePicker(PICKER_TARGET_COMPULSORY_END);
                break;
            case R.id.commercial_start:
                showDatePicker(PICKER_TARGET_COMMERCIAL_START);
                break;
            case R.id.commercial_end:
                showDatePicker(PICKER_TARGET_COMMERCIAL_END);
                break;
            case R.id.submit:
                // A section is checked only if at least one of its dates is set; both 0 means
                // absent and skipped. Both dates are then required, the end may equal but not
                // precede the start, and purchase may not be after the start. For example, a start
                // of 1700000000 with an end of 0 shows the end-missing toast and returns.
                long compulsoryStart = insurance.compulsory_start_ts;
                long compulsoryEnd = insurance.compulsory_end_ts;

                if (compulsoryStart != 0L || compulsoryEnd != 0L) {
                    if (compulsoryStart == 0L) {
                        Utils.showToast(context, "交强险生效时间不能为空");
                        return;
                    }
                    if (compulsoryEnd == 0L) {
                        Utils.showToast(context, "交强险到期时间不能为空");
                        return;
                    }
                    if (compulsoryEnd < compulsoryStart) {
                        Utils.showToast(context, "交强险到期时间不能小于生效时间");
                        return;
                    }
                    if (insurance.purchase_ts > compulsoryStart) {
                        Utils.showToast(context, "交强险购买时间不能大于生效时间");
                        return;
                    }
                }

                long commercialStart = insurance.commercial_start_ts;
                long commercialEnd = insurance.commercial_end_ts;

                if (commercialStart != 0L || commercialEnd != 0L) {
                    if (commercialStart == 0L) {
                        Utils.showToast(context, "商业险生效时间不能为空");
                        return;
                    }
                    if (commercialEnd == 0L) {
                        Utils.showToast(context, "商业险到期时间不能为空");
                        return;
                    }
                    if (commercialEnd < commercialStart) {
                        Utils.showToast(context, "商业险到期时间不能小于生效时间");
                        return;
                    }
                    if (insurance.purchase_ts > commercialStart) {
                        Utils.showToast(context, "商业险购买时间不能大于生效时间");
                        return;
                    }
                }

                // The text inputs are trimmed and written into the model only after validation
                // passes, so a rejected submit leaves the model's text unchanged.
                String compulsoryContent = compulsoryContentInput.getText().toString().trim();
                String commercialContent = commercialContentInput.getText().toString().trim();

                insurance.compulsory_content = compulsoryContent;
                insurance.commercial_content = commercialContent;

                // Any mode other than 1 or 2 starts no task.
                switch (mode) {
                    case 1:
                        startAddTask();
                        break;
                    case 2:
                        startUpdateTask();
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mCreated and mShowing are BaseFragment state. If the page is already showing, onShowPage
        // is replayed here because titles can only be set once the views exist.
        View view = inflater.inflate(R.layout.fragment_car_insurance_edit, container, false);
        bindViews(view);
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared first so that a later onShowPage does not refresh titles on views that are being
        // released.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Dropping the picker forces the next showDatePicker after a reattach to build a fresh
        // dialog and listener.
        datePicker = null;
        super.onDetach();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Calls made before onCreateView find mCreated false; the titles are then set by the
        // replay in onCreateView.
        if (mCreated) {
            refreshTitles();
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
}
