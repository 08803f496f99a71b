/*
 * Fetches order counts for a chosen date range and shows them as three totals, a comparison ratio,
 * a newest-first list of daily entries and a three-line chart. The range lives in startDate and
 * endDate. onAttach fills it from the launching intent, or with the last seven days if the intent
 * lacks either date. Preset tabs, the custom-range dialog and the refresh button each set or keep
 * that range and then call loadOrderAmounts. The response handler fills every view from one reply:
 * it sorts the daily entries newest first for the list and gives the chart a reversed copy. The
 * first load runs from onResume through onShowPage, and only once onCreateView has set mCreated.
 */
package app.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.OrderAmount;
import com.draveto.auto.model.OrderAmoutListInfo;
import com.draveto.auto.statistics.ui.activity.OrderAmountDetailsActivity;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.fragment.BaseFragment;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderAmountStatisticsFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    private Activity activity;
    /**
     * Application context from onAttach; it feeds the adapter, toasts, colours and the loading
     * animation.
     */
    private Context context;

    private TextView totalCountView;
    private TextView totalDebtView;
    private TextView totalRecordView;
    private TextView extraView;
    private TextView ringRatioView;
    private TextView dayDiffView;
    private TextView countView;
    private TextView rangeView;

    private LineChart lineChart;
    private ListView listView;
    private OrderAmountAdapter adapter;

    private ImageButton dateButton;

    /**
     * Range sent as start_dt and end_dt. onAttach and the dialog write it as "yyyy/MM/dd", and the
     * header trims it with substring(5).
     */
    private String startDate;
    private String endDate;
    /**
     * Tab to highlight when the tabs are built; read from the intent's select_position, defaulting
     * to 2.
     */
    private int selectPosition;
    /**
     * Each entry is a {start, end} millisecond pair for the preset tab at the same index. It is
     * computed once in initViews, so "today" stays fixed at the moment the view was created.
     */
    private List<long[]> presetRanges;

    private List<TextView> tabViews = new ArrayList<>();

    // Sorts by date, newest first
    private final Comparator dateComparator = new Comparator<OrderAmount>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(OrderAmount first, OrderAmount second) {
            // The arguments are swapped, so the larger dt string sorts first. This means newest
            // first as long as dt strings sort chronologically as text.
            return collator.compare(second.dt, first.dt);
        }
    };

    /**
     * Posts the current startDate and endDate to the order-count endpoint. The refresh button
     * spins while the request runs, and both success and failure stop it.
     */
    private void loadOrderAmounts() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("start_dt", startDate));
        params.add(new BasicNameValuePair("end_dt", endDate));

        Call call = HttpManager.getInstance().newCall(
                NetUtils.buildDatastatUrl(
                        ApiPaths.queryOrderCountPath), params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            public void onTaskStarted() {
                // View.post queues the animation on the button's UI thread.
                dateButton.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dateButton != null) {
                            dateButton.startAnimation(
                                    AnimationUtils
                                            .loadAnimation(context, R.anim.rotate_loading));
                        }
                    }
                });
            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                if (dateButton != null) {
                    dateButton.clearAnimation();
                }

                if (result.isSuccessful()) {
                    OrderAmoutListInfo orderAmoutListInfo = GsonUtils.getGson().fromJson(
                            result.resultJson, OrderAmoutListInfo.class);
                    List<OrderAmount> orderAmounts =
                            ((OrderAmoutListInfo) orderAmoutListInfo).getOrder_count_list();
                    // Concatenating with "" hands setText a string; a bare int would be read as a
                    // string resource id.
                    totalCountView.setText("" + orderAmoutListInfo.getTotal_count());
                    totalDebtView.setText("" + orderAmoutListInfo.getTotal_debt_count());
                    totalRecordView.setText("" + orderAmoutListInfo.getTotal_record_count());

                    // The "compare with previous" label shows one more than getDiffDays returns,
                    // so a result of 6 appears as 7 days.
                    int dayDiff = DateUtils2.getDiffDays(
                            DateUtils2.parseSlashDate(startDate),
                            DateUtils2.parseSlashDate(endDate));
                    // substring(5) drops the five-character "yyyy/" prefix, leaving "MM/dd" for
                    // each end of the range.
                    rangeView.setText(startDate.substring(5) + "-" +
                            endDate.substring(5) + "进场车次");
                    dayDiffView.setText("对比前" + (dayDiff + 1) + "天");
                    countView.setText("" + orderAmoutListInfo.getTotal_count());
                    double ringRatio = orderAmoutListInfo.getRing_ratio();
                    Drawable drawable;
                    // Zero counts as an increase. The ratio is shown as a percentage with two
                    // decimals, so 0.1234 becomes "12.34%". The negative branch negates it, so
                    // -0.05 shows "5.00%", and the direction is carried only by the icon and its
                    // colour.
                    if (ringRatio >= 0.) {
                        drawable = ContextCompat.getDrawable(InitApp.getAppContext(), R.drawable.ic_increse);
                        ringRatioView.setText(
                                String.format("%.2f", ringRatio * 100.D) + "%");
                        drawable.setColorFilter(
                                ContextCompat.getColor(context, R.color.blue),
                                PorterDuff.Mode.SRC_IN);
                    } else {
                        drawable = ContextCompat.getDrawable(InitApp.getAppContext(), R.drawable.ic_decrease);
                        drawable.setColorFilter(
                                ContextCompat.getColor(context, R.color.orange),
                                PorterDuff.Mode.SRC_IN);
                        ringRatioView.setText(
                                String.format("%.2f", -ringRatio * 100.D) + "%");
                    }
                    // setCompoundDrawables uses the drawable's current bounds, so they are set to
                    // its intrinsic size first; otherwise the icon would have zero size.
                    drawable.setBounds(0, 0,
                            drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ringRatioView.setCompoundDrawables(drawable, null, null, null);

                    // Sorts in place, newest first, before the list is handed to the adapter.
                    Collections.sort(orderAmounts, dateComparator);
                    adapter.setAmounts(orderAmounts);
                    adapter.notifyDataSetChanged();

                    // Copying before reversing leaves the adapter's list newest first while the
                    // chart gets oldest first, left to right.
                    ArrayList<OrderAmount> orders = new ArrayList<>(orderAmounts);
                    Collections.reverse(orders);

                    drawChart(orders);
                } else
                    result.handleStatusCode(activity);
            }

            // A failure stops the refresh spin and tells the user.
            @Override
            protected void onFailure(Call call, Exception exception) {
                if (dateButton != null) {
                    dateButton.clearAnimation();
                }
                Toast.makeText(context, "加载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Index i must match tab position i in tabViews; the last tab has no entry because it opens
     * the custom-range dialog.
     */
    private void initPresetRanges() {
        presetRanges = new ArrayList<>();
        presetRanges.add(new long[]{
                DateUtils2.getTodayStart().getTime(),
                DateUtils2.getTodayEnd().getTime()
        });
        presetRanges.add(new long[]{
                DateUtils2.getYesterdayStart().getTime(),
                DateUtils2.getYesterdayEnd().getTime()
        });
        presetRanges.add(new long[]{
                DateUtils2.getDateSixDaysAgo().getTime(),
                DateUtils2.getTodayEnd().getTime()
        });
        presetRanges.add(new long[]{
                DateUtils2.getStartOf29DaysAgo().getTime(),
                DateUtils2.getTodayEnd().getTime()
        });
    }

    /**
     * List positions 0 to 4 come from the ids tab_0, tab_1, tab_3, tab_4 and tab_5; all other code
     * works with list positions, not the id numbers.
     */
    private void initTabs(View view) {
        tabViews.add((TextView) view.findViewById(R.id.tab_0));
        tabViews.add((TextView) view.findViewById(R.id.tab_1));

        TextView tabView3 = (TextView) view.findViewById(R.id.tab_3);
        tabView3.setText("近7天");
        tabViews.add(tabView3);

        TextView tabView4 = (TextView) view.findViewById(R.id.tab_4);
        tabView4.setText("近30天");
        tabViews.add(tabView4);

        TextView tabView5 = (TextView) view.findViewById(R.id.tab_5);
        tabViews.add(tabView5);

        // Uses selectPosition from onAttach, which must already have run.
        selectTab(selectPosition);
    }

    private void initViews(View rootView) {
        // Tabs must be in tabViews before bindTabClicks loops over them.
        initTabs(rootView.findViewById(R.id.tab_container));
        initPresetRanges();
        bindTabClicks();

        ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(
                            R.anim.activity_slide_left_in, R.anim.activity_slide_right_out);
                }
            }
        });

        // The refresh button reloads the current range without changing the selected tab.
        dateButton = actionBar.addImageButton(R.drawable.ic_refresh,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadOrderAmounts();
                    }
                });

        listView = (ListView) rootView.findViewById(android.R.id.list);
        TextView emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        // The adapter was created in onAttach, so it exists before the view does.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        lineChart = (LineChart) rootView.findViewById(R.id.line_chart);
        // The chart has only a left value axis, x labels at the bottom without vertical grid
        // lines, and no description text.
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.setDescription("");
        lineChart.getXAxis().setAvoidFirstLastClipping(true);

        TextView label0 = (TextView) rootView.findViewById(R.id.label_0);
        TextView label1 = (TextView) rootView.findViewById(R.id.label_1);
        TextView label2 = (TextView) rootView.findViewById(R.id.label_2);
        TextView label3 = (TextView) rootView.findViewById(R.id.label_3);
        label0.setText("进场台次");
        label1.setText("挂账数量");
        label2.setText("入账数量");
        // Only three summary figures are used, so the fourth label and value slots are hidden.
        label3.setVisibility(View.GONE);

        TextView value0 = (TextView) rootView.findViewById(R.id.value_0);
        TextView value1 = (TextView) rootView.findViewById(R.id.value_1);
        TextView value2 = (TextView) rootView.findViewById(R.id.value_2);
        extraView = (TextView) rootView.findViewById(R.id.value_3);
        extraView.setVisibility(View.GONE);
        totalCountView = value0;
        totalDebtView = value1;
        totalRecordView = value2;

        rangeView = (TextView) rootView.findViewById(R.id.tv_order_amount_date_range);
        countView = (TextView) rootView.findViewById(R.id.tv_order_amount_count);
        dayDiffView = (TextView) rootView.findViewById(R.id.tv_order_amount_for_day_diff);
        ringRatioView = (TextView) rootView.findViewById(R.id.tv_ring_ratio);
    }

    private void bindTabClicks() {
        for (int i = 0; i < tabViews.size(); ++i) {
            final int index = i;
            TextView textView = tabViews.get(i);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With five tabs, positions 0 to 3 read presetRanges and load at once. The
                    // last position opens the dialog, which sets the range itself on confirm.
                    if (index < tabViews.size() - 1) { // 自定义项不用走这里
                        selectTab(index);

                        startDate = DateUtils2.formatSlashDate(presetRanges.get(index)[0]);
                        endDate = DateUtils2.formatSlashDate(presetRanges.get(index)[1]);

                        loadOrderAmounts();
                    } else {
                        Dialog dlg = new DateRangeDialog(activity);
                        // Showing a dialog for a finishing activity can fail for lack of a valid
                        // window, so it is skipped then.
                        if (!activity.isFinishing()) {
                            dlg.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Edits a pending range in its two text views and writes the outer startDate and endDate only
     * after confirm passes its check.
     */
    private class DateRangeDialog extends Dialog implements View.OnClickListener {
        private TextView startDateView;
        private TextView endDateView;

        private DatePickerDialog startPicker;
        private DatePickerDialog endPicker;

        private SimpleDateFormat dateFormat;

        public DateRangeDialog(Context context) {
            super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            setContentView(R.layout.layout_date_range_picker);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            startDateView = (TextView) findViewById(R.id.tv_start_date);
            // Both fields start from the range currently loaded.
            startDateView.setText(startDate);
            endDateView = (TextView) findViewById(R.id.tv_end_date);
            endDateView.setText(endDate);
            findViewById(R.id.ll_date_label)
                    .setOnClickListener(this);
            findViewById(R.id.ll_end_date)
                    .setOnClickListener(this);
            findViewById(R.id.tv_btn_confirm)
                    .setOnClickListener(this);

            dateFormat = new SimpleDateFormat("yyyy/MM/dd");

            Calendar calendar = Calendar.getInstance();
            // Both pickers open on today's date, not on the date in the field. DatePickerDialog
            // and Calendar.set both use zero-based months, so the values pass straight through.
            startPicker = new DatePickerDialog(
                    activity,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.set(year, month, dayOfMonth);
                            startDateView.setText(dateFormat.format(calendar1.getTime()));
                        }
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE));
            endPicker = new DatePickerDialog(
                    activity,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.set(year, month, dayOfMonth);
                            endDateView.setText(dateFormat.format(calendar1.getTime()));
                        }
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE));
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.ll_date_label:
                    startPicker.show();
                    break;

                case R.id.ll_end_date:
                    endPicker.show();
                    break;

                case R.id.tv_btn_confirm:
                    // The fields take the range only once it passes validation.
                    String start = startDateView.getText().toString();
                    String end = endDateView.getText().toString();
                    // Zero-padded "yyyy/MM/dd" strings compare as text in date order. Equal dates
                    // pass, giving a one-day range.
                    if (start.compareTo(end) > 0) {
                        Toast toast = Toast.makeText(context,
                                "截止日期必须大于开始日期",
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    startDate = start;
                    endDate = end;

                    // 4 is the custom tab's position among the five, and selectTab's last branch
                    // gives it the right-end style.
                    selectTab(4);

                    loadOrderAmounts();
                    dismiss();
                    break;
            }
        }
    }

    private void drawChart(ArrayList<OrderAmount> orderAmounts) {
        // Each day adds one entry to every series with x index i, matching xLabels at i, so all
        // three lines share the same labels.
        ArrayList<Entry> countEntries = new ArrayList<>();     // 进场台次
        ArrayList<Entry> debtEntries = new ArrayList<>();      // 挂账数量
        ArrayList<Entry> recordEntries = new ArrayList<>();    // 入账数量
        ArrayList<String> xLabels = new ArrayList<>();

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        for (int i = 0; i < orderAmounts.size(); ++i) {
            final OrderAmount tmp = orderAmounts.get(i);
            countEntries.add(new Entry(tmp.day_count, i));
            debtEntries.add(new Entry(tmp.debt_count, i));
            recordEntries.add(new Entry(tmp.record_count, i));
            // substring(5) assumes dt starts with a five-character year prefix, as the
            // "yyyy/MM/dd" range strings do.
            xLabels.add(tmp.dt.substring(5));
        }


        // one data set per series
        LineDataSet set1 = new LineDataSet(countEntries, "进场台次");
        set1.setLineWidth(2f);
        set1.setDrawValues(false);
        set1.setColor(Color.rgb(122, 180, 238));
        set1.setCircleColor(Color.rgb(122, 180, 238));

        LineDataSet set2 = new LineDataSet(debtEntries, "挂账数量");
        set2.setLineWidth(2f);
        set2.setDrawValues(false);
        set2.setColor(Color.rgb(67, 67, 72));
        set2.setCircleColor(Color.rgb(67, 67, 72));

        LineDataSet set3 = new LineDataSet(recordEntries, "入账数量");
        set3.setLineWidth(2f);
        set3.setDrawValues(false);
        set3.setColor(Color.rgb(141, 239, 119));
        set3.setCircleColor(Color.rgb(141, 239, 119));

        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);

        // The label list sets the x axis for all three data sets together.
        LineData data = new LineData(xLabels, dataSets);

        lineChart.setData(data);
        lineChart.setVisibility(View.VISIBLE);
        lineChart.invalidate();
    }

    /**
     * First resets every tab to unselected, then styles the chosen one. Position 0 gets the
     * left-end shape, positions 1 to size-2 the plain fill, and any other value, normally the last
     * tab, the right-end shape.
     */
    public void selectTab(int select) {
        for (int i = 0; i < tabViews.size(); ++i) {
            tabViews.get(i).setBackgroundResource(android.R.color.transparent);
            tabViews.get(i).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.blue_light));
        }

        if (select > 0 && select < tabViews.size() - 1) {
            tabViews.get(select).setBackgroundResource(R.color.bg_tab_selected);
            tabViews.get(select).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.white));
        } else if (select == 0) {
            tabViews.get(select).setBackgroundResource(R.drawable.bg_tab_left_selected);
            tabViews.get(select).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.white));
        } else {
            tabViews.get(select).setBackgroundResource(R.drawable.bg_tab_right_selected);
            tabViews.get(select).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////  Overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        // Created here, before onCreateView, so initViews can attach it to the list.
        adapter = new OrderAmountAdapter(context);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The default position 2 is the seven-day preset tab. When either date is missing, the
            // fallback range runs from six days before now through today, which matches that tab.
            selectPosition = intent.getIntExtra("select_position", 2);
            startDate = intent.getStringExtra("start_dt");
            endDate = intent.getStringExtra("end_dt");
            if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.DATE, -6);

                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy/MM/dd", Locale.CHINA);
                startDate = dateFormat.format(calendar.getTimeInMillis());
                endDate = dateFormat.format(System.currentTimeMillis());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_statistics_order_amount, container, false);

        initViews(rootView);

        // No load here; it comes from onResume through onShowPage once mCreated is true.
        mCreated = true;
        return rootView;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderAmount orderAmount = adapter.getAmount(position);
        if (orderAmount == null) return;

        Intent intent = new Intent(activity, OrderAmountDetailsActivity.class);
        // The tapped day's dt is passed on as extra_date.
        intent.putExtra("extra_date", orderAmount.dt);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_hold);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the current range.
        onShowPage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            loadOrderAmounts();
        }
    }
}
