/*
 * Edits and sends a maintenance reminder for one MechanicTask that arrives serialized in the
 * hosting activity's intent. The flow mirrors InviteTaskFragment: onAttach decodes the task,
 * bindViews and showInitialData fill the form, and the pickers rewrite next_ts in seconds. Submit
 * validates the fields and sends at most one MechanicRemindRequest at a time. Unlike the
 * invitation screen, the edited title, service type and remark go to the request as separate
 * arguments and are never written into the task. A successful send also posts a MsgEvent on the
 * default EventBus.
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
import android.widget.EditText;
import android.widget.TextView;

import com.draveto.auto.R;
import app.callback.ConfirmCallback;
import app.dialog.TaskResultDialog;
import app.fragment.BaseFragment;
import app.task3.MechanicRemindRequest;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MechanicTask;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import org.greenrobot.eventbus.EventBus;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MechanicReminderFragment2 extends BaseFragment implements
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private ActionBar actionBar;
    private TextView dateView;
    private TextView timeView;
    private TextView titleView;
    private TextView serviceTypeView;
    public EditText notesEdit;
    private Button submitButton;
    /**
     * Filled by onAttach. Its next_ts is the only field the form changes; the texts typed by the
     * user stay outside it.
     */
    private MechanicTask task = new MechanicTask();
    /**
     * Non-null only while a request is in flight; submitReminder uses it to block a second send,
     * and the result callback clears it.
     */
    private MechanicRemindRequest taskRequest;
    private Activity activity;
    private Context context;

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(task.next_ts * 1000);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        task.next_ts = cal.getTimeInMillis() / 1000;
        Format timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        timeView.setText(timeFormat.format(task.next_ts * 1000));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(task.next_ts * 1000);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        task.next_ts = cal.getTimeInMillis() / 1000;
        Format dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        dateView.setText(dateFormat.format(task.next_ts * 1000));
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

        // unmarshall copies the bytes in and leaves the read position at the end, so the position
        // is reset to 0 before readFromParcel, and recycle then returns the Parcel to the pool.
        byte[] byteArray = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        parcel.setDataPosition(0);
        task.readFromParcel(parcel);
        parcel.recycle();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.invitation_date: //选择日期
                Calendar cal = Calendar.getInstance();
                // next_ts is in seconds; it is scaled to milliseconds so the picker opens on the
                // stored date.
                cal.setTimeInMillis(task.next_ts * 1000);
                DatePickerDialog dateDialog = DatePickerDialog.newInstance(
                        this,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                dateDialog.setAccentColor(getActivity().getResources().getColor(R.color.common_blue));
                dateDialog.show(getParentFragmentManager(), "DatePicker");
                break;
            case R.id.invitation_time: //选择时间
                cal = Calendar.getInstance();
                cal.setTimeInMillis(task.next_ts * 1000);
                // Opens on the stored hour and minute in 24-hour mode, matching the HH:mm display.
                TimePickerDialog timeDialog = TimePickerDialog.newInstance(
                        this,
                        cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE),
                        true);
                timeDialog.setAccentColor(getActivity().getResources().getColor(R.color.common_blue));
                timeDialog.show(getParentFragmentManager(), "TimePicker");
                break;
            case R.id.remind_submit: //提交内容
                // Unlike the invitation screen, the title may be empty here; only its trimmed
                // length, at most 30 chars, is checked.
                String title = titleView.getText().toString().trim();
                if (title.length() > 30) {
                    new TaskResultDialog(activity, "回复标题不能超过30个字").show();
                    return;
                }

                String serviceType = serviceTypeView.getText().toString().trim();
                if (TextUtils.isEmpty(serviceType)) {
                    new TaskResultDialog(activity, "预约项目名称不能为空").show();
                    return;
                } else if (serviceType.length() > 20) {
                    new TaskResultDialog(activity, "预约项目名称不能超过20个字").show();
                    return;
                }

                // Note text is optional but limited to 70 chars after trimming.
                String remark = notesEdit.getText().toString().trim();
                if (remark.length() > 70) {
                    new TaskResultDialog(activity, "备注内容不能超过70个字").show();
                    return;
                }

                // The order is service type, title, remark, matching the reserve, recover and
                // remark parameters; the task object is passed unchanged.
                submitReminder(task, serviceType, title, remark);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mechanic_reminder_fragment2, container, false);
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
        // Reset before the superclass tears down the view, so the page no longer counts as
        // created.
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
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void bindViews(View view) {
        actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        // Back closes the whole host activity, with the same exit animation as a successful
        // submit.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_to_right);
            }
        });

        dateView = view.findViewById(R.id.invitation_date);
        timeView = view.findViewById(R.id.invitation_time);
        notesEdit = view.findViewById(R.id.remind_et_desc);
        submitButton = view.findViewById(R.id.remind_submit);
        submitButton.setOnClickListener(this);
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);

        titleView = view.findViewById(R.id.title_et); //回复标题
        serviceTypeView = view.findViewById(R.id.reserve_type_et);//预约项目
        showInitialData();
    }

    private void showInitialData() {
        String plateNum = task.plate_num;
        // Plate numbers starting with "t_" are shown as the fixed label 临牌 in the greeting title.
        plateNum = task.plate_num.startsWith("t_") ? "临牌" : plateNum;
        titleView.setText(String.format("尊敬的客户您好，您的爱车 %s 保养周期已临近。", plateNum));

        Format dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Format timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // A zero next_ts is treated as unset and replaced by DateUtils2.getTodayEnd() in seconds;
        // the value is stored back so the pickers start from it.
        task.next_ts = task.next_ts == 0 ?
                DateUtils2.getTodayEnd().getTime() / 1000 : task.next_ts;
        dateView.setText(dateFormat.format(task.next_ts * 1000));
        timeView.setText(timeFormat.format(task.next_ts * 1000));
        // The service type always starts as the fixed label 车辆保养, whatever the task holds.
        serviceTypeView.setText("车辆保养");

        // The task's own notify_text is preferred; only when it is null or empty is a default note
        // built around next_km.
        if (!TextUtils.isEmpty(task.notify_text)) {
            notesEdit.setText(task.notify_text);
        } else {
            notesEdit.setText(String.format("下次保养公里数：%s，请您按时对爱车进行保养。", task.next_km));
        }
    }

    private void submitReminder(MechanicTask task, String reserve, String recover, String remark) {
        // Returns at once while a request is pending, so double taps send only one reminder.
        if (taskRequest != null) {
            return;
        }

        taskRequest = new MechanicRemindRequest(context, new ConfirmCallback() {
            @Override
            public void onResult(final TaskResult taskResult, Object... extras) {
                // Cleared first, so even a dropped result allows another submit.
                taskRequest = null;
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Posted to the main thread because the dialog, toast and finish calls touch the
                // UI.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On 200, MsgEvent with code 10 is posted to the default EventBus before
                        // the activity finishes. There is no separate 212 branch here; every
                        // non-200 code goes to handleStatusCode.
                        if (taskResult.statusCode == 200) {
                            Utils.showMessage(activity, "提醒成功");
                            EventBus.getDefault().post(new MsgEvent(10));
                            activity.finish();
                            activity.overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_to_right);
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }

            @Override
            public void onTaskStarted() {
            }
        }, task, reserve, recover, remark);

        // The request starts only after taskRequest is set, so the guard already holds while it
        // runs.
        taskRequest.start();
    }
}
