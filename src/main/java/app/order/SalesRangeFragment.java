/*
 * Shows sales totals per service item for a chosen date span and reloads them when the span
 * changes. onAttach sets the starting span: the last seven days, or a start and end date passed in
 * the launching intent. onCreateView builds a row of five range tabs, a refresh button and the
 * list. Tabs 0 to 3 map to fixed spans in dateRanges, and the last tab opens DateRangeDialog for a
 * custom pair. Every path ends in loadData, which runs one DataLoadTask at a time and pushes its
 * items into SalesItemAdapter through the handler.
 */
package app.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.task2.DataLoadTask;
import vip.ServiceItem2;

/**
 * 业绩查询
 */
public class SalesRangeFragment extends BaseFragment {
    private Activity activity;
    private Context appContext;
    /**
     * Index of the highlighted tab. The default 2 is the seven-day tab, which matches the span
     * onAttach computes.
     */
    private int selectedPosition = 2;
    private ListView listView;
    private SalesItemAdapter adapter;
    private String startDate;
    private String endDate;
    private ImageButton actionButton;
    /**
     * Task callbacks post their UI work through this handler.
     */
    private Handler handler = new Handler();
    /**
     * Start and end epoch milliseconds, one pair per fixed tab, in tab order.
     */
    private List<long[]> dateRanges;
    private DataLoadTask loadTask;
    /**
     * Set when loadData is called while a load is running; the current dates are loaded once that
     * load ends.
     */
    private boolean reloadPending;
    /**
     * Tab views in display order; the last one is the custom-range tab.
     */
    private List<TextView> rangeViews = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        appContext = activity.getApplicationContext();
        adapter = new SalesItemAdapter(appContext);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Going back six days and counting today gives a seven-day span, e.g. a span that ends on
        // the 10th starts on the 4th.
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        startDate = sdf.format(calendar.getTimeInMillis());
        endDate = sdf.format(System.currentTimeMillis());

        Activity fa = getActivity();

        // 是否有默认的 start / end date
        Intent intent = fa.getIntent();
        if (intent != null) {
            String sdt = intent.getStringExtra("start_dt");
            String edt = intent.getStringExtra("end_dt");
            // The intent replaces the default span only when both dates are non-empty; the tab
            // index then comes from the intent as well, falling back to 2.
            if (!TextUtils.isEmpty(sdt) && !TextUtils.isEmpty(edt)) {
                selectedPosition = intent.getIntExtra("select_position", 2);
                startDate = sdt;
                endDate = edt;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sales_range, container, false);
        initViews(v);

        // This flag gates loading. A page shown before its view exists loads here, and onShowPage
        // loads only after the flag is set.
        mCreated = true;

        if(mShowing){
            onShowPage();
        }
        return v;
    }

    private void initViews(View v) {
        // initRangeButtons must run before bindRangeClicks, which attaches listeners to the views
        // it collects. initDateRanges fixes the spans to the moment the view is built.
        initRangeButtons(v.findViewById(R.id.select_date_area_view));
        initDateRanges();
        bindRangeClicks();

        ActionBar actionBar = v.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(v1 -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        actionButton = actionBar.addImageButton(R.drawable.ic_action_refresh, v1 -> {
            loadData();
        });

        listView = v.findViewById(android.R.id.list);
        TextView emptyView = v.findViewById(R.id.list_empty_view);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        // Opens a detail screen for the tapped item, passing its name and the current span in a
        // bundle, together with the fragment class to host.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // 点击某条sales => 查看销售详情
            ServiceItem2 item = adapter.getSalesItem(position);
            if (item == null) {
                return;
            }
            Intent intent = new Intent(activity, SmartFragmentActivity.class);
            Bundle extras = new Bundle();
            extras.putString("name", item.name);
            extras.putString("startTime", startDate);
            extras.putString("endTime", endDate);
            intent.putExtra("bundle", extras);
            intent.putExtra("extra_fragment_class_name", PayTypeDetailFragment.class.getName());
            startActivityByAnim(intent);
        });
    }

    private void initDateRanges() {
        dateRanges = new ArrayList<>();
        // The pairs line up with tabs 0 to 3. Every pair except the yesterday pair ends at the end
        // of today.
        dateRanges.add(new long[] { DateUtils2.getTodayStart().getTime(), DateUtils2.getTodayEnd().getTime() });
        dateRanges.add(new long[] { DateUtils2.getYesterdayStart().getTime(), DateUtils2.getYesterdayEnd().getTime() });
        dateRanges.add(new long[] { DateUtils2.getDateSixDaysAgo().getTime(), DateUtils2.getTodayEnd().getTime() });
        dateRanges.add(new long[] { DateUtils2.getStartOf29DaysAgo().getTime(), DateUtils2.getTodayEnd().getTime() });
    }

    private void initRangeButtons(View v) {
        rangeViews.add(v.findViewById(R.id.select_today));
        rangeViews.add(v.findViewById(R.id.select_yesterday));

        // These two tabs are relabeled as rolling seven- and thirty-day spans to match dateRanges
        // entries 2 and 3.
        TextView seven_days = v.findViewById(R.id.select_this_week);
        seven_days.setText("近7天");
        rangeViews.add(seven_days);

        TextView thirty_days = v.findViewById(R.id.select_this_mouth);
        thirty_days.setText("近30天");
        rangeViews.add(thirty_days);

        rangeViews.add(v.findViewById(R.id.select_custom));

        // Applies the initial highlight, either the default index or the one from the intent.
        highlightRange(selectedPosition);
    }

    private void bindRangeClicks() {
        for (int i = 0; i < rangeViews.size(); i++) {
            final int index = i;
            rangeViews.get(i).setOnClickListener(v -> {
                // With five tabs and four spans, indices 0 to 3 look up dateRanges and the last
                // index opens the custom dialog instead.
                if (index < rangeViews.size() - 1) {
                    highlightRange(index);
                    startDate = DateUtils2.formatSlashDate(dateRanges.get(index)[0]);
                    endDate = DateUtils2.formatSlashDate(dateRanges.get(index)[1]);
                    loadData();
                } else {
                    DateRangeDialog dialog = new DateRangeDialog(activity);
                    // Skips showing the dialog over an activity that is already finishing.
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
    }

    public void highlightRange(int index) {
        // Resets every tab first so that only the chosen one stays highlighted.
        for (int i = 0; i < rangeViews.size(); i++) {
            rangeViews.get(i).setBackgroundResource(android.R.color.transparent);
            rangeViews.get(i).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_normal));
        }
        // Middle tabs get a flat background, tab 0 gets a left-edge drawable and the last tab
        // (index 4 with five tabs) gets a right-edge drawable.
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

    private void loadData() {
        // Only one load runs at a time; a new request while one is running is deferred until that
        // load ends, and then the current dates are loaded.
        if (loadTask != null) {
            reloadPending = true;
            return;
        }
        // The task receives the dates as they stand now; later changes to startDate or endDate
        // wait for the reloadPending path.
        loadTask = new DataLoadTask(appContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
                // The spinner starts through the handler, so the button is touched on the
                // handler's thread.
                handler.post(() -> {
                    if (actionButton != null) {
                        actionButton.startAnimation(AnimationUtils.loadAnimation(
                            appContext, R.anim.refresh_rotate));
                    }
                });
            }

            @Override
            public void onResult(TaskResult taskResult, Object... values) {
                // values[0] must hold the item list; it is read before any status check.
                ArrayList<ServiceItem2> items = (ArrayList<ServiceItem2>) values[0];
                // Cleared at once so that the loadData call posted below can start a new task.
                loadTask = null;
                handler.post(() -> {
                    if (actionButton != null) {
                        actionButton.clearAnimation();
                    }
                    // A deferred request wins over this result. The result is dropped and the
                    // current dates are loaded instead, so tapping two tabs quickly ends with the
                    // second tab's data.
                    if (reloadPending) {
                        reloadPending = false;
                        loadData();
                        return;
                    }
                    // A non-200 result leaves the list as it was and lets TaskResult react in the
                    // activity.
                    if (taskResult.statusCode != 200) {
                        taskResult.handleStatusCode(activity);
                        return;
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                });
            }
        }, startDate, endDate);
        loadTask.start();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Before the view exists there is no list to fill, so loading waits for onCreateView.
        if (mCreated) {
            loadData();
        }
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads. If a load is already running, loadData defers this request through
        // reloadPending.
        onShowPage();
    }

    private class DateRangeDialog extends Dialog implements View.OnClickListener {
        private TextView startText;
        private TextView endText;
        private SimpleDateFormat sdf;
        private DatePickerDialog startDatePickerDialog;
        private DatePickerDialog endDatePickerDialog;

        /**
         * The dialog starts with the fragment's current span and writes it back only when the user
         * confirms a valid pair.
         */
        public DateRangeDialog(@NonNull Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_date_range_2);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            startText = findViewById(R.id.start_timestamp);
            startText.setText(startDate);

            endText = findViewById(R.id.end_timestamp);
            endText.setText(endDate);

            View startDateView = findViewById(R.id.start_timestamp_container);
            startDateView.setOnClickListener(this);
            View endDateView = findViewById(R.id.end_timestamp_container);
            endDateView.setOnClickListener(this);
            View yesBtn = findViewById(R.id.btn_right);
            yesBtn.setOnClickListener(this);

            sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
            // Both pickers open on today's date, not on the dates shown in the dialog.
            Calendar c = Calendar.getInstance();

            startDatePickerDialog = new DatePickerDialog(activity,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            // DatePicker months are zero-based like Calendar's, so they pass
                            // straight through. The result uses the same yyyy/MM/dd pattern as the
                            // fragment's dates.
                            calendar.set(year, month, dayOfMonth);
                            startText.setText(sdf.format(calendar.getTime()));
                        }
                    },
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));

            endDatePickerDialog = new DatePickerDialog(activity,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(year, month, dayOfMonth);
                            endText.setText(sdf.format(calendar.getTime()));
                        }
                    },
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            final int id = v.getId();
            switch (id) {
                case R.id.btn_right:
                    // The fragment's dates take the pair only once it passes validation.
                    String start = startText.getText().toString();
                    String end = endText.getText().toString();
                    // start date不能大过end date
                    if (start.compareTo(end) > 0) {
                        Toast toast = Toast.makeText(appContext,
                                "截止日期必须大于开始日期", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        startDate = start;
                        endDate = end;
                        // Highlights the last, custom tab, which is index 4 with five tabs.
                        highlightRange(4);
                        loadData();
                        dismiss();
                    }
                    break;
                case R.id.start_timestamp_container:
                    startDatePickerDialog.show();
                    break;
                case R.id.end_timestamp_container:
                    endDatePickerDialog.show();
                    break;
            }
        }
    }
}
