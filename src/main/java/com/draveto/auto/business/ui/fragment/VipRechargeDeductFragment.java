/*
 * Shows a list of member recharge and deduct entries with a count and two totals for a chosen time
 * range. onAttach preloads the list from a byte array in the host Intent. The refresh button, the
 * preset range tabs and the custom range dialog all set startTime and endTime and then call
 * requestDeducts. requestDeducts lets only one DeductQueryTask run at a time; a request made while
 * one runs sets reloadPending, and the current range is fetched again when that query ends.
 * Results are applied on the UI thread, where the adapter is replaced and bindSummary recomputes
 * the totals.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.fragment.BaseFragment;
import app.callback.ConfirmCallback;
import app.network.task.DeductQueryTask;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EmployeeDeduct;
import com.draveto.auto.business.data.model.EntityVipRechargeDeduct;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateRangeUtils;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VipRechargeDeductFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Kept from onAttach and used to post results to the UI thread and to host the range dialog.
     */
    private Activity activity;
    /**
     * Application context, used for the adapter, the toasts, the animation and the picker colours.
     */
    private Context context;
    /**
     * The refresh button; it spins while a query runs.
     */
    private ImageButton headerButton;
    private TextView countView;
    private TextView rechargeTotalView;
    private TextView deductTotalView;
    private ListView listView;
    /**
     * Created in onAttach, before onCreateView, so the list has data to show as soon as the view
     * is built.
     */
    private VipRechargeDeductAdapter adapter;
    /**
     * Non-null while a query is running. Set back to null in onResult before the UI-thread work,
     * so the deferred re-query can start.
     */
    private DeductQueryTask task;
    /**
     * Set when a query is asked for while one is running; the current range is queried once that
     * one ends.
     */
    private boolean reloadPending;
    /**
     * Bound to the looper of the thread that builds the fragment; onTaskStarted posts to it to
     * touch the button from that thread.
     */
    final Handler handler = new Handler();

    /**
     * Holds long[]{start, end} pairs in epoch millis. Index i matches rangeViews index i for the
     * first four tabs.
     */
    private List dateRanges;
    /**
     * The range used by the next query. A preset tab or a confirmed dialog overwrites it.
     */
    private long startTime;
    private long endTime;

    /**
     * Order matters: indexes 0 to 3 match dateRanges, and the last view opens the custom range
     * dialog.
     */
    private List<TextView> rangeViews = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If there is no host Intent, the method returns early, so startTime and endTime stay 0
        // and the adapter stays empty.
        context = activity.getApplicationContext();
        this.activity = activity;
        adapter = new VipRechargeDeductAdapter(context);

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // The byte array holds an int count followed by that many entries, each read in order by
        // EntityVipRechargeDeduct.readFromParcel.
        byte[] data = intent.getByteArrayExtra("extra_data");
        Parcel p = Parcel.obtain();
        p.unmarshall(data, 0, data.length);
        // unmarshall leaves the read position at the end of the data, so it must be reset before
        // the count is read.
        p.setDataPosition(0);
        int len = p.readInt();
        ArrayList<EntityVipRechargeDeduct> deducts = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            EntityVipRechargeDeduct d = new EntityVipRechargeDeduct();
            d.readFromParcel(p);
            deducts.add(d);
        }
        // The Parcel goes back to the pool only after every entry has been read from it.
        p.recycle();
        adapter.setDeducts(deducts);
        // The default range is set only after a successful unmarshal.
        startTime = DateRangeUtils.getDefaultStartTime();
        endTime = DateRangeUtils.getDefaultEndTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vip_recharge_deduct, container, false);
        initViews(rootView);
        // mCreated and mShowing are flags inherited from BaseFragment. If the page became visible
        // before its view existed, onShowPage runs here so the totals are filled in.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return rootView;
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

    @Override
    public void onDestroyView() {
        // Cleared before the views go away, so a later onShowPage does not write to stale
        // TextViews.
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
        // bindSummary writes to views that only exist after initViews, so it is skipped until the
        // view is built.
        if (mCreated) {
            bindSummary();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Only one query runs at a time: a click while task is set is deferred, and the new range is
     * fetched once the running query ends.
     */
    private void requestDeducts() {
        // A request while a query runs is only flagged. Because startTime and endTime are read
        // again at re-query time, a burst of taps yields one extra query for the last range
        // chosen.
        if (task != null) {
            reloadPending = true;
            return;
        }
        task = new DeductQueryTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
                // onTaskStarted may be called off the main thread, so starting the animation is
                // posted through handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != headerButton) {
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.refresh_rotate);
                            headerButton.startAnimation(animation);
                        }
                    }
                });
            }

            @Override
            public void onResult(TaskResult toastModel, Object... args) {
                // args[0] is read before the UI-thread hop and kept in a final local for the
                // Runnable.
                final EmployeeDeduct employeeDeduct = (EmployeeDeduct) args[0];
                task = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != headerButton) {
                            headerButton.clearAnimation();
                        }
                        // A pending reload throws this result away and queries again with the
                        // current range. The list and totals then change only once the newest
                        // range's data comes back.
                        if (reloadPending) {
                            reloadPending = false;
                            requestDeducts();
                            return;
                        }

                        // Only status 200 replaces the list. Any other status leaves the old
                        // entries in place and lets handleStatusCode react through the activity.
                        if (toastModel.statusCode == 200) {
                            adapter.setDeducts(employeeDeduct.entityVipRechargeDeduct);
                            adapter.notifyDataSetChanged();
                            bindSummary();
                            return;
                        }
                        toastModel.handleStatusCode(activity);
                    }
                });
            }
        }, startTime, endTime);
        task.start();
    }

    private void initDateRanges() {
        dateRanges = new ArrayList<>();
        // Each range is computed once, when the view is built. The third range runs from six days
        // ago to the end of today, which is seven calendar days counting today; the fourth runs
        // from the first of the month to the end of today.
        long[] range0 = new long[]{DateUtils2.getTodayStart().getTime(), DateUtils2.getTodayEnd().getTime()};
        dateRanges.add(range0);
        long[] range1 = new long[]{DateUtils2.getYesterdayStart().getTime(), DateUtils2.getYesterdayEnd().getTime()};
        dateRanges.add(range1);
        long[] range2 = new long[]{DateUtils2.getDateSixDaysAgo().getTime(), DateUtils2.getTodayEnd().getTime()};
        dateRanges.add(range2);
        long[] range3 = new long[]{DateUtils2.getFirstDayOfCurrentMonth().getTime(), DateUtils2.getTodayEnd().getTime()};
        dateRanges.add(range3);
    }

    private void initViews(View rootView) {
        {
            // The range tabs are collected in display order. That order fixes both the dateRanges
            // index for each tab and which tab is last.
            View rangesRoot = rootView.findViewById(R.id.item_ranges);
            TextView textView = rangesRoot.findViewById(R.id.tv_recent_day_recharge);
            rangeViews.add(textView);
            TextView textView2 = rangesRoot.findViewById(R.id.tv_recent_week_recharge);
            rangeViews.add(textView2);
            TextView textView3 = rangesRoot.findViewById(R.id.tv_recent_three_recharge);
            textView3.setText("近7天");
            rangeViews.add(textView3);
            TextView textView4 = rangesRoot.findViewById(R.id.tv_month_recharge);
            rangeViews.add(textView4);
            TextView textView5 = rangesRoot.findViewById(R.id.tv_date_chose_label);
            rangeViews.add(textView5);
            // Index 3 is the month tab, which lies between the first and last tabs, so it gets the
            // plain selected colour.
            highlightRange(3);
        }

        initDateRanges();

        bindRangeClicks();

        ActionBar ab = rootView.findViewById(R.id.action_bar);
        ab.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity can be null once the fragment is detached, so the host is looked up
                // at tap time and checked.
                Activity hostActivity = getActivity();
                if (hostActivity != null) {
                    hostActivity.finish();
                    hostActivity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        // addImageButton returns the button it adds; it is kept so the query callbacks can start
        // and stop its spin.
        headerButton = ab.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeducts();
            }
        });

        countView = rootView.findViewById(R.id.tv_count);
        rechargeTotalView = rootView.findViewById(R.id.tv_recharge_total);
        deductTotalView = rootView.findViewById(R.id.tv_deduct_total);
        listView = rootView.findViewById(android.R.id.list);
        TextView emptyView = rootView.findViewById(R.id.empty_view);
        // The empty view is shown instead of the list whenever the adapter has no entries.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    private void bindRangeClicks() {
        for (int i = 0; i < rangeViews.size(); i++) {
            // A final copy of the loop index so each listener keeps its own tab number. For
            // example, tab 2 loads dateRanges[2] (six days ago to today) and highlights tab 2.
            final int index = i;
            rangeViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tab except the last is a preset range. The last has no dateRanges
                    // entry and opens the dialog instead.
                    if (index < rangeViews.size() - 1) {
                        highlightRange(index);

                        startTime = ((long[]) dateRanges.get(index))[0];
                        endTime = ((long[]) dateRanges.get(index))[1];
                        requestDeducts();
                    } else {
                        // the last entry opens a custom date range picker
                        DateRangeDialog dialog = new DateRangeDialog(activity);
                        // A dialog shown for a finishing activity cannot attach a window, so it is
                        // only shown while the activity is alive.
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Edits its own copy of the range. The fragment's startTime and endTime change only when the
     * range is confirmed, so closing the dialog any other way leaves the current range untouched.
     */
    private class DateRangeDialog extends Dialog implements View.OnClickListener {
        private TextView startDateView;
        private TextView startTimeView;
        private TextView endDateView;
        private TextView endTimeView;

        private long startTime;
        private long endTime;
        public DateRangeDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_date_range_3);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            // Seeded from the fragment's current range, so the pickers open on the dates and times
            // being shown.
            startTime = VipRechargeDeductFragment.this.startTime;
            endTime = VipRechargeDeductFragment.this.endTime;

            startDateView = findViewById(R.id.tv_start_date);
            startTimeView = findViewById(R.id.tv_start_time);
            endDateView = findViewById(R.id.tv_end_date);
            endTimeView = findViewById(R.id.tv_end_time);

            // The four labels show the date as yyyy-MM-dd and the time as 24-hour HH:mm, formatted
            // from the same millis.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
            startDateView.setText(dateFormatter.format(VipRechargeDeductFragment.this.startTime));
            startTimeView.setText(timeFormatter.format(VipRechargeDeductFragment.this.startTime));
            endDateView.setText(dateFormatter.format(VipRechargeDeductFragment.this.endTime));
            endTimeView.setText(timeFormatter.format(VipRechargeDeductFragment.this.endTime));

            View opConfirm = findViewById(R.id.op_confirm);
            opConfirm.setOnClickListener(this);
            startDateView.setOnClickListener(this);
            startTimeView.setOnClickListener(this);
            endDateView.setOnClickListener(this);
            endTimeView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.op_confirm:
                    // An equal start and end passes this check; only an end before the start is
                    // rejected.
                    if (startTime > endTime) {
                        Toast toast = Toast.makeText(VipRechargeDeductFragment.this.context, "截止日期必须大于开始日期", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    } else if ((endTime - startTime) > 15552000000L) {
                        // 180 days
                        Utils.showMessage(VipRechargeDeductFragment.this.context, "选择的查询时间段不可超过180天，请重新选择");
                        return;
                    }

                    // The range is confirmed, so the last tab is highlighted and the range is
                    // copied to the fragment before the query reads it.
                    highlightRange(rangeViews.size() - 1);
                    VipRechargeDeductFragment.this.startTime = startTime;
                    VipRechargeDeductFragment.this.endTime = endTime;
                    requestDeducts();

                    dismiss();
                    break;
                case R.id.tv_start_date: {
                    Calendar c1 = Calendar.getInstance();
                    c1.setTimeInMillis(startTime);
                    DatePickerDialog datePicker = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    Calendar cn = Calendar.getInstance();
                                    cn.setTimeInMillis(startTime);
                                    cn.set(Calendar.YEAR, year);
                                    cn.set(Calendar.MONTH, monthOfYear);
                                    cn.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    startTime = cn.getTimeInMillis();

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    startDateView.setText(sdf.format(startTime));
                                }
                            },
                            c1.get(Calendar.YEAR),
                            c1.get(Calendar.MONTH),
                            c1.get(Calendar.DAY_OF_MONTH)
                    );
                    datePicker.setAccentColor(VipRechargeDeductFragment.this.context.getResources().getColor(R.color.picker_accent));
                    datePicker.show(VipRechargeDeductFragment.this.requireActivity().getSupportFragmentManager(), "DatePicker");
                    break;
                }
                case R.id.tv_start_time: {
                    Calendar c1 = Calendar.getInstance();
                    c1.setTimeInMillis(startTime);
                    // The last argument turns on 24-hour mode. Only hour and minute are replaced,
                    // so the date and any seconds already in startTime are kept.
                    TimePickerDialog timePicker = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                    Calendar cn = Calendar.getInstance();
                                    cn.setTimeInMillis(startTime);
                                    cn.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    cn.set(Calendar.MINUTE, minute);
                                    startTime = cn.getTimeInMillis();

                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
                                    startTimeView.setText(sdf.format(startTime));
                                }
                            },
                            c1.get(Calendar.HOUR_OF_DAY),
                            c1.get(Calendar.MINUTE),
                            true
                    );
                    timePicker.setAccentColor(VipRechargeDeductFragment.this.context.getResources().getColor(R.color.picker_accent));
                    timePicker.show(VipRechargeDeductFragment.this.requireActivity().getSupportFragmentManager(), "TimePicker");
                    break;
                }
                case R.id.tv_end_date: {
                    Calendar c1 = Calendar.getInstance();
                    c1.setTimeInMillis(endTime);
                    DatePickerDialog datePicker = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    Calendar cn = Calendar.getInstance();
                                    cn.setTimeInMillis(endTime);
                                    cn.set(Calendar.YEAR, year);
                                    cn.set(Calendar.MONTH, monthOfYear);
                                    cn.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    endTime = cn.getTimeInMillis();

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    endDateView.setText(sdf.format(endTime));
                                }
                            },
                            c1.get(Calendar.YEAR),
                            c1.get(Calendar.MONTH),
                            c1.get(Calendar.DAY_OF_MONTH)
                    );
                    datePicker.setAccentColor(VipRechargeDeductFragment.this.context.getResources().getColor(R.color.picker_accent));
                    datePicker.show(VipRechargeDeductFragment.this.requireActivity().getSupportFragmentManager(), "DatePicker");
                    break;
                }
                case R.id.tv_end_time: {
                    Calendar c1 = Calendar.getInstance();
                    c1.setTimeInMillis(endTime);
                    TimePickerDialog timePicker = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                    Calendar cn = Calendar.getInstance();
                                    cn.setTimeInMillis(endTime);
                                    cn.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    cn.set(Calendar.MINUTE, minute);
                                    endTime = cn.getTimeInMillis();

                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
                                    endTimeView.setText(sdf.format(endTime));
                                }
                            },
                            c1.get(Calendar.HOUR_OF_DAY),
                            c1.get(Calendar.MINUTE),
                            true
                    );
                    timePicker.setAccentColor(VipRechargeDeductFragment.this.context.getResources().getColor(R.color.picker_accent));
                    timePicker.show(VipRechargeDeductFragment.this.requireActivity().getSupportFragmentManager(), "TimePicker");
                    break;
                }
            }
        }
    }

    /**
     * Every tab is reset first, so exactly one tab is highlighted afterwards. Index 0 gets the
     * left-end drawable and the middle tabs get a plain background colour. Any other index,
     * including the last tab, gets the right-end drawable.
     */
    public void highlightRange(int index) {
        for (int i = 0; i < rangeViews.size(); i++) {
            rangeViews.get(i).setBackgroundResource(android.R.color.transparent);
            rangeViews.get(i).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_normal));
        }
        if (index > 0 && index < rangeViews.size() - 1) {
            rangeViews.get(index).setBackgroundResource(R.color.range_tab_bg_normal);
            rangeViews.get(index).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
        } else if (index == 0) {
            rangeViews.get(index).setBackgroundResource(R.drawable.view_blue_left);
            rangeViews.get(index).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
        } else {
            rangeViews.get(index).setBackgroundResource(R.drawable.view_blue_right);
            rangeViews.get(index).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
        }
    }

    /**
     * Recomputes the count and both totals from the adapter's entries. For example, entries
     * recharging 100 and 50 show a count of 2 and a recharge total of 150. An empty list shows 0
     * for all three.
     */
    private void bindSummary() {
        ArrayList list = adapter.getDeducts();
        double recharge = 0d;
        double deduct = 0d;
        for (Object o : list) {
            EntityVipRechargeDeduct s = (EntityVipRechargeDeduct)o;
            recharge += s.recharge;
            deduct += s.deduct;
        }
        countView.setText(String.valueOf(list.size()));
        rechargeTotalView.setText(Utils.formatNumber(recharge));
        deductTotalView.setText(Utils.formatNumber(deduct));
    }
}
