/*
 * A fragment that edits a reminder record holding two moments, a reminder time and a business
 * start time, each stored as seconds since the epoch and shown split into a date label and a time
 * label. onAttach reads the record from a byte-array extra on the host activity's intent by
 * unmarshalling it into a Parcel, then bindViews wires the views and fillViews shows the stored
 * values. Tapping a label opens a date or time picker seeded from the stored value, or from now
 * when it is 0. The picker callbacks merge the chosen fields into the stored seconds and refresh
 * the labels, using the dialog tag to pick which moment changes. Confirm checks the title and
 * remark lengths, then starts at most one save request at a time; a 200 result posts a MsgEvent
 * with eventType and closes the activity.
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
import app.task3.CarInsuranceRemindRequest;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import model.BusinessReminderInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the listener for both picker kinds and for every clickable view it binds, so each
 * callback must tell the two edited moments apart, by dialog tag or by view id.
 */
public class BusinessReminderEditFragment extends BaseFragment
        implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        View.OnClickListener {

    /**
     * Application context taken in onAttach and handed to the save request.
     */
    private Context context;

    /**
     * Host activity kept from onAttach; it is finished on back and on a successful save, and its
     * intent supplies the record.
     */
    private Activity activity;

    private ActionBar actionBar;

    /**
     * Record under edit, overwritten from the intent in onAttach before the views are filled;
     * remindTime and businessTime are in seconds, and 0 means unset.
     */
    private BusinessReminderInfo reminder = new BusinessReminderInfo();

    /**
     * These labels show the date half and the time half of remindTime.
     */
    private TextView dateText, timeText;

    /**
     * Remark input, pre-filled from the record and trimmed and length-checked on confirm.
     */
    public EditText remarkEdit;

    /**
     * Date label for businessTime; its picker is shown with the tag "Remind_BusinessDatePicker".
     */
    private TextView startDateText;

    /**
     * Time label for businessTime; its picker is shown with the tag "BusinessTimePicker".
     */
    private TextView startTimeText;

    private Button confirmButton;

    private TextView titleText;

    private TextView ownerText;

    /**
     * Created lazily on the first click and reused only to seed the picker dialogs.
     */
    private Calendar calendar;

    /**
     * Event code posted in the MsgEvent after a successful save.
     */
    private int eventType = 10;

    /**
     * Save request in flight; while it is non-null, further confirms are ignored, and it is
     * cleared when the result arrives.
     */
    private CarInsuranceRemindRequest saveTask;

    /**
     * Created in fillViews and reused by both picker callbacks, so fillViews must run before any
     * picker result is handled.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Last time picker shown; onTimeSet reads its tag to decide which moment to update.
     */
    private TimePickerDialog timePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_business_reminder_edit, container, false);
        // Views are bound and filled before mCreated is set, so anything reacting to the created
        // flag sees populated views.
        bindViews(rootView);

        mCreated = true;
        // If the page was already flagged as showing, the show step is run now, because the views
        // exist only from this point.
        if (mShowing) {
            onShowPage();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down, so the view is no longer marked as created.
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
     * Runs before onCreateView in the fragment lifecycle, so the record is loaded by the time
     * fillViews reads it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();

        // When the activity has no intent, the record keeps its defaults, with both times 0 and so
        // both labels empty.
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // The extra holds a marshalled Parcel; unmarshall leaves the read position at the end, so
        // it is rewound to 0 before reading.
        byte[] data = intent.getByteArrayExtra("extra_data");
        Parcel p = Parcel.obtain();
        p.unmarshall(data, 0, data.length);
        p.setDataPosition(0);

        reminder.readFromParcel(p);
        // The parcel returns to the pool once the record has copied its fields.
        p.recycle();
    }

    /**
     * Finds the views and attaches this fragment as the click listener for the confirm button and
     * the four date and time labels, then fills them from the record.
     */
    private void bindViews(View view) {
        actionBar = view.findViewById(R.id.action_bar);
        // The left action bar button closes the activity with the same close animation used after
        // a successful save.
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
        startDateText = view.findViewById(R.id.businessStartDateText);
        startTimeText = view.findViewById(R.id.businessStartTimeText);
        confirmButton = view.findViewById(R.id.confirmButton);

        confirmButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);

        titleText = view.findViewById(R.id.titleText);
        ownerText = view.findViewById(R.id.reminder_owner);

        fillViews();
    }

    /**
     * Sends the record with the trimmed title and remark; a second call while a request is pending
     * returns without doing anything.
     */
    private void startSave(final BusinessReminderInfo reminder, final String title, final String remark) {
        if (saveTask != null) {
            return;
        }

        saveTask = new CarInsuranceRemindRequest(context,
                new ConfirmCallback() {
                    @Override
                    public void onTaskStarted() {

                    }

                    @Override
                    public void onResult(final TaskResult taskResult, final Object... objects) {
                        // Cleared before the activity check, so another confirm can start a new
                        // save whatever happens below.
                        saveTask = null;

                        // If the activity is gone or closing, the result is dropped without
                        // touching the UI.
                        if (activity == null || activity.isFinishing()) return;

                        // The UI work is posted to the main thread, whichever thread delivers the
                        // result.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Only status 200 counts as success; any other code is handed to
                                // handleStatusCode to report to the user.
                                if (taskResult.statusCode == 200) {
                                    Utils.showToast(activity, "提醒成功");
                                    // Notifies any subscriber on the default EventBus with
                                    // eventType before the activity closes.
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new MsgEvent(eventType));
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

        // The pattern always yields 16 characters, such as "yyyy-MM-dd,HH:mm", so substring(0, 10)
        // is the date, index 10 is the comma, and substring(11) is the five-character time.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm", Locale.CHINA);
        if (reminder.remindTime == 0) {
            dateText.setText("");
            timeText.setText("");
        } else {
            // The seconds are multiplied by 1000L to get the milliseconds that format expects.
            String s1 = dateFormat.format(reminder.remindTime * 1000L);
            dateText.setText(s1.substring(0, 10));
            timeText.setText(s1.substring(11));
        }

        if (reminder.businessTime == 0) {
            startDateText.setText("");
            startTimeText.setText("");
        } else {
            String s2 = dateFormat.format(reminder.businessTime * 1000L);
            startDateText.setText(s2.substring(0, 10));
            startTimeText.setText(s2.substring(11));
        }

        // An empty remark leaves the edit field as the layout defines it.
        if (!TextUtils.isEmpty(reminder.remark)) {
            remarkEdit.setText(reminder.remark);
        }
        ownerText.setText(reminder.ownerName);
        // The owner label is made non-focusable, so it shows the name but cannot take focus.
        ownerText.setFocusable(false);
        ownerText.setFocusableInTouchMode(false);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Starts from the current time and is replaced below by the stored value, when there is
        // one; the seconds argument is not used.
        Calendar calendar1 = Calendar.getInstance();
        if (timePicker != null) {
            // The tag of the last shown time picker tells which of the two times is edited
            if ("TimePicker".equals(timePicker.getTag())) {
                // Keeps the date and seconds of the stored value and replaces only hour and
                // minute. If the stored value is 0, the base is now.
                calendar1.setTimeInMillis(reminder.remindTime == 0 ? System.currentTimeMillis() : reminder.remindTime * 1000L);
                calendar1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar1.set(Calendar.MINUTE, minute);
                // Dividing by 1000 converts back to seconds and drops any milliseconds.
                reminder.remindTime = calendar1.getTimeInMillis() / 1000;
                // Both labels are refreshed, because when the stored value was 0 the date came
                // from now and needs showing too.
                String s1 = dateFormat.format(reminder.remindTime * 1000L);
                dateText.setText(s1.substring(0, 10));
                timeText.setText(s1.substring(11));
            } else {
                // Any tag other than "TimePicker", such as "BusinessTimePicker", updates
                // businessTime the same way.
                calendar1.setTimeInMillis(reminder.businessTime == 0 ? System.currentTimeMillis() : reminder.businessTime * 1000L);
                calendar1.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar1.set(Calendar.MINUTE, minute);
                reminder.businessTime = calendar1.getTimeInMillis() / 1000;
                String s1 = dateFormat.format(reminder.businessTime * 1000L);
                startDateText.setText(s1.substring(0, 10));
                startTimeText.setText(s1.substring(11));
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // "DatePicker" updates remindTime; any other tag, such as "Remind_BusinessDatePicker",
        // updates businessTime.
        String tag = view.getTag();
        Calendar calendar1 = Calendar.getInstance();
        if ("DatePicker".equals(tag)) {
            // The stored value is the base, so its hour and minute are kept and only the year,
            // month and day are replaced.
            calendar1.setTimeInMillis(reminder.remindTime * 1000L);
            calendar1.set(Calendar.YEAR, year);
            // Both the picker and Calendar count months from 0, so January arrives as 0 and is set
            // as is.
            calendar1.set(Calendar.MONTH, monthOfYear);
            calendar1.set(Calendar.DATE, dayOfMonth);
            reminder.remindTime = calendar1.getTimeInMillis() / 1000;
            String s = dateFormat.format(reminder.remindTime * 1000L);
            // Only the date label is refreshed; the time label keeps what it showed.
            dateText.setText(s.substring(0, 10));
        } else {
            calendar1.setTimeInMillis(reminder.businessTime * 1000L);
            calendar1.set(Calendar.YEAR, year);
            calendar1.set(Calendar.MONTH, monthOfYear);
            calendar1.set(Calendar.DATE, dayOfMonth);
            reminder.businessTime = calendar1.getTimeInMillis() / 1000;
            String s = dateFormat.format(reminder.businessTime * 1000L);
            startDateText.setText(s.substring(0, 10));
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any other check, which also stops double save
        // requests.
        if (Utils.isFastClick()) {
            return;
        }
        if (v == null) {
            return;
        }
        // The shared calendar is created once and then reset to the relevant moment before each
        // picker is built.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        switch (v.getId()) {
            case R.id.confirmButton:
                // The title is read from the title label, trimmed, and must be at most 30
                // characters; 31 or more shows a dialog and nothing is saved.
                String title = titleText.getText().toString().trim();
                if (title.length() > 30) {
                    TaskResultDialog dialog = new TaskResultDialog(
                            this.activity, "回复标题不能超过30个字");
                    dialog.show();
                    return;
                }
                // The trimmed remark must be at most 70 characters; 71 or more shows a dialog and
                // stops.
                String remark = remarkEdit.getText().toString().trim();
                if (remark.length() > 70) {
                    TaskResultDialog dialog = new TaskResultDialog(
                            this.activity, "备注内容不能超过70个字");
                    dialog.show();
                    return;
                }
                // This passes the record, whose times the pickers have already updated.
                startSave(reminder, title, remark);
                break;
            case R.id.dateText: {
                // The picker starts on the stored reminder date, or today when it is unset.
                long mills = reminder.remindTime == 0 ? System.currentTimeMillis() : reminder.remindTime * 1000L;
                calendar.setTimeInMillis(mills);
                DatePickerDialog d = DatePickerDialog.newInstance(
                        this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                d.setAccentColor(getActivity().getResources().getColor(R.color.picker_accent));
                // This tag sends the picked date to remindTime in onDateSet.
                d.show(getParentFragmentManager(), "DatePicker");
                break;
            }
            case R.id.timeText: {
                long mills = reminder.remindTime == 0 ? System.currentTimeMillis() : reminder.remindTime * 1000L;
                calendar.setTimeInMillis(mills);
                // Kept in a field so onTimeSet can read its tag; the last argument selects the
                // 24-hour mode, matching the HH:mm labels.
                timePicker = TimePickerDialog.newInstance(
                        this,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true
                );
                timePicker.setAccentColor(getActivity().getResources().getColor(R.color.picker_accent));
                timePicker.show(getParentFragmentManager(), "TimePicker");
                break;
            }
            case R.id.businessStartDateText: {
                // Same seeding as the reminder date, but from businessTime.
                long mills = reminder.businessTime == 0 ? System.currentTimeMillis() : reminder.businessTime * 1000L;
                calendar.setTimeInMillis(mills);
                DatePickerDialog d = DatePickerDialog.newInstance(
                        this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                d.setAccentColor(getActivity().getResources().getColor(R.color.picker_accent));
                // This tag is not "DatePicker", so onDateSet applies the date to businessTime.
                d.show(getParentFragmentManager(), "Remind_BusinessDatePicker");
                break;
            }
            case R.id.businessStartTimeText: {
                long mills = reminder.businessTime == 0 ? System.currentTimeMillis() : reminder.businessTime * 1000L;
                calendar.setTimeInMillis(mills);
                // Replaces the reference to any earlier time picker, so onTimeSet follows the most
                // recent one.
                timePicker = TimePickerDialog.newInstance(
                        this,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true
                );
                timePicker.setAccentColor(getActivity().getResources().getColor(R.color.picker_accent));
                // This tag differs from "TimePicker", so onTimeSet takes the businessTime branch.
                timePicker.show(getParentFragmentManager(), "BusinessTimePicker");
                break;
            }
        }
    }
}
