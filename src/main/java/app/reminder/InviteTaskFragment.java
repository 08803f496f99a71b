/*
 * Lets the user edit and send an invitation reminder for one task that arrives serialized in the
 * hosting activity's intent. onAttach rebuilds the InviteTask from a Parcel before onCreateView
 * runs, so bindViews and showInitialData can fill the form from it. The date and time pickers both
 * rewrite the same tips_timestamp, kept in seconds, and echo it into their text views. Submitting
 * validates the text fields, copies them into the task and sends at most one
 * InvitationRemindRequest at a time. The request's result either closes the activity or shows a
 * message.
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
import app.task3.InvitationRemindRequest;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.InviteTask;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class InviteTaskFragment extends BaseFragment implements
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private ActionBar actionBar;
    private TextView dateView;
    private TextView timeView;
    private TextView titleView;
    private TextView serviceTypeView;
    public EditText remarkEdit;
    private Button submitButton;
    /**
     * Starts with default values and is filled by onAttach; the pickers, showInitialData and
     * submit all read and write this one instance.
     */
    private InviteTask task = new InviteTask();
    /**
     * Non-null only while a request is running; submitTask uses it to ignore repeat taps, and the
     * result callback clears it.
     */
    private InvitationRemindRequest taskRequest;
    private Activity activity;
    /**
     * Application context, handed to the request in place of the activity.
     */
    private Context context;

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        // tips_timestamp is in seconds, so it is scaled to milliseconds for Calendar and scaled
        // back after the edit.
        cal.setTimeInMillis(task.tips_timestamp * 1000);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        task.tips_timestamp = cal.getTimeInMillis() / 1000;
        Format timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        timeView.setText(timeFormat.format(task.tips_timestamp * 1000));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(task.tips_timestamp * 1000);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        task.tips_timestamp = cal.getTimeInMillis() / 1000;
        Format dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        dateView.setText(dateFormat.format(task.tips_timestamp * 1000));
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

        // The extra holds the task's Parcel bytes. unmarshall loads them, the position is reset to
        // 0 so readFromParcel starts at the first field, and recycle returns the Parcel to the
        // pool after reading.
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
                // Opens the picker on the stored date so fields the user does not touch keep their
                // value.
                cal.setTimeInMillis(task.tips_timestamp * 1000);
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
                cal.setTimeInMillis(task.tips_timestamp * 1000);
                // true selects the 24-hour layout, which matches the HH:mm text shown in timeView.
                TimePickerDialog timeDialog = TimePickerDialog.newInstance(
                        this,
                        cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE),
                        true);
                timeDialog.setAccentColor(getActivity().getResources().getColor(R.color.common_blue));
                timeDialog.show(getParentFragmentManager(), "TimePicker");
                break;
            case R.id.remind_submit: //提交内容
                // The trimmed title is required and limited to 30 chars, counted as UTF-16 units
                // so each Chinese character counts as one. An empty title only raises a toast,
                // while every other failure opens a TaskResultDialog.
                String title = titleView.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    Utils.showToast("请填写回复标题");
                    return;
                } else if (title.length() > 30) {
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

                // The remark may be empty; only its trimmed length, at most 50, is checked.
                String remark = remarkEdit.getText().toString().trim();
                if (remark.length() > 50) {
                    new TaskResultDialog(activity, "备注内容不能超过50个字").show();
                    return;
                }

                // Fields are copied into the task only after every check passes, so a rejected
                // submit leaves the task unchanged.
                task.remark = remark;
                task.title = title;
                task.serviceType = serviceType;
                submitTask(task);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_invitation_fragment, container, false);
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
        // Cleared before the superclass releases the view, so the flag already reads false during
        // teardown.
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
        // The back button closes the host activity with the same slide-out-to-right exit used
        // after a successful submit.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_to_right);
            }
        });

        dateView = view.findViewById(R.id.invitation_date);
        timeView = view.findViewById(R.id.invitation_time);
        remarkEdit = view.findViewById(R.id.remind_et_desc);
        submitButton = view.findViewById(R.id.remind_submit);
        submitButton.setOnClickListener(this);
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);

        titleView = view.findViewById(R.id.title_et); //回复标题
        serviceTypeView = view.findViewById(R.id.reserve_type_et);
        showInitialData();
    }

    private void showInitialData() {
        String plateNum = task.plateNum;
        // A plate number beginning with "t_" is replaced in the greeting by the fixed label 临牌;
        // any other plate is shown as stored.
        plateNum = task.plateNum.startsWith("t_") ? "临牌" : plateNum;
        titleView.setText(String.format("尊敬的客户您好，您的爱车 %s 服务周期已临近。", plateNum));

        Format dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Format timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // A zero timestamp counts as unset and is replaced by DateUtils2.getTodayEnd() divided by
        // 1000 to match the seconds unit. The result is written back, so later picks and the
        // submitted task start from it.
        task.tips_timestamp = task.tips_timestamp == 0 ?
                DateUtils2.getTodayEnd().getTime() / 1000 : task.tips_timestamp;
        dateView.setText(dateFormat.format(task.tips_timestamp * 1000));
        timeView.setText(timeFormat.format(task.tips_timestamp * 1000));
        serviceTypeView.setText(task.serviceType);
    }

    private void submitTask(InviteTask task) {
        // While taskRequest is set, further calls return at once, so repeated taps cannot start a
        // second request.
        if (taskRequest != null) {
            return;
        }

        taskRequest = new InvitationRemindRequest(context, new ConfirmCallback() {
            @Override
            public void onResult(final TaskResult taskResult, Object... extras) {
                // Cleared before the activity check, so a later submit is possible even when this
                // result is dropped.
                taskRequest = null;
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // UI work is posted with runOnUiThread so it runs on the main thread whatever
                // thread delivers the result.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A 200 status shows success and closes the screen, 212 shows the server's
                        // desc or a built-in text when desc is empty, and every other code goes to
                        // handleStatusCode.
                        if (taskResult.statusCode == 200) {
                            Utils.showMessage(activity, "回复成功");
                            activity.finish();
                            activity.overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_to_right);
                        } else if (taskResult.statusCode == 212) {
                            //提示超过5次
                            String message = TextUtils.isEmpty(taskResult.desc) ?
                                    "已经推送5次，不可继续推送" : taskResult.desc;
                            new TaskResultDialog(activity, message).show();
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }

            @Override
            public void onTaskStarted() {
            }
        }, task);

        // start is called only after taskRequest is assigned, so the guard is already in place
        // while the request runs.
        taskRequest.start();
    }
}
