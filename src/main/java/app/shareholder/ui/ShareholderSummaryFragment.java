/*
 * Shows a shareholder's summary and a per-vehicle bonus list for a chosen date range. querySummary
 * loads the ShareholderInfo that updateViews draws, and queryList loads the CarBonusItem rows plus
 * totals into VehicleStatAdapter and the totals views. Both run on background threads, spin the
 * shared refresh button and post results to the UI thread. The range comes from DateRangeUtils in
 * onAttach and changes through two date pickers, each of which reruns only the list query. Tapping
 * a vehicle opens CarBonusListFragment with its plate and the same range. Back finishes every
 * activity in ActivityStack; the left action-bar button does the same, then opens the login
 * screen.
 */
package app.shareholder.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import shareholder.CarBonusItem;
import shareholder.CarBonusSummary;
import shareholder.ShareholderInfo;
import com.draveto.auto.R;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.LoginActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.shareholder.data.thread.ShareholderQueryCarBonusListThread;
import com.draveto.auto.shareholder.data.thread.ShareholderQueryThread;
import com.draveto.auto.util.DateRangeUtils;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ShareholderSummaryFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Activity activity;
    private Context context;

    private ActionBar actionBar;
    private TextView shareholderButton;
    private ImageButton refreshButton;

    private TextView salesView;
    private TextView costView;
    private TextView revenueText;
    private TextView rateText;
    private TextView dateText;
    private TextView shareView;
    private TextView profitView;

    private ListView listView;
    private VehicleStatAdapter adapter;

    private TextView startDateView;
    private TextView endDateView;

    /**
     * Range bounds in milliseconds; queries receive them divided by 1000, while the date views
     * format them directly.
     */
    private long startTime;
    private long endTime;

    /**
     * Each thread field is non-null while its query runs and is cleared in its onResult.
     */
    private ShareholderQueryThread summaryThread;
    private ShareholderQueryCarBonusListThread listThread;
    /**
     * Set when queryList is called during a running list query; the result handler then drops that
     * result and starts one fresh query, so several calls in a row collapse into a single rerun.
     */
    private boolean listQueryPending;
    /**
     * Starts as an empty ShareholderInfo and is replaced only by a summary result with status 200.
     */
    private ShareholderInfo summary = new ShareholderInfo();

    /**
     * Only one list query may run at a time; the field is cleared in onResult, so a call made
     * while one is running is remembered and run once the result arrives.
     */
    private void queryList() {
        if (listThread != null) {
            listQueryPending = true;
            return;
        }

        // the thread expects times in seconds
        listThread = new ShareholderQueryCarBonusListThread(
                context, new ConfirmCallback() {

            @Override
            public void onResult(final TaskResult taskResult, Object... entity) {
                // entity[0] carries the vehicle rows and entity[1] the totals for the same range.
                final ArrayList list = (ArrayList) entity[0];
                final CarBonusSummary v = (CarBonusSummary) entity[1];
                // Cleared before posting, so the queryList call in the UI runnable below finds no
                // running thread and can start.
                listThread = null;

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A newer request arrived while this query ran, so this result is
                        // discarded and the refresh button is left spinning, since the next query
                        // starts at once.
                        if (listQueryPending) {
                            listQueryPending = false;
                            queryList();
                            return;
                        }

                        refreshButton.clearAnimation();

                        // Only status 200 updates the views; any other code goes to
                        // handleStatusCode with the activity, and the previous rows and totals
                        // stay on screen.
                        if (taskResult.statusCode == 200) {
                            salesView.setText(Utils.formatNumber(v.sales));
                            costView.setText(Utils.formatNumber(v.cost));
                            shareView.setText(Utils.formatNumber(v.share));
                            profitView.setText(Utils.formatNumber(v.profit));

                            // Totals and rows are set from the same response, so the list and the
                            // totals views always match.
                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }

            @Override
            public void onTaskStarted() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Animation anim = AnimationUtils.loadAnimation(
                                context, R.anim.refresh_rotate);
                        refreshButton.startAnimation(anim);
                    }
                });
            }
        }, startTime / 1000, endTime / 1000);
        // Integer division drops the milliseconds, e.g. 1,700,000,000,999 ms reaches the thread as
        // 1,700,000,000.
        listThread.start();
    }

    private void querySummary() {
        // Unlike queryList, a call made while a summary query runs is dropped, not queued.
        if (summaryThread != null) return;

        summaryThread = new ShareholderQueryThread(
                context, new ConfirmCallback() {

            @Override
            public void onResult(final TaskResult taskResult, Object... entity) {
                final ShareholderInfo si = (ShareholderInfo) entity[0];
                // Cleared on the worker thread before posting, so another refresh may start a new
                // summary query right away.
                summaryThread = null;

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Both queries share this button, so whichever finishes first stops the
                        // spin even while the other is still running.
                        refreshButton.clearAnimation();

                        if (taskResult.statusCode == 200) {
                            // updateViews reads only this field, so it must be replaced first; on
                            // failure the previous summary stays shown.
                            summary = si;
                            updateViews();
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });

            }

            @Override
            public void onTaskStarted() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Animation an = AnimationUtils.loadAnimation(
                                context, R.anim.refresh_rotate);
                        refreshButton.startAnimation(an);
                    }
                });
            }
        });
        summaryThread.start();
    }

    private void initViews(View view) {
        actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes every activity tracked by ActivityStack, then opens the login screen.
                ActivityStack.getInstance().finishAll();

                Intent intent;
                intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_close_enter,
                        R.anim.nav_close_exit);
            }
        });

        // Refresh reruns both queries; each has its own in-flight guard.
        refreshButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                querySummary();
                queryList();
            }
        });

        actionBar.addImageButton(R.drawable.more, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name",
                        ShareholderSettingsFragment.class.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter,
                        R.anim.nav_open_exit);
            }
        });

        // queryList fills these four views from the CarBonusSummary totals: sales, cost, share and
        // profit, in that order.
        salesView = (TextView) view.findViewById(R.id.total_order_count);
        costView = (TextView) view.findViewById(R.id.total_revenue);
        shareView = (TextView) view.findViewById(R.id.total_profit);
        profitView = (TextView) view.findViewById(R.id.total_bonus);

        // These three views, the title, the date views and the shareholder button are all filled
        // by updateViews from summary.
        revenueText = (TextView) view.findViewById(R.id.money);
        rateText = (TextView) view.findViewById(R.id.ratio);
        dateText = (TextView) view.findViewById(R.id.share_timestamp);

        // The empty view shows whenever the adapter count is zero, including before the first list
        // result.
        listView = (ListView) view.findViewById(android.R.id.list);
        TextView empty = (TextView) view.findViewById(R.id.list_empty_view);
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        startDateView = (TextView) view.findViewById(R.id.start_date);
        endDateView = (TextView) view.findViewById(R.id.end_date);
        shareholderButton = (TextView) view.findViewById(R.id.tv_promote);
        // The fragment's own onClick dispatches these three views by id.
        shareholderButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
    }

    private void updateViews() {
        // The button shows only when showShareholders is exactly 1; any other value hides it and
        // frees its space.
        if (summary.showShareholders == 1) {
            shareholderButton.setVisibility(View.VISIBLE);
        } else {
            shareholderButton.setVisibility(View.GONE);
        }
        actionBar.titleView.setText(summary.name);
        revenueText.setText(String.format("%s元", Utils.formatNumber(summary.revenue)));
        // %% prints a literal percent sign, so a formatted rate of 12.5 shows as 12.5%.
        rateText.setText(String.format("%s%%", Utils.formatNumber(summary.rate)));

        // A new formatter is built on each call, using the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // the summary timestamp is in seconds
        dateText.setText(format.format(summary.timestamp * 1000L));

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

        // startTime and endTime are already milliseconds, so unlike the summary timestamp they are
        // not scaled.
        startDateView.setText(format1.format(startTime));
        endDateView.setText(format1.format(endTime));
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);

        activity = act;
        context = activity.getApplicationContext();

        // Created on attach, before onCreateView, so initViews can hand it to the list and it
        // survives view recreation.
        adapter = new VehicleStatAdapter(context);

        // Each attach resets the range to the DateRangeUtils defaults.
        startTime = DateRangeUtils.getDefaultStartTime();
        endTime = DateRangeUtils.getDefaultEndTime();
    }

    @Override
    public boolean onBackPressed() {
        // Finishes every activity ActivityStack tracks, without opening the login screen as the
        // left action-bar button does.
        ActivityStack.getInstance().finishAll();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;

        switch (view.getId()) {
            case R.id.tv_promote:
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name",
                        ShareholderInfoFragment.class.getName());
                intent.putExtra(ShareholderInfoFragment.NAME_EXTRA_KEY,
                        summary.name);
                startActivityByAnim(intent);
                break;

            case R.id.start_date:
                // The picker opens on the date of the current startTime.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(startTime);

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                                // Only year, month and day change, so the old time of day is kept,
                                // e.g. a start at 00:00 stays at 00:00 on the picked day;
                                // Calendar.MONTH counts from 0.
                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(startTime);
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, month);
                                c.set(Calendar.DAY_OF_MONTH, day);
                                startTime = c.getTimeInMillis();

                                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                                startDateView.setText(s.format(startTime));

                                // Only the list depends on the range, so the summary is not
                                // requeried; if a list query is already running, queryList marks
                                // it pending.
                                queryList();
                            }
                        },
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                dpd.show(getParentFragmentManager(), "DatePicker");
                break;

            case R.id.end_date:
                Calendar cc = Calendar.getInstance();
                // The picker opens on the date of the current endTime.
                cc.setTimeInMillis(endTime);

                DatePickerDialog dpde = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                                // Same as for the start: endTime keeps its time of day, e.g. an
                                // end at 23:59 stays at 23:59 on the picked day.
                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(endTime);
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, month);
                                c.set(Calendar.DAY_OF_MONTH, day);
                                endTime = c.getTimeInMillis();

                                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                                endDateView.setText(s.format(endTime));

                                // Reruns only the list query for the new range; a running query
                                // makes it pending instead.
                                queryList();
                            }
                        },
                        cc.get(Calendar.YEAR),
                        cc.get(Calendar.MONTH),
                        cc.get(Calendar.DAY_OF_MONTH)
                );
                dpde.setAccentColor(context.getResources().getColor(R.color.picker_accent));
                dpde.show(getParentFragmentManager(), "DatePicker");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shareholder_summary,
                container, false);

        initViews(view);

        // Setting mCreated before checking mShowing lets onShowPage query now if the page is
        // already visible.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down so a later onShowPage starts no query.
        mCreated = false;

        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getStat returns null for positions past the list, so such a click is ignored.
        CarBonusItem listItem = adapter.getStat(position);
        if (listItem == null) return;

        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name",
                CarBonusListFragment.class.getName());
        intent.putExtra("extra_plate_num", listItem.plateNum);
        // The range is passed in milliseconds; CarBonusListFragment divides it by 1000 itself when
        // it queries.
        intent.putExtra("extra_start_time", startTime);
        intent.putExtra("extra_end_time", endTime);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter,
                R.anim.nav_open_exit);
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        // Queries only once the view exists; onCreateView calls onShowPage itself if the page was
        // already showing.
        if (mCreated) {
            querySummary();
            queryList();
        }
    }
}
