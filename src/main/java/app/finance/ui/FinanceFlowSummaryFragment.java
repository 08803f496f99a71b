/*
 * Shows income, expense and balance totals for a date range, with one list of totals per flow type
 * and one list grouped by pay name. The range lives in startTime/endTime as milliseconds and is
 * sent to the server in seconds. The range is set by four preset tabs or by the custom-range
 * dialog behind the last tab. Each show or resume of the page calls loadFlows, which starts two
 * independent requests. The type-list response fills typeAdapter. The flow-item response is
 * grouped by buildPayTypeSummary into the summary texts and payTypeAdapter. Loading waits for
 * onCreateView, because the views and flowLoader are created in initViews.
 */
package app.finance.ui;

import androidx.fragment.app.FragmentActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.fragment.BaseFragment;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.finance.ui.FinanceFlowTypeDetailActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.FinanceFlowItem;
import com.draveto.auto.model.FinanceFlowPayTypeListInfo;
import com.draveto.auto.model.FinanceFlowTypeListInfo;
import com.draveto.auto.notification.NotificationWebActivity;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateRangeUtils;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import finance.FinanceRecord;
import finance2.FlowFetcher;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 收支记录主页面"
 */
public class FinanceFlowSummaryFragment extends BaseFragment {
    /**
     * Application context from onAttach, used for the fetch animation, picker accent colors and
     * the validation toast.
     */
    private Context context;
    /**
     * Host activity, used to start screens, build adapters and dialogs, and pass failed results to
     * handleStatusCode.
     */
    private Activity activity;

    /**
     * Refresh button created in initViews; it animates while flows load, and the listener checks
     * it for null before touching it.
     */
    private ImageButton actionButton;

    /**
     * Its tag holds the "全部" FinanceRecord built by buildPayTypeSummary, and a click opens that
     * record; before the first successful fetch the tag is unset and a click does nothing.
     */
    private LinearLayout summaryLayout;
    private TextView incomeText;
    private TextView expenseText;
    private TextView balanceText;

    /**
     * Start and end of the active range in milliseconds, set to defaults in onAttach and replaced
     * by preset tab clicks or the dialog's Done button; every request divides them by 1000.
     */
    private long startTime;
    private long endTime;
    /**
     * Filled only by loadFinanceFlowTypes through setData; it starts with no data.
     */
    private BaseRecyclerAdapter typeAdapter;

    /**
     * Created at the end of initViews, so loadFlows must not run before onCreateView has finished.
     */
    private FlowFetcher flowLoader;

    /**
     * Flow items of the last successful fetch, cleared and refilled as a whole each time.
     */
    private ArrayList<FinanceFlowItem> flowItems = new ArrayList<>();
    /**
     * One row per pay name, built by buildPayTypeSummary, plus a header layout.
     */
    private BaseRecyclerAdapter payTypeAdapter;

    /**
     * Orders pay-name records by balance from high to low. On equal balance it orders by remark
     * through the locale Collator, and a null remark goes after a non-null one; for example,
     * balances 50 and 20 give 50 first.
     */
    private final Comparator payTypeComparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        // Compares balances in both directions first, so only equal balances reach the remark
        // comparison.
        public int compareRecords(FinanceRecord lhs, FinanceRecord rhs) {
            double lbl = lhs.getBalance();
            double rbl = rhs.getBalance();
            if (lbl < rbl) {
                return 1;
            }
            if (lhs.getBalance() > rhs.getBalance()) {
                return -1;
            }

            if (lhs.remark != null && rhs.remark != null) {
                return collator.compare(lhs.remark, rhs.remark);
            }
            return lhs.remark != null ? -1 : 1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // The raw Comparator receives Objects, so both must be FinanceRecord or the cast
            // throws; it is applied only to the records list in buildPayTypeSummary.
            return compareRecords((FinanceRecord) lhs, (FinanceRecord) rhs);
        }
    };

    /**
     * Tabs in display order: today, yesterday, last 7 days, this month, custom. Indexes 0 to 3
     * line up with dateRanges, and the last tab has no entry there.
     */
    private List<TextView> dateTabs = new ArrayList<TextView>();
    /**
     * Computed once in initViews from the clock at that moment and not recomputed afterwards.
     */
    private List<long[]> dateRanges;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        startTime = DateRangeUtils.getDefaultStartTime();
        endTime = DateRangeUtils.getDefaultEndTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.finance_flow_summary_fragment, container,
                false);
        initViews(rootLayout);

        mCreated = true;
        return rootLayout;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onResume() {
        super.onResume();

        onShowPage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            loadFlows();
        }
    }

    /**
     * Starts the type-list request and then the flow fetch, both for the current range in seconds.
     * The two results can arrive in either order, and each updates only its own adapter.
     */
    private void loadFlows() {
        loadFinanceFlowTypes();

        flowLoader.fetchFlows(0L, startTime / 1000, endTime / 1000,
                new TaskListener() {
                    @Override
                    public void onStarted() {
                        if (actionButton != null) {
                            actionButton.startAnimation(
                                    AnimationUtils.loadAnimation(context, R.anim.fetching));
                        }
                    }

                    @Override
                    public void onResult(Object[] params) {
                        handleResult((TaskResult[]) params);
                    }

                    public void handleResult(TaskResult... params) {
                        // Only the first result is read.
                        TaskResult result = params[0];
                        if (actionButton != null) {
                            actionButton.clearAnimation();
                        }

                        // On success the previous range's items are cleared before the new ones
                        // are added, then the summary and the pay-name list are rebuilt; on
                        // failure the current lists stay as they are.
                        if (result.isSuccessful()) {
                            FinanceFlowPayTypeListInfo info =
                                    GsonUtils.getGson().fromJson(result.resultJson,
                                            FinanceFlowPayTypeListInfo.class);
                            flowItems.clear();
                            flowItems.addAll(info.getFlow_list());

                            buildPayTypeSummary();
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });
    }

    private void setupTypeList(RecyclerView list) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);

        // Starts with null data; each row binds a flow type's name and its formatted price.
        typeAdapter = new BaseRecyclerAdapter(
                activity,
                null,
                R.layout.finance_flow_summary_type_list_item) {
            @Override
            public void convert(BaseViewHolder vh, Object item, int position) {
                bindEntity(vh, (FinanceFlowTypeListInfo.Finance_flow_type_listEntity) item,
                        position);
            }

            public void bindEntity(BaseViewHolder vh,
                                   FinanceFlowTypeListInfo.Finance_flow_type_listEntity entity,
                                   int position) {

                vh.setText2(R.id.subject_text, entity.getName());
                vh.setText2(R.id.amount_text, Utils.formatNumber(entity.getPrice()));
            }
        };

        // Opens the type detail screen for the tapped type, passing its id and name and the range
        // in effect at tap time, in seconds.
        typeAdapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder vh, int position) {
                FinanceFlowTypeListInfo.Finance_flow_type_listEntity entity =
                        (FinanceFlowTypeListInfo.Finance_flow_type_listEntity)
                                typeAdapter.getItem2(position);

                // The adapter may return null for the position, in which case the tap is ignored.
                if (entity == null) {
                    return;
                }
                long subjectId = entity.getId();
                Intent intent = new Intent(activity,
                        FinanceFlowTypeDetailActivity.class);
                intent.putExtra("FINACNCE_FLOW_TYPE_ID", subjectId);
                intent.putExtra("FINACNCE_FLOW_START", startTime / 1000);
                intent.putExtra("FINACNCE_FLOW_END", endTime / 1000);
                intent.putExtra("FINACNCE_FLOW_TYPE_NAME", entity.getName());
                startActivityByAnim(intent);
            }
        });

        list.setAdapter(typeAdapter);
    }

    /**
     * Four [start, end] pairs in milliseconds, in the same order as the first four tabs. "Last 7
     * days" runs from six days ago through the end of today, so today is included as the seventh
     * day; "this month" runs from the first of the month to the end of today.
     */
    private void initDateRanges() {
        dateRanges = new ArrayList<>();

        // Today
        dateRanges.add(new long[]{DateUtils2.getTodayStart().getTime(),
                DateUtils2.getTodayEnd().getTime()});

        // Yesterday
        dateRanges.add(new long[]{DateUtils2.getYesterdayStart().getTime(),
                DateUtils2.getYesterdayEnd().getTime()});

        // 7 days recent
        dateRanges.add(new long[]{DateUtils2.getDateSixDaysAgo().getTime(),
                DateUtils2.getTodayEnd().getTime()});

        // This month
        dateRanges.add(new long[]{DateUtils2.getFirstDayOfCurrentMonth().getTime(),
                DateUtils2.getTodayEnd().getTime()});
    }

    /**
     * The order of the add calls fixes each tab's index, which bindDateTabClicks and selectDateTab
     * rely on. Selecting index 0 here only highlights the tab; it does not change startTime or
     * endTime.
     */
    private void initDateTabs(View dateTabsLayout) {
        TextView todayTab = dateTabsLayout.findViewById(R.id.date_today);
        dateTabs.add(todayTab);

        TextView yesterdayTab = dateTabsLayout.findViewById(R.id.date_yesterday);
        dateTabs.add(yesterdayTab);

        TextView recentTab = dateTabsLayout.findViewById(R.id.date_number);
        recentTab.setText("近7天");
        dateTabs.add(recentTab);

        TextView monthTab = dateTabsLayout.findViewById(R.id.date_this_month);
        dateTabs.add(monthTab);

        TextView timeTab = dateTabsLayout.findViewById(R.id.date_time);
        dateTabs.add(timeTab);

        selectDateTab(0);    // 默认今天(时间最短)
    }

    /**
     * The type list, date tabs and pay list are set up before flowLoader is created. dateRanges is
     * built after the tabs but before any click can read it.
     */
    private void initViews(View rootLayout) {
        ActionBar actionBar = rootLayout.findViewById(R.id.action_bar);

        RecyclerView typeList = rootLayout.findViewById(R.id.tax_record_list);
        setupTypeList(typeList);

        // Set click listeners for action bar buttons
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity is checked because the fragment may already be detached when the
                // button is tapped; the activity then finishes with a slide-out animation.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_origin_left, R.anim.slide_right_out);
                }
            }
        });

        // Reloads both lists for the range currently in effect.
        actionButton = actionBar.addImageButton(R.drawable.ic_refresh_white_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFlows();
            }
        });

        View dateTabsLayout = rootLayout.findViewById(R.id.date_tabs_layout);
        initDateTabs(dateTabsLayout);
        initDateRanges();
        bindDateTabClicks();

        summaryLayout = rootLayout.findViewById(R.id.summary_layout);
        // Opens the flow list screen for the total record kept in the tag. The record is passed
        // through CacheHolder under "extra_data" and the fragment to show is passed by class name.
        summaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object obj = view.getTag();
                if (obj instanceof FinanceRecord) {
                    FinanceRecord record = (FinanceRecord) obj;
                    Parcel parcel = Parcel.obtain();
                    record.saveToParcel(parcel);
                    parcel.setDataPosition(0);

                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", FlowListFragment.class.getName());
                    // The record is stored before startActivity so it is present when the new
                    // screen starts.
                    CacheHolder.INSTANCE.put("extra_data", record);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_origin_right, R.anim.slide_left_out);
                }
            }
        });
        // Filled by buildPayTypeSummary after each successful fetch.
        incomeText = rootLayout.findViewById(R.id.income_text);
        expenseText = rootLayout.findViewById(R.id.expense_text);
        balanceText = rootLayout.findViewById(R.id.balance_text);

        RecyclerView payTypeList = rootLayout.findViewById(R.id.tax_pTypeRecord_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        payTypeList.setLayoutManager(layoutManager);

        // Each row shows a pay name (the record's remark) and the record's formatted balance.
        payTypeAdapter = new BaseRecyclerAdapter(
                activity,
                null,
                R.layout.finance_flow_summary_type_list_item) {
            @Override
            public void convert(BaseViewHolder vh, Object item, int position) {
                bindRecord(vh, (FinanceRecord) item, position);
            }

            public void bindRecord(BaseViewHolder vh, FinanceRecord record, int position) {
                vh.setText2(R.id.subject_text, record.remark);
                vh.setText2(R.id.amount_text, Utils.formatNumber(record.getBalance()));
            }
        };

        // Opens the same flow list screen as the summary click, but for the tapped pay-name
        // record; a null item is ignored.
        payTypeAdapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder vh, int position) {
                FinanceRecord record = (FinanceRecord) payTypeAdapter.getItem2(position);
                if (record == null) {
                    return;
                }

                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", FlowListFragment.class.getName());
                CacheHolder.INSTANCE.put("extra_data", record);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_origin_right, R.anim.slide_left_out);
            }
        });
        payTypeAdapter.setHeaderLayout(R.layout.finance_flow_pay_summary_item);
        payTypeList.setAdapter(payTypeAdapter);

        flowLoader = new FlowFetcher();

        // Opens a web page whose URL is passed in the intent under the key shown.
        TextView note = rootLayout.findViewById(R.id.note_text);
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationWebActivity.class);
                intent.putExtra("cn.jpush.android.EXTRA", ApiPaths.financeFlowNoteHtmlUrl);
                startActivityByAnim(intent);
            }
        });
    }

    /**
     * Tabs before the last one highlight themselves, take their range from dateRanges and reload.
     * The last tab only opens the dialog, and only while the activity is not finishing; it is
     * highlighted later, on Done.
     */
    private void bindDateTabClicks() {
        for (int i = 0; i < dateTabs.size(); i++) {
            final int index = i;
            dateTabs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < dateTabs.size() - 1) {
                        selectDateTab(index);

                        startTime = dateRanges.get(index)[0];
                        endTime = dateRanges.get(index)[1];
                        loadFlows();
                    } else {
                        Dialog dialog = new DateRangeDialog(activity);
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the range as second-based timestamps, for example 1700000000123 ms becomes
     * "1700000000". A network failure is ignored and the previous type list stays on screen; a
     * response that arrives but is not successful goes to handleStatusCode.
     */
    private void loadFinanceFlowTypes() {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("start_timestamp", String.valueOf(startTime / 1000)));
        params.add(new BasicNameValuePair("end_timestamp", String.valueOf(endTime / 1000)));
        HttpManager.getInstance()
                .newCall(NetUtils.buildCarwashingUrl(ApiPaths.queryFinanceFlowTypeListPath), params)
                .enqueue(new AbstractTaskCallback() {
                    @Override
                    protected boolean onCallBegin(Call call) {
                        return false;
                    }

                    @Override
                    protected void onFailure(Call call, Exception e) {
                    }

                    @Override
                    protected void onSuccess(Call call, TaskResult result) {
                        if (result.isSuccessful()) {
                            FinanceFlowTypeListInfo info =
                                    GsonUtils.getGson().fromJson(result.resultJson,
                                            FinanceFlowTypeListInfo.class);
                            typeAdapter.setData(info.getFinance_flow_type_list());
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });
    }

    /**
     * Walks flowItems once and groups them by pay_name. The HashMap finds each group, and the list
     * keeps groups in order of first appearance until they are sorted. A total record collects
     * every item. A null pay_name is a valid HashMap key, so all such items share one group with a
     * null remark.
     */
    private void buildPayTypeSummary() {
        FinanceRecord total = new FinanceRecord();
        total.remark = "全部";
        total.items.addAll(flowItems);

        ArrayList<FinanceRecord> records = new ArrayList<>();
        HashMap<String, FinanceRecord> groups = new HashMap<>();

        for (FinanceFlowItem item : flowItems) {
            FinanceRecord record = groups.get(item.pay_name);
            if (record == null) {
                record = new FinanceRecord();
                record.remark = item.pay_name;
                groups.put(record.remark, record);
                records.add(record);
            }
            record.items.add(item);

            // A positive price counts as income and anything else as expense by its absolute
            // value. For example, cash +100 and cash -30 with card +50 gives cash 100/30, card
            // 50/0 and a total of 150/30. A zero price adds nothing.
            double price = item.price;
            if (price > 0) {
                record.income += price;
                total.income += price;
            } else {
                record.expense += price * -1;
                total.expense += price * -1;
            }
        }

        // The tag must be set here, otherwise a tap on the summary would find no record to open.
        summaryLayout.setTag(total);
        incomeText.setText(Utils.formatNumber(total.income));
        expenseText.setText(Utils.formatNumber(total.expense));
        // The balance shown is total income minus total expense, 120 in the example above.
        balanceText.setText(Utils.formatNumber(total.income - total.expense));

        // Sorting happens after the totals are complete, because the comparator reads each
        // record's balance.
        Collections.sort(records, payTypeComparator);
        payTypeAdapter.setData(records);
    }

    /**
     * Resets every tab to transparent with white text, then highlights one tab. Index 0 gets the
     * left-rounded shape, the last index the right-rounded one, and any other tab a plain
     * background. The index must be between 0 and dateTabs.size() - 1, or get throws.
     */
    public void selectDateTab(int index) {
        for (int i = 0; i < dateTabs.size(); i++) {
            dateTabs.get(i).setBackgroundResource(android.R.color.transparent);
            dateTabs.get(i).setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        }

        if ((index > 0) && (index < dateTabs.size() - 1)) {
            dateTabs.get(index).setBackgroundResource(R.color.selected_background);
            dateTabs.get(index).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else if (index == 0) {    // 最前部分"左方形圆角"
            dateTabs.get(index).setBackgroundResource(R.drawable.date_left_round);
            dateTabs.get(index).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {    // 最后部分"右方形圆角"
            dateTabs.get(index).setBackgroundResource(R.drawable.date_right_round);
            dateTabs.get(index).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }

    /**
     * Edits working copies of the range seeded from startTime and endTime. The pickers change only
     * those copies, and Done checks the range and then writes it to the fragment. Closing the
     * dialog any other way leaves the fragment's range unchanged.
     */
    private class DateRangeDialog extends Dialog implements View.OnClickListener {
        private TextView startDateText;
        private TextView startTimeText;
        private TextView endDateText;
        private TextView endTimeText;

        /**
         * Working start and end in milliseconds, touched only by the picker listeners and read by
         * Done.
         */
        private long startMillis;
        private long endMillis;

        public DateRangeDialog(Context context) {
            super(context, R.style.Dialog_No_Border);

            setContentView(R.layout.date_range_dialog_layout);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            startMillis = startTime;
            endMillis = endTime;

            startDateText = findViewById(R.id.start_date);
            startTimeText = findViewById(R.id.start_time);
            endDateText = findViewById(R.id.end_date);
            endTimeText = findViewById(R.id.end_time);

            // Both formats use the device's default locale and time zone, as the picker listeners
            // do.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            startDateText.setText(dateFormat.format(startTime));
            startTimeText.setText(timeFormat.format(startTime));
            endDateText.setText(dateFormat.format(endTime));
            endTimeText.setText(timeFormat.format(endTime));

            findViewById(R.id.done_button).setOnClickListener(this);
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

            // Seeded with the working value of the tapped field so the picker opens on it.
            Calendar cal = Calendar.getInstance();
            Toast toast;
            switch (v.getId()) {
                // The listener rebuilds from startMillis at the moment of picking. It replaces
                // year, month (0-based, as in Calendar) and day, and keeps the hour and minute
                // already chosen.
                case R.id.start_date:
                    cal.setTimeInMillis(startMillis);
                    DatePickerDialog startDatePickerDialog = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year,
                                                      int month, int day) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTimeInMillis(startMillis);
                                    cal.set(Calendar.YEAR, year);
                                    cal.set(Calendar.MONTH, month);
                                    cal.set(Calendar.DAY_OF_MONTH, day);
                                    startMillis = cal.getTimeInMillis();

                                    SimpleDateFormat format =
                                            new SimpleDateFormat("yyyy-MM-dd");
                                    startDateText.setText(format.format(startMillis));
                                }
                            },
                            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));

                    startDatePickerDialog.setAccentColor(context.getResources().getColor(R.color.colorCircle));
                    // The host must be a FragmentActivity, or this cast throws.
                    startDatePickerDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "DatePicker");
                    break;

                // Only the hour and minute change, given in 24-hour mode; the date and the seconds
                // and milliseconds of the earlier value are kept.
                case R.id.start_time:
                    cal.setTimeInMillis(startMillis);
                    TimePickerDialog startTimePickerDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay,
                                                      int minute, int second) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTimeInMillis(startMillis);
                                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    cal.set(Calendar.MINUTE, minute);
                                    startMillis = cal.getTimeInMillis();

                                    SimpleDateFormat format =
                                            new SimpleDateFormat("HH:mm");
                                    startTimeText.setText(format.format(startMillis));
                                }
                            },
                            cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

                    startTimePickerDialog.setAccentColor(context.getResources().getColor(R.color.colorCircle));
                    startTimePickerDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "TimePicker");
                    break;

                // Same as the start date, applied to endMillis and endDateText.
                case R.id.end_date:
                    cal.setTimeInMillis(endMillis);
                    DatePickerDialog endDatePickerDialog = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year,
                                                      int month, int day) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTimeInMillis(endMillis);
                                    cal.set(Calendar.YEAR, year);
                                    cal.set(Calendar.MONTH, month);
                                    cal.set(Calendar.DAY_OF_MONTH, day);
                                    endMillis = cal.getTimeInMillis();

                                    SimpleDateFormat format =
                                            new SimpleDateFormat("yyyy-MM-dd");
                                    endDateText.setText(format.format(endMillis));
                                }
                            },
                            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));

                    endDatePickerDialog.setAccentColor(context.getResources().getColor(R.color.colorCircle));
                    endDatePickerDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "DatePicker");
                    break;

                // Same as the start time, applied to endMillis and endTimeText.
                case R.id.end_time:
                    cal.setTimeInMillis(endMillis);
                    TimePickerDialog endTimePickerDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay,
                                                      int minute, int second) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTimeInMillis(endMillis);
                                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    cal.set(Calendar.MINUTE, minute);
                                    endMillis = cal.getTimeInMillis();

                                    SimpleDateFormat format =
                                            new SimpleDateFormat("HH:mm");
                                    endTimeText.setText(format.format(endMillis));
                                }
                            },
                            cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

                    endTimePickerDialog.setAccentColor(context.getResources().getColor(R.color.colorCircle));
                    endTimePickerDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "TimePicker");
                    break;

                // A start after the end shows a centered toast and keeps the dialog open; equal
                // values are accepted. Example: start 10:00 and end 09:00 on the same day are
                // rejected. Otherwise the custom tab is highlighted and the range is committed
                // before loadFlows reads it, then the dialog closes.
                case R.id.done_button:
                    if (startMillis > endMillis) {
                        toast = Toast.makeText(context, "截止日期必须大于开始日期", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // Select the custom range tab
                        selectDateTab(dateTabs.size() - 1);
                        // update current selected date range
                        startTime = startMillis;
                        endTime = endMillis;
                        loadFlows();
                        dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
