/*
 * Shows the service deduction records for a chosen time range, grouped by service item with a
 * count and total for each group and for all records together. onAttach seeds the record list from
 * a byte array in the host activity's intent and the range from DateRangeUtils, and onCreateView
 * binds the views and then builds the summary once the page is shown. Period tiles, the refresh
 * button and the range dialog change startTime and endTime and call fetchDeducts, whose result
 * replaces the records and rebuilds the summary. Tapping the summary or a row marshals one group
 * into a Parcel and opens ServiceDeductFragment2 inside SmartFragmentActivity.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EmployeeDeduct;
import com.draveto.auto.business.data.model.ServiceExeDeduct;
import com.draveto.auto.business.data.model.ServiceExeDeductCollect;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateRangeUtils;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.fragment.BaseFragment;
import app.callback.ConfirmCallback;
import app.network.task.DeductQueryTask;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ServiceDeductFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context appContext;
    private Activity activity;

    /**
     * The one source of records. It is filled from the intent in onAttach, replaced on each
     * successful query, and read by buildSummary to derive both the totals and the adapter items.
     */
    private ArrayList<ServiceExeDeduct> deducts = new ArrayList<>();
    private ServiceDeductAdapter adapter;

    private LinearLayout summaryLayout;
    private TextView totalCountView, totalAmountView;

    private ListView listView;

    /**
     * Non-null from the moment a query is created until its onResult runs; fetchDeducts uses it to
     * allow one query at a time.
     */
    private DeductQueryTask task;
    /**
     * Set when a query is asked for while one is running; the current range is queried once that
     * one ends.
     */
    private boolean reloadPending;
    /**
     * Current query range in epoch milliseconds, passed to DeductQueryTask. It comes from
     * DateRangeUtils at attach, from a preset tile, or from the range dialog.
     */
    private long startTime, endTime;
    private ImageButton refreshButton;

    /**
     * Orders groups by deduct_total, largest first, and breaks ties by name in the default
     * locale's collation order, with a named group ahead of an unnamed one. Example: totals 50 and
     * 30 sort as 50 then 30; two groups of 20 sort by name.
     */
    private final Comparator<ServiceExeDeductCollect> collectComparator = new Comparator<ServiceExeDeductCollect>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ServiceExeDeductCollect lhs, ServiceExeDeductCollect rhs) {
            if (lhs.deduct_total < rhs.deduct_total) return 1;
            if (lhs.deduct_total > rhs.deduct_total) return -1;
            if (lhs.service_item_name != null && rhs.service_item_name != null) {
                return collator.compare(lhs.service_item_name, rhs.service_item_name);
            } else if (lhs.service_item_name != null) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * Raw list of long[2] {start, end} pairs, index-aligned with the first four period tiles:
     * today, yesterday, last seven days, this month. The fifth tile (custom) has no entry here.
     */
    private List dateRanges;

    /**
     * Built without a Looper argument, so it posts to the thread that created the fragment;
     * onTaskStarted uses it to start the refresh animation there.
     */
    final Handler handler = new Handler();

    private void fetchDeducts() {
        // Only one query runs at a time: repeated taps on refresh or a period are deferred until
        // onResult clears the task, and the current period is then queried.
        if (task != null) {
            reloadPending = true;
            return;
        }

        final ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshButton != null) {
                            refreshButton.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.key_ring_cycle));
                        }
                    }
                });
            }

            @Override
            public void onResult(final TaskResult result, Object... errObj) {
                // The payload is cast before the status check; it is only dereferenced in the 200
                // branch.
                final EmployeeDeduct employeeDeduct = (EmployeeDeduct) errObj[0];

                // Cleared before the UI runnable is posted, so the fetchDeducts call made for a
                // pending reload can start a new task instead of deferring again.
                task = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshButton != null) {
                            refreshButton.clearAnimation();
                        }
                        // The result of the finished query is dropped and a new one starts with
                        // the current startTime and endTime, which the tap that set the flag may
                        // have changed.
                        if (reloadPending) {
                            reloadPending = false;
                            fetchDeducts();
                            return;
                        }

                        // On 200 the whole list is replaced; on any other status handleStatusCode
                        // reacts and the old records and summary stay on screen.
                        if (result.statusCode == 200) {
                            deducts.clear();
                            deducts.addAll(employeeDeduct.serviceExeDeduct);

                            buildSummary();
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });
            }
        };

        // The range is read here, so later changes to startTime or endTime only take effect
        // through the next query.
        task = new DeductQueryTask(appContext, callback,
                startTime, endTime);
        task.start();
    }

    /**
     * Computed once when the view is bound, so the preset ranges stay anchored to the day the view
     * was built. The seven-day and month ranges both end at the end of today.
     */
    private void initDateRanges() {
        dateRanges = new ArrayList();

        long today_stime = DateUtils2.getTodayStart().getTime();
        long today_etime = DateUtils2.getTodayEnd().getTime();
        long[] today = {today_stime, today_etime};
        dateRanges.add(today);

        long yestoday_stime = DateUtils2.getYesterdayStart().getTime();
        long yestoday_etime = DateUtils2.getYesterdayEnd().getTime();
        long[] yestoday = {yestoday_stime, yestoday_etime};
        dateRanges.add(yestoday);

        long sevendays_stime = DateUtils2.getSevenDaysAgoStart().getTime();
        long sevendays_etime = DateUtils2.getTodayEnd().getTime();
        long[] sevenday = {sevendays_stime, sevendays_etime};
        dateRanges.add(sevenday);

        long month_stime = DateUtils2.getMonthStart().getTime();
        long month_etime = DateUtils2.getTodayEnd().getTime();
        long[] month = {month_stime, month_etime};
        dateRanges.add(month);
    }

    private List periodViews = new ArrayList();

    /**
     * The order of adds matters: indices 0 to 3 must match dateRanges and the last index is the
     * custom tile. The tile with id last_90day is relabeled as a seven-day tile to match
     * dateRanges index 2. Tile 3 is highlighted at start.
     */
    private void initPeriodViews(View view) {
        periodViews.add((TextView) view.findViewById(R.id.period_today));
        periodViews.add((TextView) view.findViewById(R.id.period_yestoday));
        TextView YesT终日 = (TextView) view.findViewById(R.id.last_90day);
        YesT终日.setText("近7天");
        periodViews.add(YesT终日);
        periodViews.add((TextView) view.findViewById(R.id.period_thismonth));
        periodViews.add((TextView) view.findViewById(R.id.period_selfdefine));
        highlightPeriod(3);
    }

    /**
     * Tiles must be collected before setupPeriodClicks loops over them, and dateRanges must exist
     * before any tile can be clicked. The adapter used at the end was created in onAttach.
     */
    private void bindViews(View view) {
        //初始化时间控件
        initPeriodViews(view.findViewById(R.id.period_area));

        //计算时间同间
        initDateRanges();

        //点击事件监听
        setupPeriodClicks();

        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });
        // Re-queries the current range; a tap while a query runs only marks a reload.
        refreshButton = actionBar.addImageButton(R.drawable.ic_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchDeducts();
            }
        });

        // buildSummary tags this layout with the all-records group; until then the tag is null and
        // a tap does nothing.
        summaryLayout = view.findViewById(R.id.ll_deduct_summary);
        summaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag == null || !(tag instanceof ServiceExeDeductCollect))
                    return;

                ServiceExeDeductCollect info = (ServiceExeDeductCollect) tag;

                // The group is written, rewound and marshalled to bytes, then sent as "extra_data"
                // with the fragment class name for SmartFragmentActivity to load.
                Parcel parcel = Parcel.obtain();
                info.writeToParcel(parcel);
                parcel.setDataPosition(0);

                final Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", ServiceDeductFragment2.class.getName());
                intent.putExtra("extra_data", parcel.marshall());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        totalCountView = (TextView) view.findViewById(R.id.total_count);
        totalAmountView = (TextView) view.findViewById(R.id.total_amount);

        // The empty view shows whenever the adapter has no groups, such as after a query returns
        // no records.
        listView = (ListView) view.findViewById(android.R.id.list);
        TextView emptyView = (TextView) view.findViewById(R.id.list_empty_view);
        listView.setEmptyView(emptyView);


        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Each listener captures its index. Indices below the last apply the matching dateRanges pair
     * and query. The last index opens the range dialog, which applies its own range and highlight
     * only when confirmed.
     */
    private void setupPeriodClicks() {
        for (int i = 0; i < periodViews.size(); i++) {
            final int position = i;
            ((TextView) periodViews.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < periodViews.size() - 1) {
                        highlightPeriod(position);
                        startTime = ((long[]) dateRanges.get(position))[0];
                        endTime = ((long[]) dateRanges.get(position))[1];
                        fetchDeducts();
                    } else {
                        Dialog dialog = new DateRangeDialog(activity);
                        // The dialog is shown only while the activity is not finishing.
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Records are grouped by service_item_name through the HashMap, while collects keeps
     * first-seen order until the sort. HashMap accepts a null key, so unnamed records form one
     * group. The all-records total is not in the list; it reaches the screen through the two total
     * views and the summary tag. With no records the total shows 0 and the list shows its empty
     * view.
     */
    private void buildSummary() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        ServiceExeDeductCollect total = new ServiceExeDeductCollect();
        total.service_item_name = "全部";
        total.deductList.addAll(deducts);
        ArrayList collects = new ArrayList();
        HashMap map = new HashMap();
        for (ServiceExeDeduct deduct : deducts) {
            ServiceExeDeductCollect collect = (ServiceExeDeductCollect) map.get(deduct.service_item_name);
            if (collect == null) {
                collect = new ServiceExeDeductCollect();
                collect.service_item_name = deduct.service_item_name;
                map.put(collect.service_item_name, collect);
                collects.add(collect);
            }
            collect.deductList.add(deduct);
            collect.count += 1;
            collect.deduct_total += deduct.deduct;
            // Running mean: the new mean is the old mean times the previous count, plus this
            // grade, divided by the new count. Example: grades 4 then 2 give 4 after the first
            // record, then (4 × 1 + 2) / 2 = 3. The first record always sets the mean to its own
            // grade, since the old mean is multiplied by 0.
            collect.grade_average = (collect.grade_average * (collect.count - 1) + deduct.grade) / collect.count;

            total.count += 1;
            total.deduct_total += deduct.deduct;
        }

        summaryLayout.setTag(total);
        totalCountView.setText(Utils.formatNumber(total.count));
        totalAmountView.setText(Utils.formatNumber(total.deduct_total));

        // Sorting happens after all totals are final, because the comparator reads deduct_total.
        Collections.sort(collects, collectComparator);
        adapter.setItems(collects);
        adapter.notifyDataSetChanged();
    }

    /**
     * Every tile is reset first, so exactly one looks selected. Index 0 gets the left-edge
     * background, indices strictly between the first and last get the plain fill, and any other
     * index, the custom tile included, gets the right-edge background.
     */
    public void highlightPeriod(int position) {
        for (int i = 0; i < periodViews.size(); i++) {
            ((TextView) periodViews.get(i)).setBackgroundResource(android.R.color.transparent);
            ((TextView) periodViews.get(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.drawer_default));
        }
        if (position > 0 && position < periodViews.size() - 1) {
            ((TextView) periodViews.get(position)).setBackgroundResource(R.color.filter_selected_tile);
            ((TextView) periodViews.get(position)).setTextColor(ContextCompat.getColor(getContext(), R.color.tab_selected));
        } else if (position == 0) {
            ((TextView) periodViews.get(position)).setBackgroundResource(R.drawable.fiter_left_select_bg);
            ((TextView) periodViews.get(position)).setTextColor(ContextCompat.getColor(getContext(), R.color.tab_selected));
        } else {
            ((TextView) periodViews.get(position)).setBackgroundResource(R.drawable.fiter_right_select_bg);
            ((TextView) periodViews.get(position)).setTextColor(ContextCompat.getColor(getContext(), R.color.tab_selected));
        }
    }

    /**
     * Expects "extra_data" to hold an int count followed by that many records, each read by
     * ServiceExeDeduct.readFromParcel. With no intent the method returns before the range is set,
     * leaving startTime and endTime at 0.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        this.appContext = activity.getApplicationContext();
        this.activity = activity;

        adapter = new ServiceDeductAdapter(appContext);

        Intent intent = activity.getIntent();
        if (intent == null) return;

        byte[] data = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);

        final int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            ServiceExeDeduct deduct = new ServiceExeDeduct();
            deduct.readFromParcel(parcel);
            deducts.add(deduct);
        }
        parcel.recycle();

        // The initial range comes from DateRangeUtils and is not tied to the tile highlighted at
        // start.
        startTime = DateRangeUtils.getStartTime();
        endTime = DateRangeUtils.getEndTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_deduct, container, false);
        bindViews(view);

        // Set only after bindViews so that buildSummary, reached through onShowPage, finds the
        // views. If the page was marked showing before its view existed, the summary is built
        // here.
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
        // Cleared so a later onShowPage does not build the summary into the views being torn down.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null group for the position is ignored; otherwise it opens the same detail screen as
        // the summary tap.
        ServiceExeDeductCollect deductInfo = adapter.getDeductCollect(position);
        if (deductInfo == null) return;

        Parcel parcel = Parcel.obtain();
        deductInfo.writeToParcel(parcel);
        parcel.setDataPosition(0);

        final Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", ServiceDeductFragment2.class.getName());
        intent.putExtra("extra_data", parcel.marshall());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Rebuilds from the records already held; showing the page does not start a query.
     */
    @Override
    public void onShowPage() {
        super.onShowPage();

        if (mCreated) {
            buildSummary();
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

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds its own copy of the range, which shadows the fragment's fields and is edited by the
     * pickers. The fragment's range changes only when the sure button passes validation, so
     * closing the dialog any other way leaves it untouched.
     */
    private class DateRangeDialog extends Dialog implements View.OnClickListener {
        private TextView startDateView, startTimeView, endDateView, endTimeView;

        private long startTime, endTime;

        public DateRangeDialog(Context context) {
            super(context, R.style.dialogStyle);
            setContentView(R.layout.dialog_datetime_range_picker);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            // Seeded from the fragment's current range so the pickers and labels open on it.
            startTime = ServiceDeductFragment.this.startTime;
            endTime = ServiceDeductFragment.this.endTime;

            startDateView = (TextView) findViewById(R.id.startDate);
            startTimeView = (TextView) findViewById(R.id.startTime);
            endDateView = (TextView) findViewById(R.id.endDate);
            endTimeView = (TextView) findViewById(R.id.endTime);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            startDateView.setText(sdf1.format(ServiceDeductFragment.this.startTime));
            startTimeView.setText(sdf2.format(ServiceDeductFragment.this.startTime));
            endDateView.setText(sdf1.format(ServiceDeductFragment.this.endTime));
            endTimeView.setText(sdf2.format(ServiceDeductFragment.this.endTime));

            findViewById(R.id.sure).setOnClickListener(this);
            startDateView.setOnClickListener(this);
            startTimeView.setOnClickListener(this);
            endDateView.setOnClickListener(this);
            endTimeView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) return;

            switch (v.getId()) {
                case R.id.startDate: {
                    // The picker opens on the dialog's start date. onDateSet replaces only year,
                    // month and day, keeping the time of day already chosen.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startTime);

                    DatePickerDialog dateDialog = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                                    Calendar tmp = Calendar.getInstance();
                                    tmp.setTimeInMillis(startTime);
                                    tmp.set(Calendar.YEAR, year);
                                    tmp.set(Calendar.MONTH, month);
                                    tmp.set(Calendar.DAY_OF_MONTH, day);
                                    startTime = tmp.getTimeInMillis();
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                                    startDateView.setText(sdf1.format(startTime));
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    );
                    dateDialog.setAccentColor(appContext.getResources().getColor(R.color.blue));
                    // Picker dialogs are shown through the host activity's support fragment
                    // manager under a fixed tag.
                    dateDialog.show(requireActivity().getSupportFragmentManager(), "DatePicker");
                    break;
                }
                case R.id.startTime: {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startTime);

                    TimePickerDialog timeDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                    // Only hour and minute are replaced; the date stays, and the
                                    // seconds and milliseconds come from the earlier value. The
                                    // picker's second argument is not used. Example: a start of
                                    // 00:00:00 becomes 09:30:00 after picking 09:30.
                                    Calendar tmp = Calendar.getInstance();
                                    tmp.setTimeInMillis(startTime);
                                    tmp.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    tmp.set(Calendar.MINUTE, minute);
                                    startTime = tmp.getTimeInMillis();

                                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                                    startTimeView.setText(sdf2.format(startTime));
                                }
                            },
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            true
                    );
                    timeDialog.setAccentColor(appContext.getResources().getColor(R.color.blue));
                    timeDialog.show(requireActivity().getSupportFragmentManager(), "TimePicker");
                    break;
                }
                case R.id.endDate: {
                    Calendar calendar = Calendar.getInstance();
                    // The end pickers mirror the start ones but read and write endTime and the end
                    // labels.
                    calendar.setTimeInMillis(endTime);

                    DatePickerDialog dateDialog = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                                    Calendar tmp = Calendar.getInstance();
                                    tmp.setTimeInMillis(endTime);
                                    tmp.set(Calendar.YEAR, year);
                                    tmp.set(Calendar.MONTH, month);
                                    tmp.set(Calendar.DAY_OF_MONTH, day);
                                    endTime = tmp.getTimeInMillis();

                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                                    endDateView.setText(sdf1.format(endTime));
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    );
                    dateDialog.setAccentColor(appContext.getResources().getColor(R.color.blue));

                    dateDialog.show(requireActivity().getSupportFragmentManager(), "DatePicker");

                    break;
                }
                case R.id.endTime: {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(endTime);

                    TimePickerDialog timeDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                    Calendar tmp = Calendar.getInstance();
                                    tmp.setTimeInMillis(endTime);
                                    tmp.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    tmp.set(Calendar.MINUTE, minute);
                                    endTime = tmp.getTimeInMillis();

                                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                                    endTimeView.setText(sdf2.format(endTime));
                                }
                            },
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            true
                    );

                    timeDialog.setAccentColor(appContext.getResources().getColor(R.color.blue));
                    timeDialog.show(requireActivity().getSupportFragmentManager(), "TimePicker");

                    break;
                }
                case R.id.sure: {
                    // An equal start and end passes; only a start later than the end is rejected,
                    // with a centered toast and the dialog left open.
                    if (startTime > endTime) {
                        Toast toast = Toast.makeText(appContext, "截止日期必须大于开始日期", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    long range = endTime - startTime;
                    // The L suffix keeps the product in long arithmetic: 180 × 24 × 60 × 60 × 1000
                    // = 15,552,000,000 ms, which exceeds the int range. A span of exactly 180 days
                    // passes, while one of 181 days is rejected.
                    if (range > 180L * 24 * 60 * 60 * 1000) {
                        Utils.showToast(appContext, "选择的查询时间段不可超过180天，请重新选择");
                        return;
                    }
                    // The custom tile is highlighted and the range is copied into the fragment
                    // before fetchDeducts reads it. If a query is already running, the new range
                    // is queried once that one ends.
                    highlightPeriod(periodViews.size() - 1);
                    ServiceDeductFragment.this.startTime = startTime;
                    ServiceDeductFragment.this.endTime = endTime;
                    fetchDeducts();
                    dismiss();
                    break;
                }
            }
        }
    }
}
