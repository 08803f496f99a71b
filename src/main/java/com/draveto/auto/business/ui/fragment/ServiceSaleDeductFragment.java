/*
 * Shows service-sale deductions grouped by service item for a chosen time range, with a count and
 * total for all of them. onAttach reads the first records from the host intent's byte extra and
 * sets the default range. onCreateView builds the views, the date tabs and the adapter link. A tab
 * tap, the refresh button or the range dialog sets startTime and endTime and calls loadDeductions.
 * A successful query replaces deductList, and refreshStatistics regroups it into the list and the
 * summary row. The task and reloadPending fields let only one query run at a time. Tapping a row
 * or the summary marshals that group into a parcel and opens ServiceSaleDeductFragment2 in
 * SmartFragmentActivity.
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

import app.fragment.BaseFragment;
import app.callback.ConfirmCallback;
import app.network.task.DeductQueryTask;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EmployeeDeduct;
import com.draveto.auto.business.data.model.ServiceSaleDeduct;
import com.draveto.auto.business.data.model.ServiceSaleDeductCollect;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateRangeUtils;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.HttpURLConnection;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ServiceSaleDeductFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set in onAttach to the application context, which outlives the activity; it is used for the
     * adapter, toasts, animations and resources.
     */
    private Context context;
    /**
     * The host activity from onAttach; query results are posted to its UI thread and detail
     * screens are started from it.
     */
    private Activity activity;

    /**
     * Its tag holds the "all" group built by refreshStatistics, which its click handler sends to
     * the detail screen.
     */
    private LinearLayout collectLayout;
    private TextView countText;
    private TextView totalText;
    private ListView listView;
    private ImageButton actionButton;

    /**
     * Created in onAttach, so it exists before initViews hands it to the ListView.
     */
    private ServiceSaleDeductCollectAdapter adapter;

    /**
     * Epoch milliseconds. onAttach sets the pair from DateRangeUtils defaults, and a preset tab or
     * the confirmed dialog replaces it.
     */
    private long startTime;
    private long endTime;
    /**
     * Each entry is a long[2] of {start, end}. Entry i belongs to tab i for the first four tabs,
     * and the custom tab has no entry.
     */
    private List rangeList;

    /**
     * Raw ServiceSaleDeduct records. The intent fills it first, and each successful query replaces
     * its contents.
     */
    private ArrayList deductList = new ArrayList();
    /**
     * Non-null only while a query runs. The result callback clears it before any UI work.
     */
    private DeductQueryTask task;
    /**
     * Set when a query is asked for while one is running; the current range is queried once that
     * one ends.
     */
    private boolean reloadPending;

    // Highest deduct total first, then by service item name
    private final Comparator collectComparator = new Comparator() {

        // Compares names by the default locale's collation rules, not by raw char codes.
        private final Collator collator = Collator.getInstance();

        // Example: totals 80 and 50 give -1 for (80, 50), so 80 sorts first. Equal totals fall
        // back to the names, and a non-null name sorts before a null one.
        public int compareCollects(ServiceSaleDeductCollect a, ServiceSaleDeductCollect b) {
            if (a.deduct_total < b.deduct_total) {
                return 1;
            } else if (a.deduct_total > b.deduct_total) {
                return -1;
            }
            if (a.service_item_name != null && b.service_item_name != null) {
                return collator.compare(a.service_item_name, b.service_item_name);
            }
            if (a.service_item_name != null) {
                return -1;
            } else {
                return 1;
            }
        }

        // Casts without checking, so the sorted list must hold only ServiceSaleDeductCollect
        // objects.
        @Override
        public int compare(Object o1, Object o2) {
            return compareCollects((ServiceSaleDeductCollect) o1, (ServiceSaleDeductCollect) o2);
        }
    };

    /**
     * Only one query runs at a time: a call while task is non-null is deferred, so tab taps during
     * a load query the new range once it ends. The range is read when the task is built, so
     * changing startTime or endTime afterwards has no effect on a running query.
     */
    private void loadDeductions() {
        // Example: tapping yesterday while today's query runs only sets the flag, and yesterday is
        // queried when today's query ends.
        if (task != null) {
            reloadPending = true;
            return;
        }
        // startTime and endTime are passed by value here. The callback runs off the UI thread, so
        // everything that touches views is posted to the activity.
        task = new DeductQueryTask(context, new ConfirmCallback() {
            @Override
            public void onResult(TaskResult result, Object... values) {

                // values[0] is cast before the status is checked; the body reads it only when the
                // status is HTTP 200.
                final EmployeeDeduct employeeDeduct = (EmployeeDeduct) values[0];
                // Cleared on the callback's thread, so the reload below, or a later tap, sees no
                // running task and can start a new one.
                task = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null until initViews has run. Stopping the spin marks the end of this
                        // query.
                        if (actionButton != null) {
                            actionButton.clearAnimation();
                        }
                        // A deferred request wins: this result is dropped, and a new query starts
                        // for whatever range is current now.
                        if (reloadPending) {
                            reloadPending = false;
                            loadDeductions();
                            return;
                        }
                        // Only HTTP 200 replaces the list. Any other status goes to
                        // handleStatusCode, and the previous groups stay on screen.
                        if (result.statusCode == HttpURLConnection.HTTP_OK) {
                            deductList.clear();
                            deductList.addAll(employeeDeduct.serviceSaleDeduct);
                            refreshStatistics();
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });
            }

            @Override
            public void onTaskStarted() {
                // Posted through the fragment's handler so the spin animation starts on the
                // handler's thread rather than the task's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (actionButton != null) {
                            actionButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.refresh_rotate));
                        }
                    }
                });
            }
        }, startTime, endTime);
        // Runs after task is assigned, so a call that comes in while this query is running is
        // deferred.
        task.start();
    }

    // Start/end pairs for today, yesterday, the last 7 days and the current month
    private void initDateRanges() {
        // Built once per initViews, so the preset boundaries stay fixed to when the view was
        // created even if the day changes later.
        rangeList = new ArrayList();
        rangeList.add(new long[]{DateUtils2.getTodayStart().getTime(), DateUtils2.getTodayEnd().getTime()});
        rangeList.add(new long[]{DateUtils2.getYesterdayStart().getTime(), DateUtils2.getYesterdayEnd().getTime()});
        // From the getDateSixDaysAgo value up to the end of today.
        rangeList.add(new long[]{DateUtils2.getDateSixDaysAgo().getTime(), DateUtils2.getTodayEnd().getTime()});
        rangeList.add(new long[]{DateUtils2.getFirstDayOfCurrentMonth().getTime(), DateUtils2.getTodayEnd().getTime()});
    }

    /**
     * Every tab is reset to transparent with normal text, then the chosen one is styled. selection
     * must lie in 0..size-1, or the list lookup throws.
     */
    public void highlightDateTab(int selection) {
        for (int i = 0; i < dateViews.size(); i++) {
            ((TextView) dateViews.get(i)).setBackgroundResource(android.R.color.transparent);
            ((TextView) dateViews.get(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_normal));
        }
        // Inner tabs use a plain colour, index 0 uses the left-hand drawable, and any other index,
        // including the last tab, uses the right-hand drawable.
        if (selection > 0 && selection < dateViews.size() - 1) {
            ((TextView) dateViews.get(selection)).setBackgroundResource(R.color.range_tab_bg_normal);
            ((TextView) dateViews.get(selection)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
        } else if (selection == 0) {
            ((TextView) dateViews.get(selection)).setBackgroundResource(R.drawable.view_blue_left);
            ((TextView) dateViews.get(selection)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
        } else {
            ((TextView) dateViews.get(selection)).setBackgroundResource(R.drawable.view_blue_right);
            ((TextView) dateViews.get(selection)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
        }
    }

    /**
     * The order matters: highlightDateTab and bindTabClicks use positions in this list, and the
     * last position is treated as the custom-range tab.
     */
    private List dateViews = new ArrayList();

    // Tabs in order: today, yesterday, last 7 days, this month, custom range
    private void bindDateTabs(View datetabs) {
        dateViews.add((TextView) datetabs.findViewById(R.id.select_today));
        dateViews.add((TextView) datetabs.findViewById(R.id.select_yesterday));

        // The label is replaced here in code, so the layout's text for this view is not what is
        // shown.
        TextView sevenDays = (TextView) datetabs.findViewById(R.id.select_this_week);
        sevenDays.setText("近7天");
        dateViews.add(sevenDays);
        dateViews.add((TextView) datetabs.findViewById(R.id.select_this_mouth));

        dateViews.add((TextView) datetabs.findViewById(R.id.select_custom));

        // Index 3, the month tab, starts highlighted; no query is made here.
        highlightDateTab(3);
    }

    /**
     * bindDateTabs must fill dateViews before bindTabClicks loops over it, and initDateRanges must
     * run before any tab click reads rangeList.
     */
    private void initViews(View view) {
        bindDateTabs(view.findViewById(R.id.select_date_area_view));

        initDateRanges();
        bindTabClicks();

        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);

        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is read fresh and checked, since the fragment may already be
                // detached when the click arrives.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter,
                                                       R.anim.nav_close_exit);
                }
            }
        });
        // Refresh queries the current range again. A tap during a running query is deferred by
        // loadDeductions.
        actionButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDeductions();
            }
        });

        collectLayout = (LinearLayout) view.findViewById(R.id.all_collect);
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is null until refreshStatistics first runs, so a tap before that does
                // nothing.
                Object data = v.getTag();
                if (data == null || !(data instanceof ServiceSaleDeductCollect)) {
                    return;
                }
                ServiceSaleDeductCollect object = (ServiceSaleDeductCollect) data;

                // The group's writeToParcel output is rewound and marshalled to bytes. The detail
                // screen receives it as extra_data.
                Parcel parcel = Parcel.obtain();
                object.writeToParcel(parcel);
                parcel.setDataPosition(0);

                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", ServiceSaleDeductFragment2.class.getName());
                intent.putExtra("extra_data", parcel.marshall());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter,
                                                   R.anim.nav_open_exit);
            }
        });
        countText = (TextView) view.findViewById(R.id.count_total);
        totalText = (TextView) view.findViewById(R.id.deduct_total);

        // The empty view is shown whenever the adapter reports no items.
        listView = (ListView) view.findViewById(android.R.id.list);
        TextView emptyView = (TextView) view.findViewById(R.id.list_empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    // The last tab opens the custom range dialog, the others pick a preset range
    private void bindTabClicks() {
        for (int i = 0; i < dateViews.size(); i++) {
            // Each listener keeps its own copy of the index, so every tab maps to its own range.
            final int index = i;
            TextView textView = (TextView) dateViews.get(index);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preset tabs are highlighted at once. The custom tab is highlighted only
                    // when the dialog is confirmed, so cancelling keeps the old highlight.
                    if (index < dateViews.size() - 1) {
                        highlightDateTab(index);
                        startTime = ((long[]) rangeList.get(index))[0];
                        endTime = ((long[]) rangeList.get(index))[1];

                        loadDeductions();
                    } else {
                        DateRangeDialog dialog = new DateRangeDialog(activity);
                        // A dialog is not shown while the activity is finishing.
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Groups the records by service_item_name through the map. New groups are added to the list in
     * the order first seen and sorted afterwards. Example: records A:10, B:5, A:7 give A with
     * count 2 and total 17, and B with count 1 and total 5. The "all" group gets count 3 and total
     * 22, and the sort puts A first. A HashMap accepts null keys, so records with a null name form
     * a single group.
     */
    private void refreshStatistics() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        ServiceSaleDeductCollect all = new ServiceSaleDeductCollect();
        all.service_item_name = "全部";
        all.deductList.addAll(deductList);

        ArrayList collects = new ArrayList();
        HashMap map = new HashMap();
        for (int i = 0; i < deductList.size(); i++) {
            ServiceSaleDeduct deduct = (ServiceSaleDeduct) deductList.get(i);
            ServiceSaleDeductCollect collect = (ServiceSaleDeductCollect) map.get(deduct.service_item_name);
            if (collect == null) {
                collect = new ServiceSaleDeductCollect();
                collect.service_item_name = deduct.service_item_name;
                map.put(collect.service_item_name, collect);

                collects.add(collect);
            }
            collect.deductList.add(deduct);
            collect.count++;
            collect.deduct_total += deduct.deduct;

            all.count++;
            all.deduct_total += deduct.deduct;
        }

        // The tag is replaced on every refresh, so the summary click always sends the latest "all"
        // group.
        collectLayout.setTag(all);
        countText.setText(Utils.formatNumber(all.count));
        totalText.setText(Utils.formatNumber(all.deduct_total));

        // Sorted before being handed to the adapter; notifyDataSetChanged then redraws the list.
        Collections.sort(collects, collectComparator);
        adapter.setItems(collects);
        adapter.notifyDataSetChanged();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    final Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.adapter = new ServiceSaleDeductCollectAdapter(context);

        // Without an intent the method returns early, so deductList stays empty and startTime and
        // endTime keep their default 0.
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // Expected layout: an int count, then that many records in the form each readFromParcel
        // consumes. The sender must write the same layout.
        byte[] dataArray = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(dataArray, 0, dataArray.length);
        // The position must go back to 0 after unmarshall, or readInt would start at the end of
        // the data.
        parcel.setDataPosition(0);
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            ServiceSaleDeduct deduct = new ServiceSaleDeduct();
            deduct.readFromParcel(parcel);
            deductList.add(deduct);
        }
        // Returned to the pool once every record has been read out of it.
        parcel.recycle();

        startTime = DateRangeUtils.getDefaultStart();
        endTime = DateRangeUtils.getDefaultEnd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mCreated and mShowing come from BaseFragment. If the page was shown before its view
        // existed, onShowPage runs here now that the views can be filled.
        View view = inflater.inflate(R.layout.fragment_service_sale_deduct, container, false);
        initViews(view);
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
        // Cleared first so a later onShowPage does not write into views that are being torn down.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A null from the adapter makes the tap do nothing.
        ServiceSaleDeductCollect collect = adapter.getCollectAt(position);
        if (collect == null) {
            return;
        }

        Parcel parcel = Parcel.obtain();
        collect.writeToParcel(parcel);
        parcel.setDataPosition(0);

        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", ServiceSaleDeductFragment2.class.getName());
        intent.putExtra("extra_data", parcel.marshall());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter,
                                           R.anim.nav_open_exit);
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Rebuilds the groups from the records already held; no network query is made.
        if (mCreated) {
            refreshStatistics();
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

    /**
     * Edits private copies of the range. The fragment's fields change only when the confirm button
     * passes validation.
     */
    private class DateRangeDialog extends Dialog implements View.OnClickListener {

        /**
         * These names shadow the fragment's fields, so the fragment's values are reached through
         * ServiceSaleDeductFragment.this.
         */
        private long startTime, endTime;

        private TextView startDateText;
        private TextView startTimeText;
        private TextView endDateText;
        private TextView endTimeText;

        public DateRangeDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_date_range_3);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            // Seeded from the fragment's current range, so the dialog opens on the range now in
            // use.
            startTime = ServiceSaleDeductFragment.this.startTime;
            endTime = ServiceSaleDeductFragment.this.endTime;

            startDateText = (TextView) findViewById(R.id.start_date);
            startTimeText = (TextView) findViewById(R.id.start_time);

            endDateText = (TextView) findViewById(R.id.end_date);
            endTimeText = (TextView) findViewById(R.id.end_time);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            startDateText.setText(dateFormat.format(ServiceSaleDeductFragment.this.startTime));
            startTimeText.setText(timeFormat.format(ServiceSaleDeductFragment.this.startTime));

            endDateText.setText(dateFormat.format(ServiceSaleDeductFragment.this.endTime));
            endTimeText.setText(timeFormat.format(ServiceSaleDeductFragment.this.endTime));

            findViewById(R.id.btn_right).setOnClickListener(this);
            startDateText.setOnClickListener(this);
            startTimeText.setOnClickListener(this);

            endDateText.setOnClickListener(this);
            endTimeText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.start_date: {
                    // The picker opens on the dialog's current start date.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startTime);

                    DatePickerDialog picker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                            // Rebuilt from startTime at the moment of the callback, so a time
                            // picked earlier, with its seconds and milliseconds, is kept and only
                            // the date fields change.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(startTime);

                            calendar.set(Calendar.YEAR, year);
                            // Calendar months run from 0 to 11, the same as the value the picker
                            // passes in, so no conversion is needed.
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, day);
                            startTime = calendar.getTimeInMillis();

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            startDateText.setText(dateFormat.format(startTime));
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    picker.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                    picker.show(requireActivity().getSupportFragmentManager(), "DatePicker");
                }
                break;
                case R.id.start_time: {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startTime);

                    TimePickerDialog picker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(startTime);

                            // The seconds argument from the picker is not used; seconds and
                            // milliseconds come from the earlier value.
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            startTime = calendar.getTimeInMillis();

                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                            startTimeText.setText(timeFormat.format(startTime));
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                    picker.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                    picker.show(requireActivity().getSupportFragmentManager(), "TimePicker");
                }
                break;
                case R.id.end_date: {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(endTime);

                    DatePickerDialog picker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(endTime);

                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, day);
                            // Only the end's date fields change; its time of day stays as it was.
                            endTime = calendar.getTimeInMillis();

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            endDateText.setText(dateFormat.format(endTime));
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    picker.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                    picker.show(requireActivity().getSupportFragmentManager(), "DatePicker");
                }
                break;
                case R.id.end_time: {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(endTime);

                    TimePickerDialog picker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(endTime);

                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            // endTime changes only inside this dialog; the fragment sees it after
                            // confirmation.
                            endTime = calendar.getTimeInMillis();

                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                            endTimeText.setText(timeFormat.format(endTime));
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                    picker.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                    picker.show(requireActivity().getSupportFragmentManager(), "TimePicker");
                }
                break;
                case R.id.btn_right: {
                    // A start equal to the end passes; only a start later than the end is
                    // rejected, and the dialog stays open.
                    if (startTime > endTime) {
                        Toast toast = Toast.makeText(context,
                                                     "截止日期必须大于开始日期",
                                                     Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // 180 × 86,400,000 ms = 15,552,000,000 ms. A span of exactly that passes, and
                    // one more millisecond fails.
                    if (endTime - startTime > 15552000000L) {//180天
                        Utils.showMessage(context, "选择的查询时间段不可超过180天，请重新选择");
                        return;
                    }

                    // The custom tab is highlighted only after both checks pass.
                    highlightDateTab(dateViews.size() - 1);
                    ServiceSaleDeductFragment.this.startTime = startTime;
                    ServiceSaleDeductFragment.this.endTime = endTime;

                    // The range is written to the fragment before the query is asked for, so a
                    // deferred query still uses the new range.
                    loadDeductions();

                    dismiss();
                }
                break;
            }
        }
    }
}
