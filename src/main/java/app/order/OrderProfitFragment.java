/*
 * Shows order profit statistics for a chosen date range. A row of range tabs, or the custom-range
 * dialog, sets startDate and endDate. loadData posts those dates to the order-stat endpoint, and
 * the reply fills the adapter list and the totals header. loadData runs from onShowPage (through
 * onCreateView and onResume), the refresh button, a tab tap and the dialog's confirm button. The
 * loading and reloadPending flags let only one request run at a time. A request made meanwhile is
 * issued when the running one ends, so the last chosen range wins. Dates are "yyyy/MM/dd" strings
 * throughout.
 */
package app.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.OrderProfit;
import com.draveto.auto.model.OrderStatListInfo;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.fragment.BaseFragment;

import org.apache.http.message.BasicNameValuePair;

/**
 * Order profit per day (revenue, cost, gross profit, order count) for a date range, with the
 * range totals on top. Ranges: today, yesterday, last 7 days, last 30 days, custom. The caller may
 * pass "start_dt"/"end_dt" ("yyyy/MM/dd") and "select_position".
 */
public class OrderProfitFragment extends BaseFragment {
    private Activity activity;
    private Context appContext;
    /**
     * Index into rangeViews; the default 2 is the seven-day tab. It is read only once, by the
     * highlightRange call at the end of initRangeButtons.
     */
    private int selectedPosition = 2;
    private ProfitAdapter adapter;
    private TextView totalView;
    private ImageButton actionButton;
    private String startDate;
    private String endDate;
    /**
     * Aligned by index with the first four rangeViews; each entry is {startMillis, endMillis}. The
     * custom tab has no entry.
     */
    private List<long[]> dateRanges;
    private final List<TextView> rangeViews = new ArrayList<>();
    /**
     * True from the start of a request until its success or failure callback runs.
     */
    private boolean loading;
    /**
     * Set when loadData is called while a request is running; the running request's callback then
     * issues a fresh load.
     */
    private boolean reloadPending;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        appContext = activity.getApplicationContext();
        adapter = new ProfitAdapter(appContext);

        // Today minus six days through today gives seven days counting both ends, matching the
        // default tab, e.g. the 4th through the 10th.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        startDate = sdf.format(calendar.getTimeInMillis());
        endDate = sdf.format(System.currentTimeMillis());

        Intent intent = activity.getIntent();
        if (intent != null) {
            String sdt = intent.getStringExtra("start_dt");
            String edt = intent.getStringExtra("end_dt");
            // The extras replace the default range only when both dates are present;
            // select_position then picks the highlighted tab, defaulting to the seven-day tab.
            if (!TextUtils.isEmpty(sdt) && !TextUtils.isEmpty(edt)) {
                selectedPosition = intent.getIntExtra("select_position", 2);
                startDate = sdt;
                endDate = edt;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sales_range, container, false);
        initViews(v);
        // mCreated is set only after initViews, so onShowPage never calls loadData before
        // actionButton, totalView and the adapter's list exist.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return v;
    }

    private void initViews(View v) {
        initRangeButtons(v.findViewById(R.id.select_date_area_view));
        initDateRanges();

        ActionBar actionBar = v.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(v1 -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        // Keeps the refresh button so loadData can spin it while a request runs and stop it in
        // either callback.
        actionButton = actionBar.addImageButton(R.drawable.ic_action_refresh, v1 -> loadData());

        ListView listView = v.findViewById(android.R.id.list);
        // The totals sit in a non-selectable header row above the daily rows, so they scroll with
        // the list.
        totalView = new TextView(activity);
        int pad = Utils.dp2px(appContext, 12);
        totalView.setPadding(pad, pad, pad, pad);
        listView.addHeaderView(totalView, null, false);
        listView.setEmptyView(v.findViewById(R.id.list_empty_view));
        listView.setAdapter(adapter);
    }

    /**
     * The add order fixes the tab indices 0 to 4. These must match dateRanges and the left, middle
     * and right styling in highlightRange.
     */
    private void initRangeButtons(View v) {
        rangeViews.add(v.findViewById(R.id.select_today));
        rangeViews.add(v.findViewById(R.id.select_yesterday));
        TextView sevenDays = v.findViewById(R.id.select_this_week);
        sevenDays.setText("近7天");
        rangeViews.add(sevenDays);
        TextView thirtyDays = v.findViewById(R.id.select_this_mouth);
        thirtyDays.setText("近30天");
        rangeViews.add(thirtyDays);
        // The last view opens the custom date dialog.
        rangeViews.add(v.findViewById(R.id.select_custom));

        for (int i = 0; i < rangeViews.size(); i++) {
            final int index = i;
            rangeViews.get(i).setOnClickListener(view -> {
                // Tabs 0 to 3 take their range from dateRanges, which is computed once per view
                // creation. Only the last tab opens the dialog, and the dialog sets the dates
                // itself on confirm.
                if (index < rangeViews.size() - 1) {
                    highlightRange(index);
                    startDate = DateUtils2.formatSlashDate(dateRanges.get(index)[0]);
                    endDate = DateUtils2.formatSlashDate(dateRanges.get(index)[1]);
                    loadData();
                } else {
                    // A new dialog is built on each tap, so its two fields always start from the
                    // current startDate and endDate.
                    DateRangeDialog dialog = new DateRangeDialog(activity);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
        highlightRange(selectedPosition);
    }

    /**
     * Millisecond bounds for today, yesterday, the last seven days and the last thirty days, each
     * ending at today's end except yesterday.
     */
    private void initDateRanges() {
        dateRanges = new ArrayList<>();
        dateRanges.add(new long[] { DateUtils2.getTodayStart().getTime(), DateUtils2.getTodayEnd().getTime() });
        dateRanges.add(new long[] { DateUtils2.getYesterdayStart().getTime(), DateUtils2.getYesterdayEnd().getTime() });
        dateRanges.add(new long[] { DateUtils2.getDateSixDaysAgo().getTime(), DateUtils2.getTodayEnd().getTime() });
        dateRanges.add(new long[] { DateUtils2.getStartOf29DaysAgo().getTime(), DateUtils2.getTodayEnd().getTime() });
    }

    /**
     * Clears every tab, then styles one. An index outside 0 to 4 falls back to the custom tab,
     * e.g. -1 or 7 becomes 4. Index 0 gets the left-rounded drawable, the last index the
     * right-rounded one, and 1 to 3 a flat colour.
     */
    public void highlightRange(int index) {
        for (int i = 0; i < rangeViews.size(); i++) {
            rangeViews.get(i).setBackgroundResource(android.R.color.transparent);
            rangeViews.get(i).setTextColor(ContextCompat.getColor(appContext, R.color.range_tab_text_normal));
        }
        if (index < 0 || index >= rangeViews.size()) {
            index = rangeViews.size() - 1;
        }
        if (index > 0 && index < rangeViews.size() - 1) {
            rangeViews.get(index).setBackgroundResource(R.color.range_tab_bg_normal);
        } else if (index == 0) {
            rangeViews.get(index).setBackgroundResource(R.drawable.view_blue_left);
        } else {
            rangeViews.get(index).setBackgroundResource(R.drawable.view_blue_right);
        }
        rangeViews.get(index).setTextColor(ContextCompat.getColor(appContext, R.color.range_tab_text_selected));
    }

    private void loadData() {
        // A call during a running request is only recorded here. The reload happens from that
        // request's callback.
        if (loading) {
            reloadPending = true;
            return;
        }
        loading = true;
        if (actionButton != null) {
            actionButton.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.refresh_rotate));
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("start_dt", startDate));
        params.add(new BasicNameValuePair("end_dt", endDate));
        HttpManager.getInstance().newCall(Utils.encryptString(ApiPaths.queryOrderStatPath), params)
                .enqueue(new AbstractTaskCallback() {
                    @Override
                    protected boolean onCallBegin(Call call) {
                        return false;
                    }

                    @Override
                    protected void onSuccess(Call call, TaskResult taskResult) {
                        // The flag is cleared before the pending check so the recursive loadData
                        // is not itself deferred.
                        loading = false;
                        if (actionButton != null) {
                            actionButton.clearAnimation();
                        }
                        // A pending reload means the range changed while this request ran. The
                        // stale result is dropped, so the header dates always match the data
                        // shown.
                        if (reloadPending) {
                            reloadPending = false;
                            loadData();
                            return;
                        }
                        // On a non-200 status the list and header keep their previous contents.
                        if (taskResult.statusCode != 200) {
                            taskResult.handleStatusCode(activity);
                            return;
                        }
                        OrderStatListInfo info = GsonUtils.getGson().fromJson(taskResult.resultJson, OrderStatListInfo.class);
                        List<OrderProfit> list = info.getOrder_profit_list();
                        // A missing list becomes empty rather than null, which lets the list's
                        // empty view show.
                        adapter.setItems(list != null ? list : new ArrayList<OrderProfit>());
                        adapter.notifyDataSetChanged();
                        totalView.setText(String.format("%s ~ %s\n营业额: %s元  成本: %s元\n毛利: %s元  单数: %d",
                                startDate, endDate,
                                Utils.formatNumber(info.getTotal_revenue()),
                                Utils.formatNumber(info.getTotal_cost()),
                                Utils.formatNumber(info.getTotal_profit()),
                                info.getTotal_count()));
                    }

                    @Override
                    protected void onFailure(Call call, Exception e) {
                        // No message is shown on failure. The old data stays, and only the spinner
                        // stops or the pending reload starts.
                        loading = false;
                        if (actionButton != null) {
                            actionButton.clearAnimation();
                        }
                        if (reloadPending) {
                            reloadPending = false;
                            loadData();
                        }
                    }
                });
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        // Also reloads when the activity returns to the foreground. A call that overlaps a running
        // one merges into a single pending reload.
        super.onResume();
        onShowPage();
    }

    /** Custom start and end dates as "yyyy/MM/dd" text. */
    private class DateRangeDialog extends Dialog implements View.OnClickListener {
        private final TextView startText;
        private final TextView endText;
        private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        private final DatePickerDialog startPicker;
        private final DatePickerDialog endPicker;

        public DateRangeDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_date_range_2);
            setCanceledOnTouchOutside(true);

            startText = findViewById(R.id.start_timestamp);
            startText.setText(startDate);
            endText = findViewById(R.id.end_timestamp);
            endText.setText(endDate);
            findViewById(R.id.start_timestamp_container).setOnClickListener(this);
            findViewById(R.id.end_timestamp_container).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);

            Calendar c = Calendar.getInstance();
            // Both pickers open at today's date, not at the dates in the text fields.
            startPicker = new DatePickerDialog(activity, (DatePicker view, int y, int m, int d) -> {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based, the same as Calendar, so they pass straight
                // through.
                calendar.set(y, m, d);
                startText.setText(sdf.format(calendar.getTime()));
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            endPicker = new DatePickerDialog(activity, (DatePicker view, int y, int m, int d) -> {
                Calendar calendar = Calendar.getInstance();
                calendar.set(y, m, d);
                endText.setText(sdf.format(calendar.getTime()));
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right: {
                    String start = startText.getText().toString();
                    String end = endText.getText().toString();
                    // A text comparison works because zero-padded "yyyy/MM/dd" strings sort like
                    // dates, e.g. "2023/12/31" < "2024/01/05". Equal dates pass, giving a one-day
                    // range.
                    if (start.compareTo(end) > 0) {
                        Toast toast = Toast.makeText(appContext, "截止日期必须大于开始日期", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    startDate = start;
                    endDate = end;
                    // Marks the custom tab before loading. loadData runs before dismiss, but it
                    // only enqueues the request.
                    highlightRange(rangeViews.size() - 1);
                    loadData();
                    dismiss();
                    break;
                }
                case R.id.start_timestamp_container:
                    startPicker.show();
                    break;
                case R.id.end_timestamp_container:
                    endPicker.show();
                    break;
            }
        }
    }
}
