/*
 * Shows sales commission for a chosen time range as one overall total row plus one list row per
 * product name and model, sorted by commission. The first records come from a marshalled Parcel in
 * the host activity's intent. Later records come from DeductQueryTask queries, started whenever a
 * period tab, the refresh button or the custom range dialog sets startTime and endTime.
 * loadDeducts fetches and refreshSummary groups and binds. Tapping the total row or a list row
 * marshals that group into a Parcel and opens EntitySaleDeductFragment inside
 * SmartFragmentActivity. The tabs, the dialog and the query callback all read and write the shared
 * startTime and endTime, and the callback drops results for a range that is no longer current.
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
import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.network.task.DeductQueryTask;
import com.draveto.auto.business.data.model.EmployeeDeduct;
import com.draveto.auto.business.data.model.EntitySaleDeduct;
import com.draveto.auto.business.data.model.EntitySaleDeductCollect;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateRangeUtils;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品数量，及奖金提成统计
 */
public class SaleDeductFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Application context, used for the adapter, animations and toasts; the host activity is kept
     * separately for navigation, dialogs and posting to the UI thread.
     */
    private Context context;
    private Activity activity;

    /**
     * Total row; refreshSummary stores the latest overall collect in its tag so a tap can open it.
     */
    private LinearLayout summaryLayout;
    private TextView countText, totalText;
    private ListView listView;

    private ImageButton refreshButton;
    private SaleDeductAdapter2 adapter;
    /**
     * Non-null while a query runs whose result has not yet been accepted; taskStartTime and
     * taskEndTime record that query's range so loadDeducts can drop a duplicate request.
     */
    private DeductQueryTask task;
    private long taskStartTime;
    private long taskEndTime;
    /**
     * Currently selected range in epoch milliseconds; the dialog copies it as its initial value
     * and the query callback compares against it to detect stale results.
     */
    private long startTime;
    private long endTime;
    /**
     * Start/end pairs for the first four tabs, aligned by index with periodViews; the last, custom
     * tab has no entry.
     */
    private List<long[]> periodRanges;

    /**
     * Raw records behind the summary; each successful query replaces the whole list.
     */
    private ArrayList<EntitySaleDeduct> deducts = new ArrayList<EntitySaleDeduct>();
    /**
     * Orders groups by deduct_total, highest first, then by entity_name using the default-locale
     * Collator. For example, totals 15 and 3 put the 15 group first, and two groups both at 10
     * fall back to name order.
     */
    private final Comparator collectComparator = new Comparator() {
        Collator collator = Collator.getInstance();

        private int compareCollects(EntitySaleDeductCollect c1, EntitySaleDeductCollect c2) {
            if (c1.deduct_total < c2.deduct_total) {
                return 1;
            } else if (c1.deduct_total > c2.deduct_total) {
                return -1;
            } else {
                // When either name is null, the named side comes first: a named c1 gives -1 and a
                // named c2 gives 1.
                if (c1.entity_name == null || c2.entity_name == null) {
                    return c1.entity_name != null ? -1 : 1;
                } else {
                    return collator.compare(c1.entity_name, c2.entity_name);
                }
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareCollects((EntitySaleDeductCollect) o1, (EntitySaleDeductCollect) o2);
        }
    };

    /**
     * Posts the refresh animation; onDestroy removes anything still queued on it.
     */
    final Handler handler = new Handler();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity.getApplicationContext();
        this.activity = activity;
        adapter = new SaleDeductAdapter2(context);

        // With no intent the method returns early, so no initial records are read and startTime
        // and endTime are not set here.
        Intent startupIntent = activity.getIntent();
        if (startupIntent == null) {
            return;
        }

        // Expected payload layout is an int count followed by that many EntitySaleDeduct records,
        // read back in the same order they were written.
        byte[] byteArray = startupIntent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        // Rewind so that reading starts at the first byte of the copied data.
        parcel.setDataPosition(0);
        int length = parcel.readInt();
        for (int i = 0; i < length; i++) {
            EntitySaleDeduct saleDeduct = new EntitySaleDeduct();
            saleDeduct.readFromParcel(parcel);
            deducts.add(saleDeduct);
        }
        parcel.recycle();
        // The initial range comes from DateRangeUtils rather than from periodRanges.
        startTime = DateRangeUtils.getStartTime();
        endTime = DateRangeUtils.getEndTime();
    }

    @Override
    public void onDestroy() {
        // Clears pending animation posts so none runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sale_deduct, container, false);
        initViews(root);

        // Set only after initViews, because refreshSummary, reached through onShowPage, writes
        // into the views bound there; if the page is already showing, the summary is built now
        // from the intent records.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return root;
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        // A show that arrives before the views exist is skipped here and handled by the check in
        // onCreateView.
        if (mCreated) {
            refreshSummary();
        }
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    /**
     * Five tab TextViews in order: today, yesterday, last 7 days, this month, custom.
     */
    private List periodViews = new ArrayList<>();

    private void initViews(View root) {
        // Order matters: periodViews is filled before bindPeriodClicks loops over it, and
        // periodRanges is built before any tab click reads it.
        initPeriodViews(root.findViewById(R.id.ll_period));
        initPeriodRanges();
        bindPeriodClicks();
        ActionBar actionBar = root.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        // Reruns the query for the current range; loadDeducts ignores the tap if a query for that
        // same range is still running.
        refreshButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadDeducts();
            }
        });

        summaryLayout = root.findViewById(R.id.list_item_container);
        summaryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is set only by refreshSummary, so a tap before the first summary does
                // nothing.
                Object tag = v.getTag();
                if (tag == null || !(tag instanceof EntitySaleDeductCollect)) {
                    return;
                }

                EntitySaleDeductCollect collect = (EntitySaleDeductCollect) tag;
                // Same hand-off as onItemClick: the collect is written to a Parcel and rewound,
                // and its marshalled bytes go as extra_data together with the fragment class that
                // SmartFragmentActivity should host.
                Parcel parcel = Parcel.obtain();
                collect.writeToParcel(parcel);
                parcel.setDataPosition(0);
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", EntitySaleDeductFragment.class.getName());
                intent.putExtra("extra_data", parcel.marshall());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
        });
        countText = root.findViewById(R.id.tv_count);
        totalText = root.findViewById(R.id.tv_deduct_bonus);

        listView = root.findViewById(android.R.id.list);
        TextView noItem = root.findViewById(R.id.tv_no_item);
        listView.setEmptyView(noItem);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }


    private void bindPeriodClicks() {
        for (int i = 0; i < periodViews.size(); i++) {
            final int position = i;
            ((TextView) periodViews.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A preset tab highlights itself, copies its range and queries. The last tab
                    // has no periodRanges entry and opens the dialog instead, which commits its
                    // own range and highlight on confirm.
                    if (position < periodViews.size() - 1) {
                        selectPeriod(position);

                        startTime = periodRanges.get(position)[0];
                        endTime = periodRanges.get(position)[1];
                        loadDeducts();
                    } else {
                        DateRangeDialog dialog = new DateRangeDialog(activity);
                        // The dialog is not shown while the host activity is finishing.
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                    }
                }
            });
        }
    }

    private void initPeriodViews(View root) {
        periodViews.add(root.findViewById(R.id.tv_period_today));
        periodViews.add(root.findViewById(R.id.tv_period_yestoday));
        TextView nearlySevenDays = (TextView) root.findViewById(R.id.tv_period_near_7_days);
        nearlySevenDays.setText("近7天");
        periodViews.add(nearlySevenDays);
        periodViews.add(root.findViewById(R.id.tv_period_this_month));
        periodViews.add(root.findViewById(R.id.tv_period_customization));
        // Index 3 is this month, which is highlighted by default.
        selectPeriod(3); //本月,默认本月
    }

    /**
     * The ranges are computed once, when the views are built, and every later tab click reuses
     * them.
     */
    private void initPeriodRanges() {
        periodRanges = new ArrayList<>();
        //今天
        periodRanges.add(new long[]{DateUtils2.getTodayStart().getTime(), DateUtils2.getTodayEnd().getTime()});
        //昨天
        periodRanges.add(new long[]{DateUtils2.getYesterdayStart().getTime(), DateUtils2.getYesterdayEnd().getTime()});
        //近7天
        periodRanges.add(new long[]{DateUtils2.getDateSixDaysAgo().getTime(), DateUtils2.getTodayEnd().getTime()});
        //本月
        periodRanges.add(new long[]{DateUtils2.getFirstDayOfCurrentMonth().getTime(), DateUtils2.getTodayEnd().getTime()});
    }

    /**
     * Resets every tab to a transparent background and normal text, then marks the chosen one:
     * index 0 uses view_blue_left, the middle indexes use the plain selected colour, and any other
     * index uses view_blue_right.
     */
    public void selectPeriod(int index) {
        for (int i = 0; i < periodViews.size(); i++) {
            ((TextView) periodViews.get(i)).setBackgroundResource(android.R.color.transparent);
            ((TextView) periodViews.get(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_normal));
        }
        // With five tabs, indexes 1 to 3 take this branch, while 0 and 4 use the edge drawables.
        if (index > 0 && index < periodViews.size() - 1) {
            ((TextView) periodViews.get(index)).setBackgroundResource(R.color.range_tab_bg_normal);
            ((TextView) periodViews.get(index)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
        } else if (index == 0) {
            ((TextView) periodViews.get(index)).setBackgroundResource(R.drawable.view_blue_left);
            ((TextView) periodViews.get(index)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
        } else {
            ((TextView) periodViews.get(index)).setBackgroundResource(R.drawable.view_blue_right);
            ((TextView) periodViews.get(index)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
        }
    }

    /**
     * A refresh for the same range while one is still running is dropped rather than queued; a
     * new range starts its own query and results for an older range are ignored.
     */
    private void loadDeducts() {
        // The check compares against the range recorded for the running task; task is cleared only
        // when an accepted result arrives.
        if (task != null && taskStartTime == startTime && taskEndTime == endTime) {
            return;
        }
        // The range is captured in finals so the callback can tell whether the selection has moved
        // since this query began.
        final long queryStart = startTime;
        final long queryEnd = endTime;
        taskStartTime = queryStart;
        taskEndTime = queryEnd;

        task = new DeductQueryTask(context, new ConfirmCallback() {
            @Override
            public void onResult(final TaskResult taskResult, Object... objects) {
                // If startTime or endTime changed after launch, this result is dropped and the
                // newer query's result is awaited instead.
                if (queryStart != startTime || queryEnd != endTime) {
                    return;
                }
                // objects[0] is read as an EmployeeDeduct before the status code is checked.
                final EmployeeDeduct empDeduct = (EmployeeDeduct) objects[0];
                task = null;

                // Views are touched only inside this Runnable, which the host activity runs on the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshButton != null) {
                            refreshButton.clearAnimation();
                        }
                        // On 200 the records are replaced, not merged, and the summary is rebuilt;
                        // any other code goes to TaskResult and the shown data stays as it was.
                        if (taskResult.statusCode == 200) {
                            deducts.clear();
                            deducts.addAll(empDeduct.entitySaleDeduct);
                            refreshSummary();
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }

            @Override
            public void onTaskStarted() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshButton != null) {
                            refreshButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.refresh_rotate));
                        }
                    }
                });
            }
        }, startTime, endTime);
        // Starts the query; onTaskStarted and onResult report back through the callback above.
        task.start();
    }

    /**
     * A single pass builds both the per-product groups and the overall "全部" collect. Example:
     * records A/X deduct 10, A/X deduct 5 and A/Y deduct 3 give A/X (count 2, total 15) and A/Y
     * (count 1, total 3), and the overall row shows count 3 and total 18.
     */
    private void refreshSummary() {
        EntitySaleDeductCollect summaryCollect = new EntitySaleDeductCollect();
        summaryCollect.entity_name = "全部";
        summaryCollect.deductList.addAll(deducts);

        ArrayList items = new ArrayList();
        Map<String, EntitySaleDeductCollect> map = new HashMap<String, EntitySaleDeductCollect>();
        for (EntitySaleDeduct saleDeduct : deducts) {
            // The key joins name and model; for name A and model X it is "n:A_mX". String.format
            // renders null as "null", so records with a null name and the same model share one
            // group.
            String key = String.format("n:%s_m%s", saleDeduct.entity_name, saleDeduct.entity_model);
            EntitySaleDeductCollect collect = map.get(key);
            if (collect == null) {
                collect = new EntitySaleDeductCollect();
                collect.entity_name = saleDeduct.entity_name;
                collect.entity_model = saleDeduct.entity_model;

                // Recomputing the key from the copied fields gives the same string as the lookup
                // key.
                key = String.format("n:%s_m%s", collect.entity_name, collect.entity_model);
                map.put(key, collect);
                // items keeps groups in first-seen order until the sort below; the map is used
                // only for lookup.
                items.add(collect);
            }
            collect.deductList.add(saleDeduct);
            collect.count++;
            collect.deduct_total += saleDeduct.deduct;

            summaryCollect.count++;
            summaryCollect.deduct_total += saleDeduct.deduct;
        }

        summaryLayout.setTag(summaryCollect);
        countText.setText(Utils.formatNumber(summaryCollect.count));
        totalText.setText(Utils.formatNumber(summaryCollect.deduct_total));

        // The sort runs after all totals are final, and the adapter is given the fresh list each
        // time.
        Collections.sort(items, collectComparator);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        EntitySaleDeductCollect collect = adapter.getItemAt(position);
        // A null group for this position is ignored and nothing is opened.
        if (collect == null) {
            return;
        }

        Parcel parcel = Parcel.obtain();
        collect.writeToParcel(parcel);
        parcel.setDataPosition(0);
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", EntitySaleDeductFragment.class.getName());
        intent.putExtra("extra_data", parcel.marshall());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    /**
     * Edits the working copies startMillis and endMillis, seeded from the fragment's range. Only a
     * confirm that passes validation writes them back and queries; leaving the dialog any other
     * way keeps the old range.
     */
    private class DateRangeDialog extends Dialog implements View.OnClickListener {

        private long startMillis;
        private long endMillis;
        private TextView startDateText;
        private TextView startTimeText;
        private TextView endDateText;
        private TextView endTimeText;

        public DateRangeDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_date_range_3);
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(true);

            startMillis = startTime;
            endMillis = endTime;

            startDateText = (TextView) findViewById(R.id.tv_start_date);
            startTimeText = (TextView) findViewById(R.id.tv_start_time);
            endDateText = (TextView) findViewById(R.id.tv_end_date);
            endTimeText = (TextView) findViewById(R.id.tv_end_time);

            // Start and end are shown as a date plus a 24-hour time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            startDateText.setText(dateFormat.format(startTime));
            startTimeText.setText(timeFormat.format(startTime));
            endDateText.setText(dateFormat.format(endTime));
            endTimeText.setText(timeFormat.format(endTime));

            findViewById(R.id.btn_confirm).setOnClickListener(this);
            startDateText.setOnClickListener(this);
            startTimeText.setOnClickListener(this);
            endDateText.setOnClickListener(this);
            endTimeText.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.btn_confirm:
                    // Checks a reversed range first, then the span limit. 15552000000 ms is 180 ×
                    // 86,400,000 ms, or 180 days: a span of exactly 180 days passes and one
                    // millisecond more is rejected.
                    if (startMillis > endMillis) {
                        Toast toast = Toast.makeText(context, "截止日期必须大于开始日期", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    } else if (endMillis - startMillis > 15552000000L) {
                        Utils.showMessage(context, "选择的查询时间段不可超过180天，请重新选择");
                        return;
                    }
                    // The custom tab is highlighted, the range committed and queried, and then the
                    // dialog closes; after either validation failure it stays open.
                    selectPeriod(periodViews.size() - 1);
                    startTime = startMillis;
                    endTime = endMillis;
                    loadDeducts();

                    dismiss();
                    break;

                case R.id.tv_start_date:
                    // The picker opens at the current working start date.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startMillis);
                    DatePickerDialog dateDlg = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                                    // Starting from startMillis keeps the time of day, seconds and
                                    // milliseconds; only year, month and day are replaced, and the
                                    // month goes straight into Calendar.MONTH just as it was read
                                    // from there.
                                    Calendar _calendar = Calendar.getInstance();
                                    _calendar.setTimeInMillis(startMillis);
                                    _calendar.set(Calendar.YEAR, year);
                                    _calendar.set(Calendar.MONTH, month);
                                    _calendar.set(Calendar.DAY_OF_MONTH, day);

                                    startMillis = _calendar.getTimeInMillis();

                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    startDateText.setText(dateFormat.format(startMillis));
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE)
                    );
                    dateDlg.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                    // The picker is hosted by the activity's support FragmentManager;
                    // requireActivity throws if the fragment is no longer attached.
                    dateDlg.show(requireActivity().getSupportFragmentManager(), "DatePicker");
                    break;

                case R.id.tv_start_time:
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startMillis);
                    TimePickerDialog timeDlg = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(
                                        TimePickerDialog timePickerDialog,
                                        int hour, int minute, int second) {

                                    // Only hour and minute are replaced, so the date, seconds and
                                    // milliseconds carry over and the picker's second value is
                                    // unused.
                                    Calendar _calendar = Calendar.getInstance();
                                    _calendar.setTimeInMillis(startMillis);
                                    _calendar.set(Calendar.HOUR_OF_DAY, hour);
                                    _calendar.set(Calendar.MINUTE, minute);

                                    startMillis = _calendar.getTimeInMillis();

                                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                                    startTimeText.setText(timeFormat.format(startMillis));
                                }
                            },
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            true
                    );
                    timeDlg.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                    timeDlg.show(requireActivity().getSupportFragmentManager(), "TimePicker");
                    break;

                case R.id.tv_end_date:
                    calendar = Calendar.getInstance();
                    // Same as the start date case, applied to endMillis and endDateText.
                    calendar.setTimeInMillis(endMillis);
                    dateDlg = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                                    Calendar _calendar = Calendar.getInstance();
                                    _calendar.setTimeInMillis(endMillis);
                                    _calendar.set(Calendar.YEAR, year);
                                    _calendar.set(Calendar.MONTH, month);
                                    _calendar.set(Calendar.DAY_OF_MONTH, day);

                                    endMillis = _calendar.getTimeInMillis();

                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    endDateText.setText(dateFormat.format(endMillis));
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE)
                    );
                    dateDlg.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                    dateDlg.show(requireActivity().getSupportFragmentManager(), "DatePicker");
                    break;

                case R.id.tv_end_time:
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(endMillis);
                    timeDlg = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog timePickerDialog, int hour, int minute, int second) {

                                    // Same as the start time case, applied to endMillis and
                                    // endTimeText.
                                    Calendar _calendar = Calendar.getInstance();
                                    _calendar.setTimeInMillis(endMillis);
                                    _calendar.set(Calendar.HOUR_OF_DAY, hour);
                                    _calendar.set(Calendar.MINUTE, minute);

                                    endMillis = _calendar.getTimeInMillis();

                                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                                    endTimeText.setText(timeFormat.format(endMillis));
                                }
                            },
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            true
                    );
                    timeDlg.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                    timeDlg.show(requireActivity().getSupportFragmentManager(), "TimePicker");
                    break;
            }
        }
    }
}
