/*
 * Displays attendance statistics for the current employee over a chosen date range and lets the
 * user open detail screens for it. Five tabs pick the range: the first four map by index onto
 * precomputed today, yesterday, this-month and last-month ranges, and the fifth opens
 * DateRangeDialog for a custom range. Each range change stores startTs/endTs and calls loadStats.
 * loadStats runs an EmployeeAttendStatThread behind a loading dialog and, back on the UI thread,
 * fills the six text views through showStats. The detail screens opened from the summary rows
 * receive the same startTs/endTs, so they use the range last selected.
 */
package app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.draveto.auto.R;
import com.draveto.auto.InitApp;
import com.draveto.auto.main.data.model.AttendanceSummary;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateRangeUtils;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import app.callback.ConfirmCallback;
import app.network.task.EmployeeAttendStatThread;
import app.prefs.PreferenceHelper;
import app.ui.widget.LoadingDialog;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StatsFragment extends BaseFragment implements OnClickListener {
    private Context context;
    private Activity activity;

    /**
     * Holds the last successful result; it is written only on HTTP 200 and read only by showStats.
     */
    private AttendanceSummary stats;
    private TextView lateCountView, earlyLeaveView, abnormalView, attendDaysView, startTimeView, endTimeView;

    private LoadingDialog loadingDialog;
    /**
     * Non-null while a request is in flight. loadStats returns early in that case, so a range
     * change made during a load updates startTs/endTs but is not reloaded.
     */
    private EmployeeAttendStatThread statsTask;

    /**
     * Raw list of long[2] {start, end} pairs, indexed like the first four tabs.
     */
    private List ranges;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Index into tabViews; the default of 2 is the this-month tab.
     */
    private int selectedTab = 2;
    /**
     * The initial range runs from the first day of the month to the end of today, but onAttach
     * overwrites both bounds with values from DateRangeUtils.
     */
    private long startTs = DateUtils2.getFirstDayOfCurrentMonth().getTime();
    private long endTs = DateUtils2.getTodayEnd().getTime();


    /**
     * Starts at most one stats request at a time for the current startTs/endTs, showing a new
     * LoadingDialog that the result handler dismisses.
     */
    private void loadStats() {
        if (statsTask != null) return;

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        // The employee id is the "employee_guid" preference, with -1 when it is absent.
        statsTask = new EmployeeAttendStatThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... values) {
                // values[0] is cast before any status check, so the result callback is expected to
                // always pass a summary, or null, in that slot.
                final AttendanceSummary summary = (AttendanceSummary) values[0];
                // statsTask is cleared before the activity check, so a later call can start a new
                // load even when this result is dropped because the activity is gone or finishing.
                statsTask = null;
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;

                // Posting to the UI thread keeps the dialog and view updates there, whatever
                // thread delivers the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (taskResult.statusCode == HttpURLConnection.HTTP_OK) {
                            stats = summary;
                            showStats();
                        } else {
                            // On a non-200 status the previous numbers stay on screen and handling
                            // goes to TaskResult with the host activity.
                            taskResult.handleStatusCode(StatsFragment.this.activity);
                        }
                    }
                });
            }

        }, startTs, endTs, PreferenceHelper.getLong2(context, "employee_guid", -1L));
        statsTask.start();
    }


    /**
     * Ranges are computed only here, when the views are built, not again on each tab tap.
     */
    private void buildRanges() {
        ranges = new ArrayList();

        long[] today = {DateUtils2.getTodayStart().getTime(), DateUtils2.getTodayEnd().getTime()};
        ranges.add(today);

        long[] yesterday = {DateUtils2.getYesterdayStart().getTime(), DateUtils2.getYesterdayEnd().getTime()};
        ranges.add(yesterday);

        long[] currentMonth = {DateUtils2.getFirstDayOfCurrentMonth().getTime(), DateUtils2.getTodayEnd().getTime()};
        ranges.add(currentMonth);

        long[] lastMonth = {DateUtils2.getLastMonthStart().getTime(), DateUtils2.getLastMonthEnd().getTime()};
        ranges.add(lastMonth);
    }


    /**
     * The order of additions fixes tab indices 0 to 4. These must line up with ranges for the
     * first four and with the custom-range branch for the last one.
     */
    private void setupTabs(View tabView) {
        tabViews.add((TextView) tabView.findViewById(R.id.tab1));
        tabViews.add((TextView) tabView.findViewById(R.id.tab2));

        TextView currentMonth = (TextView) tabView.findViewById(R.id.tab3);
        currentMonth.setText("本月");
        tabViews.add(currentMonth);

        TextView lastMonth = (TextView) tabView.findViewById(R.id.tab4);
        lastMonth.setText("上月");
        tabViews.add(lastMonth);
        tabViews.add((TextView) tabView.findViewById(R.id.tab5));

        // Applies the initial highlight; tabViews must already be filled, because selectTab
        // indexes into it.
        selectTab(selectedTab);
    }

    private void initViews(View rootView) {
        View tabView = rootView.findViewById(R.id.tabview);
        setupTabs(tabView);
        // buildRanges has to run before any tab can be tapped, and bindTabClicks has to run after
        // setupTabs because it iterates tabViews.
        buildRanges();
        bindTabClicks();

        ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = StatsFragment.this.getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                }
            }
        });

        // All four summary rows and the score row share this fragment's onClick, which routes on
        // the view id.
        View.OnClickListener filterListener = this;

        rootView.findViewById(R.id.to_attend_days).setOnClickListener(filterListener);
        rootView.findViewById(R.id.to_late).setOnClickListener(filterListener);
        rootView.findViewById(R.id.to_early_leave).setOnClickListener(filterListener);
        rootView.findViewById(R.id.to_abnormal_times).setOnClickListener(filterListener);

        rootView.findViewById(R.id.to_score).setOnClickListener(this);

        lateCountView = (TextView) rootView.findViewById(R.id.late_count);
        earlyLeaveView = (TextView) rootView.findViewById(R.id.early_leave);
        abnormalView = (TextView) rootView.findViewById(R.id.abnormal);
        attendDaysView = (TextView) rootView.findViewById(R.id.stats_text);
        startTimeView = (TextView) rootView.findViewById(R.id.start_time);
        attendDaysView = (TextView) rootView.findViewById(R.id.stats_text);

        endTimeView = (TextView) rootView.findViewById(R.id.end_time);
    }

    /**
     * Gives each tab a listener that captures its index. For example, with five tabs, taps on
     * indices 0 to 3 read ranges.get(index) and reload, and a tap on index 4 opens the
     * custom-range dialog. ranges therefore needs one entry for every tab except the last.
     */
    private void bindTabClicks() {
        for (int i = 0; i < tabViews.size(); i++) {
            final int index = i;
            TextView tabView = (TextView) tabViews.get(i);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < tabViews.size() - 1) {
                        selectTab(index);

                        startTs = ((long[]) ranges.get(index))[0];
                        endTs = ((long[]) ranges.get(index))[1];
                        loadStats();
                    } else {
                        // The selection is not changed here; the custom tab is highlighted only
                        // after the dialog's OK passes validation.
                        Dialog dialog = new DateRangeDialog(activity);
                        if (!activity.isFinishing()) dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Field initializers run at construction, so this list exists before setupTabs even though it
     * is declared below it.
     */
    private List tabViews = new ArrayList();


    /**
     * Assumes stats is non-null, which holds because it is called only right after a successful
     * result assigns it. The counts are shown as plain integers, and the other two values go
     * through Utils.formatNumber.
     */
    private void showStats() {
        lateCountView.setText(stats.lateTimes + "");
        earlyLeaveView.setText(stats.earlyLeaveTimes + "");
        abnormalView.setText(stats.abnormalTimes + "");
        attendDaysView.setText(stats.attendDays + "");
        startTimeView.setText(Utils.formatNumber(stats.workingHours));
        endTimeView.setText(Utils.formatNumber(stats.averageGrade));
    }

    /**
     * Resets every tab to the normal look, then styles the chosen one. Index 0 gets the
     * left-rounded drawable, indices strictly between the ends get a flat color, and the last
     * index falls to the else branch with the right-rounded drawable. For example, with five tabs,
     * index 2 is flat and index 4 is right-rounded.
     */
    public void selectTab(int index) {
        selectedTab = index;

        for (int i = 0; i < tabViews.size(); i++) {
            ((TextView) tabViews.get(i)).setBackgroundResource(android.R.color.transparent);
            ((TextView) tabViews.get(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text_normal));
        }

        if (index > 0 && index < tabViews.size() - 1) {
            ((TextView) tabViews.get(index)).setBackgroundResource(R.color.tab_bg_normal);
            ((TextView) tabViews.get(index)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else if (index == 0) {
            ((TextView) tabViews.get(index)).setBackgroundResource(R.drawable.tab_left_selected);
            ((TextView) tabViews.get(index)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            ((TextView) tabViews.get(index)).setBackgroundResource(R.drawable.tab_right_selected);
            ((TextView) tabViews.get(index)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context serves the stats request and the dialog toast. The activity
        // field is kept for the custom-range dialog and for status-code handling.
        this.activity = activity;
        context = activity.getApplicationContext();
        startTs = DateRangeUtils.getStartTs();
        endTs = DateRangeUtils.getEndTs();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.to_attend_days:
                intent = new Intent(getActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", AttendanceRecordFragment.class.getName());
                intent.putExtra("start_ts", startTs);
                intent.putExtra("end_ts", endTs);
                intent.putExtra("type", "type_attend_days");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
                break;
            case R.id.to_score:
                intent = new Intent(getActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", ScoreRecordFragment.class.getName());
                intent.putExtra("start_ts", startTs);
                intent.putExtra("end_ts", endTs);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
                break;
            case R.id.to_abnormal_times:
                intent = new Intent(getActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", AttendanceRecordFragment.class.getName());
                intent.putExtra("start_ts", startTs);
                intent.putExtra("end_ts", endTs);
                intent.putExtra("type", "type_abnormal_times");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
                break;
            case R.id.to_early_leave:
                intent = new Intent(getActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", AttendanceRecordFragment.class.getName());
                intent.putExtra("start_ts", startTs);
                intent.putExtra("end_ts", endTs);
                intent.putExtra("type", "type_early_leave_times");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
                break;
            case R.id.to_late:
                intent = new Intent(getActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", AttendanceRecordFragment.class.getName());
                intent.putExtra("start_ts", startTs);
                intent.putExtra("end_ts", endTs);
                intent.putExtra("type", "type_late_times");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
                break;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_stats, container, false);
        initViews(rootView);

        // Same pattern as the other pages: mark the views as built, then replay onShowPage if the
        // page is already flagged as showing.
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
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; the in-flight check in loadStats stops this from overlapping a
        // load that onCreateView's onShowPage may already have started.
        onShowPage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Loads only once the views exist, because the result handler writes into them.
        if (mCreated) loadStats();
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
     * Edits a private copy of the range and commits it to the fragment only on OK. Closing the
     * dialog or entering an invalid order leaves the loaded range untouched.
     */
    private class DateRangeDialog extends Dialog implements OnClickListener {
        private long endTs;
        private TextView endView;
        private long startTs;
        private TextView startView;

        public DateRangeDialog(Context context) {
            super(context, R.style.RoundDialog);
            setContentView(R.layout.d_date_range);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            this.startTs = StatsFragment.this.startTs;
            this.endTs = StatsFragment.this.endTs;
            this.startView = ((TextView) findViewById(R.id.start_date));
            this.endView = ((TextView) findViewById(R.id.end_date));
            // The fragment's shared yyyy-MM-dd formatter shows the bounds the dialog starts from.
            this.startView.setText(dateFormat.format(Long.valueOf(StatsFragment.this.startTs)));
            this.endView.setText(dateFormat.format(Long.valueOf(StatsFragment.this.endTs)));

            findViewById(R.id.start).setOnClickListener(this);
            findViewById(R.id.end).setOnClickListener(this);
            findViewById(R.id.ok).setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (v == null) return;

            switch (v.getId()) {
                case R.id.ok:
                    // An equal start and end pass; only a start strictly after the end is
                    // rejected, and the dialog then stays open.
                    if (startTs > endTs) {
                        Toast toast = Toast.makeText(context, "截止日期必须大于开始日期", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }

                    // Highlights the last, custom tab, then copies the dialog's range into the
                    // fragment before reloading and closing.
                    selectTab(tabViews.size() - 1);

                    StatsFragment.this.startTs = this.startTs;
                    StatsFragment.this.endTs = this.endTs;
                    loadStats();
                    dismiss();
                    break;

                case R.id.start:
                    // The picker opens on the currently chosen start date. Calendar months are
                    // zero-based and are passed to the picker and taken back unchanged, so no
                    // offset is applied.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startTs);
                    DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // Starting from the old timestamp and replacing only year, month and
                            // day keeps its time of day; for example, a start at 00:00 stays at
                            // 00:00 on the newly picked date.
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(startTs);
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, monthOfYear);
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            startTs = c.getTimeInMillis();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            startView.setText(formatter.format(Long.valueOf(startTs)));
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dpd.setAccentColor(InitApp.getInstance().getResources().getColor(R.color.colorPrimary));
                    dpd.show(getParentFragmentManager(), "DatePicker");
                    break;
                case R.id.end:
                    // Mirrors the start branch for the end bound, opening on the current end date.
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTimeInMillis(endTs);
                    DatePickerDialog dpd2 = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // Again only the date fields change, so the new end keeps the previous
                            // end's time of day on the picked date.
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(endTs);
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, monthOfYear);
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            endTs = c.getTimeInMillis();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            endView.setText(formatter.format(Long.valueOf(endTs)));
                        }
                    }, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
                    dpd2.setAccentColor(InitApp.getInstance().getResources().getColor(R.color.colorPrimary));
                    dpd2.show(getParentFragmentManager(), "DatePicker");
                    break;
            }
        }
    }
}
