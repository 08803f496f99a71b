/*
 * Shows profit statistics for a chosen date range. There are five range tabs: the first four use
 * preset ranges built by buildDateRanges, and the last opens DateRangeDialog to pick a custom
 * start and end. Each choice stores startTs and endTs, then calls loadStats. loadStats runs one
 * StatsLoadTask at a time, posts its result back through the handler and binds the ProfitReport
 * into text views. Loads are also started by the refresh action button and by onShowPage on each
 * resume. Two detail links open SmartFragmentActivity with another fragment and pass along the
 * current range.
 */
package app.finance.ui;

import androidx.fragment.app.FragmentActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.order.OrderProfitFragment;
import app.order.SplitListFragment;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateRangeUtils;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import finance.ProfitReport;
import profit.stat.StatsLoadTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StatsFragment extends BaseFragment implements View.OnClickListener {
    private Activity activity;
    private Context context;
    /**
     * Fixed-locale formatter used for the dialog's initial date labels.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Index into rangeViews, from 0 to 4. It starts at 2, the third tab, which buildDateRanges
     * fills with the first day of the current month up to the end of today.
     */
    private int selectedRange = 2;
    /**
     * new Handler() binds to the Looper of the thread that creates the fragment. Task callbacks
     * post view work to it.
     */
    private Handler handler = new Handler();

    private ImageButton filterButton;
    private TextView shiftText, orderText, memberText, incomeText, refundText, costText, profitText,
            totalText, summaryText, cashText, cardText, discountText, debtText;
    private LinearLayout shiftLayout, rangeLayout;
    private List dateRanges;

    /**
     * Range bounds in epoch milliseconds. These initial values are replaced in onAttach.
     */
    private long startTs = DateUtils2.getFirstDayOfCurrentMonth().getTime(), endTs = DateUtils2.getTodayEnd().getTime();

    private ArrayList unusedList = new ArrayList();
    private List rangeViews = new ArrayList<>();
    private ProfitReport stats;

    /**
     * Non-null while a load is running; loadStats uses it to refuse a second concurrent task.
     */
    private StatsLoadTask loadTask;
    /**
     * Set when loadStats is called while a load is running; the current range is loaded once that
     * load ends.
     */
    private boolean reloadPending;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();

        // These defaults override the field initializers on every attach.
        startTs = DateRangeUtils.getDefaultStartTs();
        endTs = DateRangeUtils.getDefaultEndTs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            default:
                break;
            case R.id.text_order_profit_detail:
                Intent intent1 = new Intent(getActivity(), SmartFragmentActivity.class);
                intent1.putExtra("extra_fragment_class_name", OrderProfitFragment.class.getName());
                // Both month tabs, 2 and 3, are sent as position 4, while every other tab sends
                // its own index. For example, selectedRange 3 sends 4 and selectedRange 1 sends 1.
                intent1.putExtra("select_position", (selectedRange == 2 || selectedRange == 3) ? 4 : selectedRange);

                // This screen receives the range as yyyy/MM/dd strings, whereas the split list
                // below receives raw milliseconds.
                intent1.putExtra("start_dt", new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(startTs));
                intent1.putExtra("end_dt", new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(endTs));
                getActivity().startActivity(intent1);

                getActivity().overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            case R.id.text_detail:
                Intent intent0 = new Intent(activity, SmartFragmentActivity.class);
                intent0.putExtra("extra_fragment_class_name", SplitListFragment.class.getName());
                intent0.putExtra("extra_query_start_ts", startTs);
                intent0.putExtra("extra_query_end_ts", endTs);
                activity.startActivity(intent0);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stats, container, false);

        initViews(v);

        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared first so a later onShowPage does not load into views that are gone.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    private void initRangeTabs(View view) {
        // The order of these adds fixes the tab indices 0 to 4 used by selectRange,
        // bindRangeClicks and dateRanges. The last index is the custom range.
        rangeViews.add((TextView) view.findViewById(R.id.text1));
        rangeViews.add((TextView) view.findViewById(R.id.text2));
        TextView btn3 = (TextView) view.findViewById(R.id.text3);
        btn3.setText("\u672c\u6708");
        rangeViews.add(btn3);
        TextView btn4 = (TextView) view.findViewById(R.id.text4);
        btn4.setText("\u4e0a\u6708");
        rangeViews.add(btn4);
        rangeViews.add((TextView) view.findViewById(R.id.text5));
        // Highlights the stored tab. This needs an attached fragment, because selectRange calls
        // getContext.
        selectRange(selectedRange);
    }

    private void initViews(View view) {
        // Tabs must be collected before bindRangeClicks walks rangeViews. The presets must exist
        // before any tab can be clicked.
        initRangeTabs(view.findViewById(R.id.linear5));
        buildDateRanges();
        bindRangeClicks();

        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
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

        // The refresh button doubles as the loading indicator: onTaskStarted starts its rotation
        // and onResult clears it.
        filterButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStats();
            }
        });

        incomeText = (TextView) view.findViewById(R.id.text_income);
        discountText = (TextView) view.findViewById(R.id.text_discount);
        debtText = (TextView) view.findViewById(R.id.text_debt);
        refundText = (TextView) view.findViewById(R.id.text_refund);
        costText = (TextView) view.findViewById(R.id.text_cost);
        profitText = (TextView) view.findViewById(R.id.text_profit);
        orderText = (TextView) view.findViewById(R.id.text_order);
        cashText = (TextView) view.findViewById(R.id.text_cash);
        cardText = (TextView) view.findViewById(R.id.text_cards);
        memberText = (TextView) view.findViewById(R.id.text_member);
        totalText = (TextView) view.findViewById(R.id.text_total);
        summaryText = (TextView) view.findViewById(R.id.text_summary);

        view.findViewById(R.id.text_order_profit_detail).setOnClickListener(this);

        view.findViewById(R.id.text_detail).setOnClickListener(this);
        shiftText = (TextView) view.findViewById(R.id.text_shift);
        shiftLayout = (LinearLayout) view.findViewById(R.id.linear_shift);
        rangeLayout = (LinearLayout) view.findViewById(R.id.linear_all);
    }

    /**
     * Builds four [start, end] millisecond pairs in tab order for indices 0 to 3. The last tab has
     * no entry because it opens the dialog instead.
     */
    private void buildDateRanges() {
        // The pairs are computed from the clock once, when the views are built.
        dateRanges = new ArrayList();
        // today
        dateRanges.add(new long[]{
                DateUtils2.getTodayStart().getTime(),
                DateUtils2.getTodayEnd().getTime()
        });
        // yesterday
        dateRanges.add(new long[]{
                DateUtils2.getYesterdayStart().getTime(),
                DateUtils2.getYesterdayEnd().getTime()
        });
        // this month
        dateRanges.add(new long[]{
                DateUtils2.getFirstDayOfCurrentMonth().getTime(), // start
                DateUtils2.getTodayEnd().getTime(), // end
        });
        // last month
        dateRanges.add(new long[]{
                DateUtils2.getLastMonthStart().getTime(),
                DateUtils2.getLastMonthEnd().getTime()
        });
    }

    private void bindRangeClicks() {
        for (int i = 0; i < rangeViews.size(); i++) {
            // The final copy lets each listener keep its own tab index.
            final int index = i;
            ((TextView) rangeViews.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With five tabs, indices 0 to 3 apply a preset and load at once. Index 4 only
                    // opens the dialog, and the selection changes there on confirm.
                    if (index < rangeViews.size() - 1) {
                        selectRange(index);
                        startTs = ((long[]) dateRanges.get(index))[0];
                        endTs = ((long[]) dateRanges.get(index))[1];
                        loadStats();
                    } else {//自定义startTs和endTS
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
     * The range loaded is whatever startTs and endTs hold when a task is created, not when it was
     * requested.
     */
    private void loadStats() {
        // Only one load runs at a time; a request made while one is in flight is deferred until
        // that load ends, and then the range chosen meanwhile is loaded.
        if (loadTask != null) {
            // task is running
            reloadPending = true;
            return;
        }
        // The task receives startTs and endTs as values, so later changes to the fields do not
        // affect this run.
        loadTask = new StatsLoadTask(context, new ConfirmCallback() {
            @Override
            public void onResult(TaskResult result, Object... params) {
                // The report is read from params before the status code is checked.
                final ProfitReport items = (ProfitReport) params[0];
                // Cleared on the callback's thread before posting, so a loadStats call made from
                // then on starts a new task.
                loadTask = null;
                // View changes are posted to the handler's thread instead of being made in the
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filterButton != null) {
                            filterButton.clearAnimation();
                        }
                        // A pending request discards this result, even a successful one, and
                        // starts a fresh load with the current range.
                        if (reloadPending) {
                            reloadPending = false;
                            loadStats();
                            return;
                        }
                        // Only status 200 is bound. Any other code is handed to
                        // result.handleStatusCode with the activity.
                        if (result.statusCode == 200) {
                            stats = items;
                            bindStats();
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });
            }

            @Override
            public void onTaskStarted() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filterButton != null) {
                            filterButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.refresh_rotate));
                        }
                    }
                });
            }
        }, startTs, endTs);
        // loadTask is assigned before start, so it is non-null for the whole run.
        loadTask.start();
    }

    /**
     * Runs only after a successful load, with stats set and the views present.
     */
    private void bindStats() {
        incomeText.setText(Utils.formatNumber(stats.entityProfit));
        refundText.setText(Utils.formatNumber(stats.orderCost));
        costText.setText(Utils.formatNumber(stats.orderProfit));
        profitText.setText(Utils.formatNumber(stats.orderRevenue));
        orderText.setText(Utils.formatNumber(stats.ticketEarning));
        totalText.setText(Utils.formatNumber(stats.totalProfit));
        summaryText.setText(Utils.formatNumber(stats.rightsTotal));
        cashText.setText(Utils.formatNumber(stats.overagePrice));
        cardText.setText(Utils.formatNumber(stats.lossPrice));
        discountText.setText(Utils.formatNumber(stats.oneOffTicketExpend));
        debtText.setText(Utils.formatNumber(stats.dividedTicketExpend));
        // A flag of 1 shows the shift row with rechargeRevenue and hides the range block. Any
        // other value does the reverse and fills memberText with expirePackage.
        if (stats.vipRechargeAsRevenue == 1) {
            shiftLayout.setVisibility(View.VISIBLE);
            shiftText.setText(Utils.formatNumber(stats.rechargeRevenue));
            rangeLayout.setVisibility(View.GONE);
        } else {
            shiftLayout.setVisibility(View.GONE);
            rangeLayout.setVisibility(View.VISIBLE);
            memberText.setText(Utils.formatNumber(stats.expirePackage));
        }
    }

    /**
     * Resets every tab to the normal style, then styles only the selected one.
     */
    public void selectRange(int index) {
        selectedRange = index;
        for (int i = 0; i < rangeViews.size(); i++) {
            ((TextView) rangeViews.get(i)).setBackgroundResource(android.R.color.transparent);
            ((TextView) rangeViews.get(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_normal));
        }
        // The first tab gets the left-rounded drawable and the last tab the right-rounded one. A
        // middle tab, such as index 2 of 5, gets a plain background color.
        if (index <= 0 || index >= rangeViews.size() - 1) {
            if (index == 0) {//今日
                ((TextView) rangeViews.get(index)).setBackgroundResource(R.drawable.view_blue_left);
                ((TextView) rangeViews.get(index)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
            } else {//自定义
                ((TextView) rangeViews.get(index)).setBackgroundResource(R.drawable.view_blue_right);
                ((TextView) rangeViews.get(index)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
            }
        } else {
            ((TextView) rangeViews.get(index)).setBackgroundResource(R.color.range_tab_bg_normal);
            ((TextView) rangeViews.get(index)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
        }
    }


    /**
     * Edits its own copies of startTs and endTs, which reach the fragment only on confirm.
     */
    private class DateRangeDialog extends Dialog implements View.OnClickListener {
        private TextView startText, endText;
        private long startTs, endTs;

        public DateRangeDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_date_range_4);

            setCancelable(false);
            setCanceledOnTouchOutside(true);

            startTs = StatsFragment.this.startTs;
            endTs = StatsFragment.this.endTs;

            startText = (TextView) findViewById(R.id.text_start);
            endText = (TextView) findViewById(R.id.text_end);
            startText.setText(dateFormat.format(StatsFragment.this.startTs));
            endText.setText(dateFormat.format(StatsFragment.this.endTs));

            findViewById(R.id.start_timestamp_container).setOnClickListener(this);
            findViewById(R.id.end_timestamp_container).setOnClickListener(this);
            findViewById(R.id.button_confirm).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                default:
                    break;
                case R.id.start_timestamp_container: {
                    Calendar c = Calendar.getInstance();
                    // The picker opens on the currently stored start date.
                    c.setTimeInMillis(startTs);
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            // Only year, month and day change, so the time of day of the old value
                            // is kept. Calendar.MONTH is zero-based, matching the picker's month
                            // argument.
                            calendar.setTimeInMillis(startTs);
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            startTs = calendar.getTimeInMillis();

                            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
                            startText.setText(mFormat.format(startTs));
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                    datePickerDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "DatePicker");
                    break;
                }
                case R.id.end_timestamp_container: {
                    Calendar c = Calendar.getInstance();
                    // Same handling as the start picker, applied to the end value.
                    c.setTimeInMillis(endTs);
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(endTs);
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            endTs = calendar.getTimeInMillis();

                            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
                            endText.setText(mFormat.format(endTs));
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                    datePickerDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "DatePicker");
                    break;
                }
                case R.id.button_confirm: {
                    // Equal start and end pass. Only a start later than the end is rejected, with
                    // a centered toast, and the dialog stays open.
                    if (startTs > endTs) {
                        Toast toast = Toast.makeText(context, "\u622a\u6b62\u65e5\u671f\u5fc5\u987b\u5927\u4e8e\u5f00\u59cb\u65e5\u671f", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // Marks the custom tab as selected, copies the range to the fragment,
                        // loads and closes, in that order.
                        selectRange(rangeViews.size() - 1);
                        StatsFragment.this.startTs = startTs;
                        StatsFragment.this.endTs = endTs;
                        loadStats();
                        dismiss();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If onCreateView already started a load, this call sets reloadPending, and one more load
        // follows when the first ends.
        onShowPage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        // No load is started before the views exist or after onDestroyView.
        if (mCreated) {
            // refresh UI
            loadStats();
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
}
