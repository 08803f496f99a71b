/*
 * Shows the tickets entered within a chosen date range. The range comes from a tab bar: today,
 * yesterday, the last seven days, this month, or a custom range picked in a dialog. A range click
 * or the refresh button triggers loadTickets. That call sends the start and end dates to the
 * server, parses the reply into TicketInfo items, sorts them newest first, and hands them to a
 * TicketAdapter. The dialog edits its own copy of the dates and writes them back to the fragment
 * only on a valid confirm. Tapping a ticket opens it in an edit screen that does not allow its
 * type to be changed.
 */
package app.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.fragment.BaseFragment;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.TicketInfo;
import com.draveto.auto.model.TicketListInfo;
import com.draveto.auto.util.DateRangeUtils;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.Collator;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TicketListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private Activity activity;
    private Context context;

    private TicketAdapter adapter;

    private ListView listView;

    /**
     * Current query bounds in epoch milliseconds. They are set from DateRangeUtils defaults in
     * onAttach, then by range clicks or the dialog's confirm.
     */
    public long startTime;
    public long endTime;

    /**
     * Holds four long pairs of {start, end}. Index i pairs with rangeViews index i. rangeViews has
     * one extra, final entry for the custom range.
     */
    private List ranges;
    private List rangeViews = new ArrayList();

    private ImageButton refreshButton;

    /**
     * Dates are sent as slash-formatted days, so only the day part of startTime and endTime
     * reaches the server. The refresh icon spins from onTaskStarted until either outcome clears
     * it.
     */
    private void loadTickets() {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("start_dt", DateUtils2.formatSlashDate(startTime)));
        params.add(new BasicNameValuePair("end_dt", DateUtils2.formatSlashDate(endTime)));

        Call call = HttpManager.getInstance().newCall(Utils.decryptString(ApiPaths.queryTicketListPath), params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected void onFailure(Call call, Exception e) {
                if (refreshButton != null) {
                    refreshButton.clearAnimation();
                }
                Toast.makeText(context, "加载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                if (refreshButton != null) {
                    refreshButton.clearAnimation();
                }
                // On a non-200 status the adapter keeps its previous tickets, and the status is
                // passed to result.handleStatusCode.
                if (result.statusCode == 200) {
                    TicketListInfo ticketListInfo = GsonUtils.getGson().fromJson(result.resultJson, TicketListInfo.class);
                    List<TicketInfo> tickets = ticketListInfo.getTicket_list();

                    // Sorting in place before setTickets means the adapter receives the list
                    // already ordered.
                    Collections.sort(tickets, comparator);

                    adapter.setTickets(tickets);
                    adapter.notifyDataSetChanged();
                } else {
                    result.handleStatusCode(activity);
                }
            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            public void onTaskStarted() {
                if (refreshButton != null) {
                    refreshButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_animation));
                }
            }
        });
    }

    /**
     * The order of these entries must match the first four views added in initRangeViews.
     * bindRangeClicks maps a clicked view's index straight into this list.
     */
    private void initRanges() {
        ranges = new ArrayList();

        // 今天
        ranges.add(new long[]{DateUtils2.getTodayStart().getTime(), DateUtils2.getTodayEnd().getTime()});

        // 昨天
        ranges.add(new long[]{DateUtils2.getYesterdayStart().getTime(), DateUtils2.getYesterdayEnd().getTime()});

        // 最近7天
        ranges.add(new long[]{DateUtils2.getDateSixDaysAgo().getTime(), DateUtils2.getTodayEnd().getTime()});

        // 本月(默认)
        ranges.add(new long[]{DateUtils2.getFirstDayOfCurrentMonth().getTime(), DateUtils2.getTodayEnd().getTime()});
    }

    /**
     * Adds five views in a fixed order: today, yesterday, seven days, this month, more. The last
     * one opens the custom-range dialog and has no entry in ranges.
     */
    private void initRangeViews(View rangeBar) {
        TextView range = (TextView) rangeBar.findViewById(R.id.tv_today);
        rangeViews.add(range);

        range = (TextView) rangeBar.findViewById(R.id.tv_yesterday);
        rangeViews.add(range);

        range = (TextView) rangeBar.findViewById(R.id.tv_last_seven_days);
        range.setText("近7天");
        rangeViews.add(range);

        range = (TextView) rangeBar.findViewById(R.id.tv_this_month);
        rangeViews.add(range);

        range = (TextView) rangeBar.findViewById(R.id.tv_more);
        rangeViews.add(range);

        // Index 3 is this month, which is marked as selected at start.
        highlightRange(3);
    }

    /**
     * initRanges runs after initRangeViews, but both run before bindRangeClicks. A click can read
     * ranges only after the handlers exist.
     */
    private void initViews(View fragmentView) {
        View rangeBar = fragmentView.findViewById(R.id.range_bar);
        initRangeViews(rangeBar);
        initRanges();
        bindRangeClicks();

        ActionBar actionBar = (ActionBar) fragmentView.findViewById(com.luck.picture.lib.R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity hostActivity = getActivity();
                if (hostActivity != null) {
                    hostActivity.finish();
                    hostActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });
        // The returned button is kept so that loadTickets can start and stop its rotation.
        refreshButton = actionBar.addImageButton(R.drawable.ic_refresh_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTickets();
            }
        });

        listView = (ListView) fragmentView.findViewById(android.R.id.list);
        TextView emptyView = (TextView) fragmentView.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        // The adapter already exists, because onAttach creates it before onCreateView runs.
        listView.setAdapter(adapter);
    }

    /**
     * Each handler captures its own final index, because the loop variable cannot be used inside
     * the anonymous class.
     */
    private void bindRangeClicks() {
        for (int i = 0; i < rangeViews.size(); i++) {
            final int index = i;
            ((TextView) rangeViews.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Indexes 0 to 3 load a preset range, for example index 1 loads yesterday's
                    // start and end. Index 4, the last view, opens the dialog instead and does not
                    // change the dates until the user confirms.
                    if (index < rangeViews.size() - 1) {
                        highlightRange(index);
                        startTime = ((long[]) ranges.get(index))[0];
                        endTime = ((long[]) ranges.get(index))[1];
                        loadTickets();
                    } else {
                        Dialog dateRangeDialog = new DateRangeDialog(activity);
                        // The dialog is shown only while the host activity is not finishing.
                        if (!activity.isFinishing()) {
                            dateRangeDialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * First resets every view to a transparent background and dim text, then styles the chosen one
     * in white text.
     */
    public void highlightRange(int range) {
        for (int i = 0; i < rangeViews.size(); i++) {
            ((TextView) rangeViews.get(i)).setBackgroundResource(android.R.color.transparent);
            ((TextView) rangeViews.get(i)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_dim_gray));
        }
        // Inner indexes get a square theme-colour fill, index 0 gets the left rounded shape, and
        // any other value gets the right rounded shape. With five views, index 4 is the only
        // in-range value that reaches that last branch.
        if (range > 0 && range < (rangeViews.size() - 1)) {
            ((TextView) rangeViews.get(range)).setBackgroundResource(R.color.app_theme_color);
            ((TextView) rangeViews.get(range)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else if (range == 0) {
            ((TextView) rangeViews.get(range)).setBackgroundResource(R.drawable.rect_round_left);
            ((TextView) rangeViews.get(range)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            ((TextView) rangeViews.get(range)).setBackgroundResource(R.drawable.rect_round_right);
            ((TextView) rangeViews.get(range)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    /**
     * Custom-range picker. Its startTime and endTime shadow the fragment's fields, so picks made
     * here stay local until confirm.
     */
    private class DateRangeDialog extends Dialog implements View.OnClickListener {

        private TextView startView, endView;
        private long startTime;
        private long endTime;

        public DateRangeDialog(Context context) {
            super(context, R.style.select_dialog_style);
            setContentView(R.layout.shopcheck_query_conditions_window);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            // Seeds the local copy from the fragment's current range, so the pickers open on the
            // dates already in use.
            startTime = TicketListFragment.this.startTime;
            endTime = TicketListFragment.this.endTime;

            startView = (TextView) findViewById(R.id.start_date);
            endView = (TextView) findViewById(R.id.end_date);
            Format format = new SimpleDateFormat("yyyy-MM-dd");
            startView.setText(format.format(TicketListFragment.this.startTime));
            endView.setText(format.format(TicketListFragment.this.endTime));
            findViewById(R.id.select_start_date).setOnClickListener(this);
            findViewById(R.id.select_end_date).setOnClickListener(this);
            findViewById(R.id.confirm_btn).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.select_start_date:
                    Calendar c2 = Calendar.getInstance();
                    c2.setTimeInMillis(startTime);
                    DatePickerDialog startDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(startTime);
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, monthOfYear);
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            startTime = c.getTimeInMillis();

                            Format format = new SimpleDateFormat("yyyy-MM-dd");
                            startView.setText(format.format(startTime));
                        }
                    }, c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH));
                    startDatePicker.setAccentColor(InitApp.getAppContext().getResources().getColor(R.color.datepicker_start_color));
                    startDatePicker.show(getParentFragmentManager(), "DatePicker");
                    break;
                case R.id.select_end_date:
                    c2 = Calendar.getInstance();
                    c2.setTimeInMillis(endTime);
                    DatePickerDialog endDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(endTime);
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, monthOfYear);
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            endTime = c.getTimeInMillis();

                            Format format = new SimpleDateFormat("yyyy-MM-dd");
                            endView.setText(format.format(endTime));
                        }
                    }, c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH));
                    endDatePicker.setAccentColor(InitApp.getAppContext().getResources().getColor(R.color.datepicker_start_color));
                    endDatePicker.show(getParentFragmentManager(), "DatePicker");
                    break;
                case R.id.confirm_btn:
                    // Equal dates pass. Only a start after the end is rejected, and in that case
                    // the dialog stays open with a centred toast.
                    if (startTime > endTime) {
                        Toast toast = Toast.makeText(context, "截止日期必须大于开始日期", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        break;
                    } else {
                        // The last view is highlighted, and the fields are copied to the fragment
                        // before loadTickets, which reads them. Only then is the dialog dismissed.
                        highlightRange(rangeViews.size() - 1);
                        TicketListFragment.this.startTime = startTime;
                        TicketListFragment.this.endTime = endTime;
                        loadTickets();
                        dismiss();
                        break;
                    }
            }
        }
    }

    /**
     * Orders tickets by parsed input_dt, newest first. For example, a 10:00 ticket sorts before a
     * 09:00 one. Equal times fall back to category name in reverse collation order, using the
     * default-locale Collator.
     */
    private final Comparator comparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareTickets((TicketInfo) lhs, (TicketInfo) rhs);
        }

        public int compareTickets(TicketInfo lhs, TicketInfo rhs) {
            long rhsTime = DateUtils2.parseDateTime(rhs.getInput_dt()).getTime();
            long lhsTime = DateUtils2.parseDateTime(lhs.getInput_dt()).getTime();
            // rhs and lhs are deliberately swapped relative to the usual order, and that swap
            // produces the descending sort.
            if (rhsTime > lhsTime) {
                return 1;
            } else if (rhsTime < lhsTime) {
                return -1;
            } else {
                return collator.compare(rhs.getCategory_name(), lhs.getCategory_name());
            }
        }
    };

    public TicketListFragment() {
    }

    /**
     * Keeps the activity for dialogs and navigation, and keeps the application context for the
     * adapter and the toasts.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity.getApplicationContext();

        adapter = new TicketAdapter(context);
        startTime = DateRangeUtils.getDefaultStartTime();
        endTime = DateRangeUtils.getDefaultEndTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_ticket_list, container, false);

        initViews(fragmentView);

        // mCreated tells onShowPage whether the views exist. It is cleared again in onDestroyView.
        mCreated = true;
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads through onShowPage, provided the view has been created.
        onShowPage();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            loadTickets();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TicketInfo ticket = adapter.getTicketAt(position);
        // getTicketAt may return null, for example after a reload shrinks the list. In that case
        // the click is ignored.
        if (ticket == null) {
            return;
        }
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        // The hosting activity is told by class name which fragment to show.
        // EXTRA_CANT_CHANGE_TYPE set to true asks it to lock the ticket's type.
        intent.putExtra("extra_fragment_class_name", EntryEditFragment.class.getName());
        intent.putExtra("extra_data", ticket);
        intent.putExtra("EXTRA_CANT_CHANGE_TYPE", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
