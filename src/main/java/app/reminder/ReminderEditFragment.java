/*
 * A fragment that edits one inspection reminder with a single time, stored in seconds and shown as
 * a date label and a time label. onAttach reads the record from a marshalled Parcel byte extra on
 * the host intent, then bindViews wires the views and fillViews fills them. When the stored time
 * is 0, fillViews writes in a default from DateUtils2, so the pickers and their callbacks always
 * work from a set value. Each callback replaces either the date or the hour and minute of that
 * time and refreshes only the matching label. Confirm checks the title and remark lengths, starts
 * at most one save request, and on a 200 result posts MsgEvent(10) and closes the activity.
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

import app.callback.ConfirmCallback;
import app.dialog.TaskResultDialog;
import app.fragment.BaseFragment;
import app.task3.CarInspectionRemindRequest;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import model.CarInspectionTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows only one date picker and one time picker, so its callbacks need no tag to know which field
 * changed.
 */
public class ReminderEditFragment extends BaseFragment
        implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        View.OnClickListener {

    private Context context;

    private Activity activity;

    private ActionBar actionBar;

    /**
     * Record under edit, filled from the intent in onAttach; remindTime is in seconds.
     */
    private CarInspectionTask reminder = new CarInspectionTask();

    private TextView dateText, timeText;

    /**
     * Remark input, pre-filled from the record and trimmed and length-checked on confirm.
     */
    public EditText remarkEdit;

    private Button confirmButton;

    private TextView titleText;

    private TextView ownerText;

    /**
     * Save request in flight; while it is non-null, further confirms are ignored, and it is
     * cleared on the result.
     */
    private CarInspectionRemindRequest saveTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_reminder_edit, container, false);
        // Views are bound and filled before mCreated is set.
        bindViews(rootView);

        mCreated = true;
        // If the page was already flagged as showing, the show step runs now that the views exist.
        if (mShowing) {
            onShowPage();
        }
        return rootView;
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
    public void onShowPage() {
        super.onShowPage();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Runs before onCreateView, so fillViews sees the record read here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();

        Intent intent = activity.getIntent();
        // With no intent, the record keeps its defaults, and fillViews substitutes the default
        // time.
        if (intent == null) {
            return;
        }
        byte[] data = intent.getByteArrayExtra("extra_data");
        Parcel p = Parcel.obtain();
        // unmarshall leaves the position at the end of the data, so it is rewound to 0 before the
        // record reads its fields.
        p.unmarshall(data, 0, data.length);
        p.setDataPosition(0);

        reminder.readFromParcel(p);
        p.recycle();
    }

    /**
     * Finds the views and makes this fragment the click listener for the confirm button and both
     * labels, then fills them from the record.
     */
    private void bindViews(View view) {
        actionBar = view.findViewById(R.id.action_bar);
        // The back button closes the activity with the same animation used after a successful
        // save.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        dateText = view.findViewById(R.id.dateText);
        timeText = view.findViewById(R.id.timeText);
        remarkEdit = view.findViewById(R.id.remarkEdit);
        confirmButton = view.findViewById(R.id.confirmButton);

        confirmButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        timeText.setOnClickListener(this);

        titleText = view.findViewById(R.id.titleText);
        ownerText = view.findViewById(R.id.reminder_owner);

        fillViews();
    }

    /**
     * Sends the record with the trimmed title and remark; it returns at once while an earlier
     * request is pending.
     */
    private void startSave(final CarInspectionTask reminder, final String title, final String remark) {
        if (saveTask != null) {
            return;
        }

        saveTask = new CarInspectionRemindRequest(context,
                new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult taskResult, final Object... objects) {
                // Cleared first, so a later confirm can retry even if the UI step below is
                // skipped.
                saveTask = null;

                // If the activity is gone or finishing, the result is dropped.
                if (activity == null || activity.isFinishing()) return;

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs on the main thread; only 200 is success, and any other status goes
                        // to handleStatusCode.
                        if (taskResult.statusCode == 200) {
                            Utils.showToast(activity, "提醒成功");
                            // Posts event code 10 on the default EventBus before closing.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new MsgEvent(10));
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, reminder, title, remark);

        saveTask.start();
    }

    private void fillViews() {

        // The date and time are formatted separately, so each label gets its own half of the same
        // instant.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);

        // Times are kept in seconds
        reminder.remindTime = reminder.remindTime == 0 ? DateUtils2.getDefaultDate().getTime() / 1000 : reminder.remindTime;
        // From here on remindTime is never 0, which the picker seeding and both callbacks rely on.
        dateText.setText(sdf1.format(reminder.remindTime * 1000L));
        timeText.setText(sdf2.format(reminder.remindTime * 1000L));
        if (!TextUtils.isEmpty(reminder.remark)) {
            remarkEdit.setText(reminder.remark);
        }
        // The owner label is made non-focusable, so it shows the name but cannot take focus.
        ownerText.setText(reminder.ownerName);
        ownerText.setFocusable(false);
        ownerText.setFocusableInTouchMode(false);
    }

    /**
     * Keeps the stored date and seconds and replaces only the hour and minute; the seconds
     * argument is ignored.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(reminder.remindTime * 1000L);
        calendar1.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar1.set(Calendar.MINUTE, minute);
        // Dividing by 1000 converts back to seconds and drops the milliseconds.
        reminder.remindTime = calendar1.getTimeInMillis() / 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // Only the time label changes, since the date part was kept.
        timeText.setText(sdf.format(reminder.remindTime * 1000L));
    }

    /**
     * Keeps the stored hour and minute and replaces the year, month and day; monthOfYear is
     * 0-based, as Calendar expects.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(reminder.remindTime * 1000L);
        calendar1.set(Calendar.YEAR, year);
        calendar1.set(Calendar.MONTH, monthOfYear);
        calendar1.set(Calendar.DATE, dayOfMonth);
        reminder.remindTime = calendar1.getTimeInMillis() / 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Only the date label is refreshed.
        dateText.setText(sdf.format(reminder.remindTime * 1000L));
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The confirm button saves, and the two labels open pickers; any other id is ignored.
        switch (v.getId()) {
            case R.id.confirmButton:
                // The title must be at most 30 characters after trimming, and the remark at most
                // 70; a longer value shows a dialog and stops.
                String title = titleText.getText().toString().trim();
                if (title.length() > 30) {
                    TaskResultDialog dialog = new TaskResultDialog(
                            this.activity, "回复标题不能超过30个字");
                    dialog.show();
                    return;
                }
                String remark = remarkEdit.getText().toString().trim();
                if (remark.length() > 70) {
                    TaskResultDialog dialog = new TaskResultDialog(
                            this.activity, "备注内容不能超过70个字");
                    dialog.show();
                    return;
                }
                startSave(reminder, title, remark);
                break;
            case R.id.dateText: {
                // The picker is seeded from the stored time, which fillViews guarantees is set.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(reminder.remindTime * 1000L);
                DatePickerDialog d = DatePickerDialog.newInstance(
                        this,
                        calendar1.get(Calendar.YEAR),
                        calendar1.get(Calendar.MONTH),
                        calendar1.get(Calendar.DAY_OF_MONTH)
                );
                d.setAccentColor(getActivity().getResources().getColor(R.color.picker_accent));
                d.show(getParentFragmentManager(), "DatePicker");
                break;
            }
            case R.id.timeText: {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(reminder.remindTime * 1000L);
                // Opens on the stored hour and minute in 24-hour mode, matching the HH:mm label.
                TimePickerDialog t = TimePickerDialog.newInstance(
                        this,
                        calendar1.get(Calendar.HOUR_OF_DAY),
                        calendar1.get(Calendar.MINUTE),
                        true
                );
                t.setAccentColor(getActivity().getResources().getColor(R.color.picker_accent));
                t.show(getParentFragmentManager(), "TimePicker");
                break;
            }
        }
    }
}
