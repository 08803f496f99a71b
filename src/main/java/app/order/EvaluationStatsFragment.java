/*
 * Shows star-rating statistics for order evaluations over a chosen date range and lets the user
 * open the evaluations for one star value. A row of five tabs picks the range: the first four map
 * to fixed ranges built in initDateRanges, and the last opens DateRangeDialog for a custom range.
 * Each range change stores the pair in startTime/endTime, highlights the tab through selectTab and
 * calls loadStats, which posts the range to the server and hands the parsed reply to bindStats.
 * Views must exist before bindStats runs, so onCreateView calls initViews and sets mCreated, and
 * onShowPage loads only after that; each onResume reloads.
 */
package app.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.OrderEvaluationStarInfo;
import com.draveto.auto.util.DateRangeUtils;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.fragment.BaseFragment;
import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements View.OnClickListener itself so the five star rows share one handler, onClick, which
 * tells them apart by view id.
 */
public class EvaluationStatsFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private Activity mActivity;
    private TextView oneStarText;
    private TextView twoStarText;
    private TextView threeStarText;
    private TextView fourStarText;
    private TextView fiveStarText;
    private TextView orderCountText;
    private TextView orderEvaluationCountText;
    private TextView evaluationCountText;
    private TextView averageText;
    private TextView ringRatioText;
    private View divider;
    private ImageButton refreshButton;
    /**
     * Pattern for the custom-range dialog's start and end labels; the dates sent to the server are
     * formatted by DateUtils2.formatSlashDate instead.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Holds long[2] pairs of start and end millis, one per fixed tab; index i pairs with tab i, so
     * it must stay one entry shorter than tabViews, whose last tab is the custom range.
     */
    private List dateRanges;
    /**
     * Index of the highlighted tab; 2 is the third tab, relabelled as this month in initTabs,
     * matching the month-to-date defaults below.
     */
    private int selectedIndex = 2;
    /**
     * Default until onAttach replaces both bounds with DateRangeUtils values; every request and
     * every star drill-down reads this pair.
     */
    private long startTime = DateUtils2.getFirstDayOfCurrentMonth().getTime();
    private long endTime = DateUtils2.getTodayEnd().getTime();
    private List tabViews = new ArrayList();

    /**
     * Built once per view creation, so a screen left open past midnight keeps the earlier day's
     * ranges until the view is rebuilt. The order must match initTabs: today, yesterday, month to
     * date, last month.
     */
    private void initDateRanges() {
        dateRanges = new ArrayList();
        dateRanges.add(new long[]{DateUtils2.getTodayStart().getTime(), DateUtils2.getTodayEnd().getTime()});
        dateRanges.add(new long[]{DateUtils2.getYesterdayStart().getTime(), DateUtils2.getYesterdayEnd().getTime()});
        dateRanges.add(new long[]{DateUtils2.getFirstDayOfCurrentMonth().getTime(), DateUtils2.getTodayEnd().getTime()});
        dateRanges.add(new long[]{DateUtils2.getLastMonthStart().getTime(), DateUtils2.getLastMonthEnd().getTime()});
    }

    /**
     * Collects the tabs in display order; two layout tabs are relabelled so their ranges line up
     * with dateRanges indices 2 and 3.
     */
    private void initTabs(View view) {
        tabViews.add((TextView) view.findViewById(R.id.select_today));
        tabViews.add((TextView) view.findViewById(R.id.select_yesterday));
        TextView view2 = (TextView) view.findViewById(R.id.select_this_week);
        view2.setText("本月");
        tabViews.add(view2);
        TextView view3 = (TextView) view.findViewById(R.id.select_this_mouth);
        view3.setText("上月");
        tabViews.add(view3);
        tabViews.add((TextView) view.findViewById(R.id.select_custom));
        // Runs before divider is assigned in initViews, so here only the tab styling takes effect
        // and the divider keeps its layout visibility.
        selectTab(selectedIndex);
    }

    private void initViews(View view) {
        // initTabs gets the tab area view, not the root, so its id lookups search only inside that
        // container.
        initTabs(view.findViewById(R.id.select_date_area_view));
        initDateRanges();
        // Must follow both initTabs and initDateRanges, since the listeners index into tabViews
        // and dateRanges.
        bindTabClicks();
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                Activity activity = EvaluationStatsFragment.this.getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        // Kept so loadStats can spin the button while a request runs and stop it when the request
        // ends.
        this.refreshButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                EvaluationStatsFragment.this.loadStats();
            }
        });
        // All five star rows go to this fragment's onClick.
        view.findViewById(R.id.container_star_one).setOnClickListener(this);
        view.findViewById(R.id.container_star_two).setOnClickListener(this);
        view.findViewById(R.id.container_star_three).setOnClickListener(this);
        view.findViewById(R.id.container_star_four).setOnClickListener(this);
        view.findViewById(R.id.container_star_five).setOnClickListener(this);
        this.oneStarText = (TextView) view.findViewById(R.id.star_one);
        this.twoStarText = (TextView) view.findViewById(R.id.star_two);
        this.threeStarText = (TextView) view.findViewById(R.id.star_three);
        this.fourStarText = (TextView) view.findViewById(R.id.star_four);
        this.fiveStarText = (TextView) view.findViewById(R.id.star_five);
        this.orderCountText = (TextView) view.findViewById(R.id.tv_complete);
        this.orderEvaluationCountText = (TextView) view.findViewById(R.id.tv_invite);
        this.evaluationCountText = (TextView) view.findViewById(R.id.tv_receive);
        this.averageText = (TextView) view.findViewById(R.id.tv_average);
        this.ringRatioText = (TextView) view.findViewById(R.id.tv_ring_ratio);
        this.divider = view.findViewById(R.id.fl_ratio);
    }

    private void bindTabClicks() {
        int i = 0;
        while (i < this.tabViews.size()) {
            // Copy of the loop index captured by the listener, so each tab keeps its own position.
            final int i2 = i;
            ((TextView) this.tabViews.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // Tabs 0 to 3 take their range from dateRanges at the same index; tapping tab
                    // 1, for example, sets the yesterday bounds, highlights it and reloads. Only
                    // the last tab skips this branch.
                    if (i2 < EvaluationStatsFragment.this.tabViews.size() - 1) {
                        EvaluationStatsFragment.this.selectTab(i2);
                        EvaluationStatsFragment.this.startTime = ((long[]) EvaluationStatsFragment.this.dateRanges.get(i2))[0];
                        EvaluationStatsFragment.this.endTime = ((long[]) EvaluationStatsFragment.this.dateRanges.get(i2))[1];
                        EvaluationStatsFragment.this.loadStats();
                        return;
                    }
                    // the last tab opens a custom date range dialog
                    Dialog dateRangeDialog = new DateRangeDialog(EvaluationStatsFragment.this.mActivity);
                    // The dialog is built before this check but is not shown once the host
                    // activity is finishing.
                    if (EvaluationStatsFragment.this.mActivity.isFinishing()) {
                        return;
                    }
                    dateRangeDialog.show();
                }
            });
            i++;
        }
    }

    /**
     * Requests the star summary for the current startTime and endTime; each call starts a new
     * request, and the reply is bound only when the TaskResult reports success.
     */
    private void loadStats() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new BasicNameValuePair("start_dt", DateUtils2.formatSlashDate(this.startTime)));
        arrayList.add(new BasicNameValuePair("end_dt", DateUtils2.formatSlashDate(this.endTime)));
        // The endpoint path goes through Utils.encryptString before the call is built; the
        // name/value pairs are the request parameters.
        HttpManager.getInstance().newCall(Utils.encryptString(ApiPaths.queryOrderEvaluationStarPath), arrayList).enqueue(new AbstractTaskCallback() {
            @Override
            public void onTaskStarted() {
                if (EvaluationStatsFragment.this.refreshButton != null) {
                    EvaluationStatsFragment.this.refreshButton.startAnimation(AnimationUtils.loadAnimation(EvaluationStatsFragment.this.mContext, R.anim.refresh_rotate));
                }
            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult taskResult) {
                // The spin animation is cleared here and in onFailure, so it stops after every
                // finished request.
                if (EvaluationStatsFragment.this.refreshButton != null) {
                    EvaluationStatsFragment.this.refreshButton.clearAnimation();
                }
                if (taskResult.isSuccessful()) {
                    // Parses the reply JSON into OrderEvaluationStarInfo and fills every statistic
                    // view in one pass.
                    EvaluationStatsFragment.this.bindStats((OrderEvaluationStarInfo) GsonUtils.getGson().fromJson(taskResult.resultJson, OrderEvaluationStarInfo.class));
                } else {
                    // Non-success results are handed to TaskResult with the host activity and
                    // nothing is rebound, so the views keep the previous range's numbers.
                    taskResult.handleStatusCode(EvaluationStatsFragment.this.mActivity);
                }
            }

            @Override
            protected void onFailure(Call call, Exception exc) {
                if (EvaluationStatsFragment.this.refreshButton != null) {
                    EvaluationStatsFragment.this.refreshButton.clearAnimation();
                }
                // A failed request leaves the previous values on screen and only shows a short
                // toast asking to retry.
                Toast.makeText(EvaluationStatsFragment.this.mContext, "加载失败，请重试", 0).show();
            }
        });
    }

    /**
     * Expects a non-null star entity; counts become text by string concatenation, and the average
     * is rounded to two decimals, so 4.567 shows as 4.57.
     */
    private void bindStats(OrderEvaluationStarInfo orderEvaluationStarInfo) {
        OrderEvaluationStarInfo.StarEntity star = orderEvaluationStarInfo.getStar();
        this.oneStarText.setText("" + star.getOne_num());
        this.twoStarText.setText("" + star.getTwo_num());
        this.threeStarText.setText("" + star.getThree_num());
        this.fourStarText.setText("" + star.getFour_num());
        this.fiveStarText.setText("" + star.getFive_num());
        this.orderCountText.setText("" + orderEvaluationStarInfo.getOrder_count());
        this.orderEvaluationCountText.setText("" + orderEvaluationStarInfo.getOrder_evaluation_count());
        this.evaluationCountText.setText("" + orderEvaluationStarInfo.getEvaluation_count());
        this.averageText.setText(String.format("%.2f", Double.valueOf(orderEvaluationStarInfo.getAverage_num())));
        // The ratio is a fraction shown as an unsigned percent; its direction is carried by the
        // icon and the text color.
        double ring_ratio = orderEvaluationStarInfo.getRing_ratio();
        Drawable d;
        // Zero counts as growth. 0.125 shows 12.50% with the up icon in the highlight color, while
        // -0.05 takes the else branch and shows 5.00% with the down icon in the tint color.
        if (ring_ratio >= 0.0d) {
            d = ContextCompat.getDrawable(InitApp.getAppContext(), R.drawable.ic_trending_up);
            this.ringRatioText.setTextColor(ContextCompat.getColor(InitApp.getAppContext(), R.color.highlight_text));
            this.ringRatioText.setText(String.format("%.2f", Double.valueOf(100.0d * ring_ratio)) + "%");
            d.setColorFilter(ContextCompat.getColor(this.mContext, R.color.highlight_text), PorterDuff.Mode.SRC_IN);
        } else {
            d = ContextCompat.getDrawable(InitApp.getAppContext(), R.drawable.ic_trending_down);
            d.setColorFilter(ContextCompat.getColor(this.mContext, R.color.evaluation_stats_tint), PorterDuff.Mode.SRC_IN);
            this.ringRatioText.setText(String.format("%.2f", Double.valueOf(-(100.0d * ring_ratio))) + "%");
            this.ringRatioText.setTextColor(ContextCompat.getColor(InitApp.getAppContext(), R.color.evaluation_stats_tint));
        }
        // setCompoundDrawables draws the drawable within its own bounds, so they are set to its
        // intrinsic size here; a fresh drawable's bounds are empty.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        this.ringRatioText.setCompoundDrawables(d, null, null, null);
    }

    /**
     * Records the index and restyles every tab: all are reset to the normal look, then the chosen
     * one gets the selected text color and a background chosen by its position.
     */
    public void selectTab(int i) {
        this.selectedIndex = i;
        for (int i2 = 0; i2 < this.tabViews.size(); i2++) {
            ((TextView) this.tabViews.get(i2)).setBackgroundResource(17170445);
            ((TextView) this.tabViews.get(i2)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_normal));
        }
        // The first and last tabs get the left and right end-piece drawables, middle tabs the
        // plain background color; index 4, the custom tab, gets the right-hand drawable.
        if (i <= 0 || i >= this.tabViews.size() - 1) {
            if (i == 0) {
                ((TextView) this.tabViews.get(i)).setBackgroundResource(R.drawable.view_blue_left);
                ((TextView) this.tabViews.get(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
            } else {
                ((TextView) this.tabViews.get(i)).setBackgroundResource(R.drawable.view_blue_right);
                ((TextView) this.tabViews.get(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
            }
        } else {
            ((TextView) this.tabViews.get(i)).setBackgroundResource(R.color.range_tab_bg_normal);
            ((TextView) this.tabViews.get(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.range_tab_text_selected));
        }
        // The ratio area gets visibility 0 only for the two month tabs, indices 2 and 3, and 8 for
        // today, yesterday and custom.
        if (this.divider != null) {
            int i3 = this.selectedIndex;
            if (i3 == 2 || i3 == 3) {
                this.divider.setVisibility(0);
            } else {
                this.divider.setVisibility(8);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        this.startTime = DateRangeUtils.getStartMillis();
        this.endTime = DateRangeUtils.getEndMillis();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Each branch passes the same range extras and differs only in the star value;
        // SmartFragmentActivity receives OrderEvaluationFragment's class name in
        // extra_fragment_class_name.
        if (view == null) {
            return;
        }
        // Each star row opens the evaluation list with the current range and a star value. The ids
        // are not in star order: R.id.container_star_one opens 1-star and R.id.container_star_five opens 5-star.
        switch (view.getId()) {
            case R.id.container_star_five:
                Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", OrderEvaluationFragment.class.getName());
                intent.putExtra("start_ts", this.startTime);
                intent.putExtra("end_ts", this.endTime);
                intent.putExtra("star", 5);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                return;
            case R.id.container_star_four:
                Intent intent2 = new Intent(getActivity(), SmartFragmentActivity.class);
                intent2.putExtra("extra_fragment_class_name", OrderEvaluationFragment.class.getName());
                intent2.putExtra("start_ts", this.startTime);
                intent2.putExtra("end_ts", this.endTime);
                intent2.putExtra("star", 4);
                getActivity().startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                return;
            case R.id.container_star_one:
                Intent intent3 = new Intent(getActivity(), SmartFragmentActivity.class);
                intent3.putExtra("extra_fragment_class_name", OrderEvaluationFragment.class.getName());
                intent3.putExtra("start_ts", this.startTime);
                intent3.putExtra("end_ts", this.endTime);
                intent3.putExtra("star", 1);
                getActivity().startActivity(intent3);
                getActivity().overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                return;
            case R.id.container_star_three:
                Intent intent4 = new Intent(getActivity(), SmartFragmentActivity.class);
                intent4.putExtra("extra_fragment_class_name", OrderEvaluationFragment.class.getName());
                intent4.putExtra("start_ts", this.startTime);
                intent4.putExtra("end_ts", this.endTime);
                intent4.putExtra("star", 3);
                getActivity().startActivity(intent4);
                getActivity().overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                return;
            case R.id.container_star_two:
                Intent intent5 = new Intent(getActivity(), SmartFragmentActivity.class);
                intent5.putExtra("extra_fragment_class_name", OrderEvaluationFragment.class.getName());
                intent5.putExtra("start_ts", this.startTime);
                intent5.putExtra("end_ts", this.endTime);
                intent5.putExtra("star", 2);
                getActivity().startActivity(intent5);
                getActivity().overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates without attaching to the parent, wires the views, then sets mCreated so
        // onShowPage may load.
        View inflate = layoutInflater.inflate(R.layout.fragment_evaluation_stats, viewGroup, false);
        initViews(inflate);
        this.mCreated = true;
        return inflate;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming goes through onShowPage, so the statistics reload each time the fragment
        // resumes once its view exists.
        onShowPage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Keeps loadStats from running before onCreateView has built the views that bindStats
        // writes to.
        if (this.mCreated) {
            loadStats();
        }
    }

    /**
     * Holds its own copy of the bounds so picked dates stay pending; the fragment's range changes
     * only when the confirm button passes the order check.
     */
    private class DateRangeDialog extends Dialog implements View.OnClickListener {
        private long endTime;
        private TextView endDateText;
        private long startTime;
        private TextView startDateText;

        public DateRangeDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_date_range_4);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            // Starts from the fragment's current range, so reopening shows the last applied range
            // and drops edits from an earlier dialog that was never confirmed.
            this.startTime = EvaluationStatsFragment.this.startTime;
            this.endTime = EvaluationStatsFragment.this.endTime;
            this.startDateText = (TextView) findViewById(R.id.start_date);
            this.endDateText = (TextView) findViewById(R.id.end_date);
            this.startDateText.setText(EvaluationStatsFragment.this.dateFormat.format(Long.valueOf(EvaluationStatsFragment.this.startTime)));
            this.endDateText.setText(EvaluationStatsFragment.this.dateFormat.format(Long.valueOf(EvaluationStatsFragment.this.endTime)));
            findViewById(R.id.start_timestamp_container).setOnClickListener(this);
            findViewById(R.id.end_timestamp_container).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            int id = v.getId();
            // Dispatch by id: R.id.btn_right confirms, R.id.end_timestamp_container picks the end date, and R.id.start_timestamp_container
            // picks the start date.
            if (id != R.id.btn_right) {
                if (id != R.id.end_timestamp_container) {
                    if (id == R.id.start_timestamp_container) {
                        Calendar instance = Calendar.getInstance();
                        instance.setTimeInMillis(this.startTime);
                        // Opens on the pending start date; the listener replaces only the date
                        // fields of the pending start, keeping its previous time of day.
                        DatePickerDialog startDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                                Calendar instance = Calendar.getInstance();
                                instance.setTimeInMillis(DateRangeDialog.this.startTime);
                                instance.set(1, year);
                                instance.set(2, month);
                                instance.set(5, day);
                                DateRangeDialog.this.startTime = instance.getTimeInMillis();
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                DateRangeDialog.this.startDateText.setText(simpleDateFormat.format(Long.valueOf(DateRangeDialog.this.startTime)));
                            }
                        }, instance.get(1), instance.get(2), instance.get(5));
                        startDatePicker.setAccentColor(InitApp.getAppContext().getResources().getColor(R.color.picker_accent));
                        // Shown through the fragment's parent fragment manager, under the same tag
                        // as the end picker.
                        startDatePicker.show(EvaluationStatsFragment.this.getParentFragmentManager(), "DatePicker");
                    }
                } else {
                    Calendar instance2 = Calendar.getInstance();
                    instance2.setTimeInMillis(this.endTime);
                    // Works like the start picker for the end bound. Since the time of day is
                    // kept, a start and end on the same date pass the confirm check as long as the
                    // start's time is not later than the end's.
                    DatePickerDialog endDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                                Calendar instance = Calendar.getInstance();
                                instance.setTimeInMillis(DateRangeDialog.this.endTime);
                                instance.set(Calendar.YEAR, year);
                                instance.set(Calendar.MONTH, month);
                                instance.set(Calendar.DAY_OF_MONTH, day);
                                DateRangeDialog.this.endTime = instance.getTimeInMillis();
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                DateRangeDialog.this.endDateText.setText(simpleDateFormat.format(Long.valueOf(DateRangeDialog.this.endTime)));
                            }
                        }, instance2.get(1), instance2.get(2), instance2.get(5));
                    endDatePicker.setAccentColor(InitApp.getAppContext().getResources().getColor(R.color.picker_accent));
                    endDatePicker.show(EvaluationStatsFragment.this.getParentFragmentManager(), "DatePicker");
                }
            } else {
                // Equal values are accepted; only a start later than the end is refused, with a
                // toast and the dialog left open.
                if (this.startTime > this.endTime) {
                    Toast makeText = Toast.makeText(EvaluationStatsFragment.this.mContext, "截止日期必须大于开始日期", 0);
                    makeText.setGravity(17, 0, 0);
                    makeText.show();
                    return;
                }
                // Highlights the custom tab, copies the pending range into the fragment, reloads
                // and then closes the dialog.
                EvaluationStatsFragment.this.selectTab(EvaluationStatsFragment.this.tabViews.size() - 1);
                EvaluationStatsFragment.this.startTime = this.startTime;
                EvaluationStatsFragment.this.endTime = this.endTime;
                EvaluationStatsFragment.this.loadStats();
                dismiss();
            }
        }
    }
}
