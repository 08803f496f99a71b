/*
 * Edits one reminder task held in a single ModifyRequest, either creating a new task or changing
 * an existing one depending on the "extra_mode" intent extra (1 add, 2 update). onAttach fills
 * that request before any view exists: in add mode from the employee stored in preferences and the
 * current time, in update mode from a parcel in the intent. bindViews then copies it into the
 * form. Picker dialogs, the employee picker result and the urgent row write straight back into the
 * request, while name, content and remark are read from the form only on submit. Submit starts a
 * background add or modify thread and closes the activity when that thread reports status 200.
 */
package app.reminder;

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
import android.widget.EditText;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.prefs.PreferenceHelper;
import model.ModifyRequest;
import app.task3.AddDailyTaskThread;
import app.task3.ModifyDailyTaskThread;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TaskEditFragment2 extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * These values match the "extra_mode" extra: TaskListFragment sends 1 for a new task and 2 for
     * an existing one, and onAttach falls back to 1 when the extra is absent.
     */
    private final int MODE_ADD = 1;
    private final int MODE_UPDATE = 2;

    private Activity activity;
    private Context context;

    // view
    private ActionBar actionBar;
    private EditText nameEdit;        // 任务名称
    private EditText contentEdit;
    private TextView creatorView;     // 创建人
    private TextView employeeView;    // 执行人
    private TextView startDateView;   // 创建时间
    private TextView startTimeView;
    private TextView endDateView;     // 到期时间
    private TextView endTimeView;
    private CheckBox urgentCheck;  // 紧急任务
    public EditText remarkEdit;     // 备注
    private Button submitButton;

    private View detailView1;
    private View detailView2;
    private View urgentRow;

    /**
     * Stays 0 when the activity has no intent, in which case neither applyModeUi nor the submit
     * button does anything.
     */
    private int mode;
    /**
     * The single task record that every method reads and writes. Its timestamps are in seconds, so
     * each use multiplies by 1000 to get milliseconds.
     */
    private ModifyRequest data = new ModifyRequest();

    /**
     * Non-null while a request is running. requestAdd and requestUpdate use this to ignore
     * repeated submit taps until the callback clears it.
     */
    private AddDailyTaskThread addTask;
    private ModifyDailyTaskThread updateTask;

    /**
     * Sends data as it stands, so onClick must copy name, content and remark into it first.
     */
    private void requestAdd() {
        if (addTask != null) return;
        addTask = new AddDailyTaskThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... list) {
                // Cleared before the UI work is posted, so a failed add can be submitted again.
                addTask = null;
                // The toast, finish and error handling are posted to the UI thread with
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 200 counts as success. Any other code goes to
                        // handleStatusCode and the screen stays open for another try.
                        if (taskResult.statusCode == 200) {
                            Utils.showToast(context, "任务添加成功！");
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, data);
        addTask.start();
    }

    private void requestUpdate() {
        if (updateTask != null) return;
        updateTask = new ModifyDailyTaskThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... list) {
                // Same flow as requestAdd but with the modify thread. It is cleared first so that
                // a failed update can be resubmitted.
                updateTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            Utils.showToast(context, "任务修改成功！");
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, data);
        updateTask.start();
    }

    /**
     * Must run after onAttach, because it copies the already-filled data into the views. It also
     * wires listeners for submit, the urgent row, the executor and the due date and time.
     */
    private void bindViews(View rootView) {
        actionBar = rootView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the activity without saving, using the close animation rather than the
                // open one used after a successful submit.
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        nameEdit = rootView.findViewById(R.id.name);
        creatorView = rootView.findViewById(R.id.launch_employee);
        employeeView = rootView.findViewById(R.id.implement_employee);
        startDateView = rootView.findViewById(R.id.create_date);
        startTimeView = rootView.findViewById(R.id.create_time);
        endDateView = rootView.findViewById(R.id.tips_date);
        endTimeView = rootView.findViewById(R.id.tips_time);
        contentEdit = rootView.findViewById(R.id.content);
        remarkEdit = rootView.findViewById(R.id.remark);
        urgentCheck = rootView.findViewById(R.id.done_flag);
        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // detail view
        detailView1 = rootView.findViewById(R.id.launch_employee_container);
        detailView2 = rootView.findViewById(R.id.create_timestamp_container);

        // editable
        urgentRow = rootView.findViewById(R.id.done_flag_container);
        urgentRow.setOnClickListener(this);
        employeeView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        // The form is filled once here. Later edits to name, content and remark live only in the
        // EditTexts until submit reads them.
        nameEdit.setText(data.name);
        contentEdit.setText(data.content);
        remarkEdit.setText(data.remark);
        // urgent is an int here: 1 shows as checked and any other value as unchecked.
        urgentCheck.setChecked(data.urgent == 1);

        creatorView.setText(data.launchEmployee);
        employeeView.setText(data.implementEmployee);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        // Example: a createTimestamp of 90,000 seconds becomes 90,000,000 ms before formatting,
        // and SimpleDateFormat renders it in the device's default time zone.
        startDateView.setText(dateFormat.format(data.createTimestamp * 1000L));
        startTimeView.setText(timeFormat.format(data.createTimestamp * 1000L));
        endDateView.setText(dateFormat.format(data.tipsTimestamp * 1000L));
        endTimeView.setText(timeFormat.format(data.tipsTimestamp * 1000L));
    }

    /**
     * Runs only from onShowPage once the view exists. Add mode hides the creator, creation time
     * and urgent rows, and update mode shows them. Any other mode value leaves the layout as
     * inflated.
     */
    private void applyModeUi() {
        switch (mode) {
            case MODE_ADD: {
                actionBar.titleView.setText("添加任务");
                detailView1.setVisibility(View.GONE);
                detailView2.setVisibility(View.GONE);
                urgentRow.setVisibility(View.GONE);
                submitButton.setText("确认添加");
                break;
            }
            case MODE_UPDATE: {
                actionBar.titleView.setText("任务详情");
                detailView1.setVisibility(View.VISIBLE);
                detailView2.setVisibility(View.VISIBLE);
                urgentRow.setVisibility(View.VISIBLE);
                submitButton.setText("确认修改");
                break;
            }
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        // Replaces only the hour and minute of the due time, keeping its date and seconds.
        // Example: 09:15:30 with a pick of 14:05 gives 14:05:30 on the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(data.tipsTimestamp * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Dividing by 1000 drops the milliseconds, keeping the field in whole seconds like the
        // rest of the request.
        data.tipsTimestamp = calendar.getTimeInMillis() / 1000L;

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        endTimeView.setText(timeFormat.format(data.tipsTimestamp * 1000L));
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // Replaces only the date of the due time, keeping the hour and minute. monthOfYear comes
        // back in the same zero-based form that onClick passed in from Calendar.MONTH, so it is
        // set unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(data.tipsTimestamp * 1000L);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        data.tipsTimestamp = calendar.getTimeInMillis() / 1000L;

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
        endDateView.setText(timeFormat.format(data.tipsTimestamp * 1000L));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter data shadows the task field, so the task is reached through this.data
        // below.
        super.onActivityResult(requestCode, resultCode, data);
        // 19: result of the employee picker
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            // The picked employee arrives as marshalled Parcel bytes. The position is reset to 0
            // after unmarshall so that readFromParcel starts at the first field.
            byte[] bytes = data.getByteArrayExtra("extra_data");
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Employee entity = new Employee();
            entity.readFromParcel(parcel);
            parcel.recycle();

            // The guid and the name are replaced together, so the executor shown and the id sent
            // on submit match.
            this.data.employeeGuid = entity.guid;
            this.data.implementEmployee = entity.name;
            employeeView.setText(this.data.implementEmployee);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The application context goes to toasts, preferences and the background threads. The
        // activity is used for finishing, transitions and launching the picker.
        this.context = activity.getApplicationContext();

        Intent data = activity.getIntent();
        // Without an intent, mode stays 0 and data keeps its defaults.
        if (data == null) return;
        mode = data.getIntExtra("extra_mode", 1);

        switch (mode) {
            case MODE_ADD: {
                // A new task starts with the employee stored in preferences as both creator and
                // executor. If the preferences hold none, the name falls back to empty and the
                // guid to -1.
                this.data.launchEmployee = PreferenceHelper.getString2(context, "employee_name", "");
                this.data.creatorGuid = PreferenceHelper.getLong2(context, "employee_guid", -1L);
                this.data.implementEmployee = PreferenceHelper.getString2(context, "employee_name", "");
                this.data.employeeGuid = PreferenceHelper.getLong2(context, "employee_guid", -1L);
                // Creation time and due time both start at the current time, in seconds.
                this.data.createTimestamp = System.currentTimeMillis() / 1000L;
                this.data.tipsTimestamp = System.currentTimeMillis() / 1000L;

                break;
            }
            case MODE_UPDATE: {
                // Reads the task that TaskListFragment marshalled into "extra_data". The position
                // must be reset before readFromParcel because unmarshall leaves it at the end.
                byte[] bytes = data.getByteArrayExtra("extra_data");
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                this.data.readFromParcel(parcel);
                parcel.recycle();

                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.done_flag_container: {
                // Toggles the checkbox and data.urgent together, because submit sends data.urgent
                // and never reads the checkbox.
                if (urgentCheck.isChecked()) {
                    urgentCheck.setChecked(false);
                    data.urgent = 0;
                } else {
                    urgentCheck.setChecked(true);
                    data.urgent = 1;
                }
                break;
            }
            case R.id.btn_submit: {
                switch (mode) {
                    case MODE_ADD: {
                        // The name is trimmed and must not be empty. Content and remark are taken
                        // untrimmed and may be empty.
                        String name = nameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            Utils.showToast(context, "名称不能为空");
                            return;
                        }
                        data.name = name;
                        data.content = contentEdit.getText().toString();
                        data.remark = remarkEdit.getText().toString();
                        // Both modes fill the same three fields before starting their request.
                        // With mode 0 neither branch runs.
                        requestAdd();
                        break;
                    }
                    case MODE_UPDATE: {
                        String name = nameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            Utils.showToast(context, "名称不能为空");
                            return;
                        }
                        data.name = name;
                        data.content = contentEdit.getText().toString();
                        data.remark = remarkEdit.getText().toString();
                        requestUpdate();
                        break;
                    }
                }
                break;
            }
            case R.id.implement_employee: {
                // The current executor goes to the picker as "extra_default", marshalled the same
                // way the result comes back in onActivityResult.
                Employee entity = new Employee();
                // These lines still read the task field. From the Intent declaration below, data
                // names the local Intent instead.
                entity.name = data.implementEmployee;
                entity.guid = data.employeeGuid;

                Parcel parcel = Parcel.obtain();
                entity.writeToParcel(parcel);
                parcel.setDataPosition(0);

                Intent data = new Intent(activity, SmartFragmentActivity.class);
                data.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
                data.putExtra("extra_default", parcel.marshall());
                // Launched through the activity with request code 19, the code onActivityResult
                // checks.
                activity.startActivityForResult(data, 19);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            }
            case R.id.tips_date: {
                // The date dialog opens on the current due date. Calendar.MONTH is zero-based and
                // is passed through unchanged.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(data.tipsTimestamp * 1000L);
                DatePickerDialog dialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.setAccentColor(contentEdit.getResources().getColor(R.color.picker_accent));
                dialog.show(getParentFragmentManager(), "DatePicker");
                break;
            }
            case R.id.tips_time: {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(data.tipsTimestamp * 1000L);
                // true asks for a 24-hour picker, matching the HH:mm format of the due time label.
                TimePickerDialog dialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dialog.setAccentColor(contentEdit.getResources().getColor(R.color.picker_accent));
                dialog.show(getParentFragmentManager(), "TimePicker");
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews runs here, after onAttach has prepared data. mCreated then lets onShowPage
        // apply the mode layout, either at once if the page is already showing or on a later
        // onShowPage call.
        View rootView = inflater.inflate(R.layout.fragment_task_edit_fragment2, container, false);
        bindViews(rootView);
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is destroyed, so a later onShowPage skips applyModeUi instead of
        // touching views that are gone.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // applyModeUi needs the bound views, so it is skipped until onCreateView has run.
        if (mCreated) {
            applyModeUi();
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
