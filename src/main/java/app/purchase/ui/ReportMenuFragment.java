/*
 * Shows the reports menu and opens the chosen report. initViews makes this fragment the click
 * listener for nine menu entries. onClick maps each view id to a fragment class name, which
 * SmartFragmentActivity receives in the "extra_fragment_class_name" extra and opens with the
 * forward animation. Five of the entries first log a MobclickAgent event. Apart from the context
 * and activity references, the fragment holds no state, so each click stands on its own.
 */
package app.purchase.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.finance.ui.FinanceFlowSummaryFragment;
import app.finance.ui.StatsFragment;
import app.fragment.BaseFragment;
import app.order.EntryEditFragment;
import app.order.EvaluationStatsFragment;
import app.order.OrderAmountStatisticsFragment;
import app.order.OrderProfitFragment;
import app.order.SalesRangeFragment;
import app.order.TicketListFragment;

import com.draveto.auto.R;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.umeng.analytics.MobclickAgent;

public class ReportMenuFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private Activity activity;

    /**
     * value direction
     * <p/>
     * Activity -> Fragment : attach()
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is used for the analytics calls. The activity reference launches
        // screens in the cases that do not look up getActivity().
        this.context = activity.getApplicationContext();
        this.activity = activity;
    }

    /**
     * lifecycle stage
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_report_menu, container, false);

        // views
        initViews(ret);

        // create done.
        mCreated = true;
        // mCreated is set before this check, so onShowPage for an already-visible page runs with
        // the views in place.
        if (mShowing) {
            onShowPage();
        }
        return ret;
    }

    private void initViews(View rootView) {
        ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.action_bar);
        // Closes the host activity with the closing animation. getActivity() is checked because
        // the fragment may no longer be attached.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });

        // All nine entries route to onClick, and each of their ids has a matching case in its
        // switch.
        rootView.findViewById(R.id.order_profit_view).setOnClickListener(this);
        rootView.findViewById(R.id.stats_vip_view).setOnClickListener(this);
        rootView.findViewById(R.id.finance_flow_view).setOnClickListener(this);
        rootView.findViewById(R.id.stats_boss_view).setOnClickListener(this);
        rootView.findViewById(R.id.ten_year_service_stat).setOnClickListener(this);
        rootView.findViewById(R.id.enter_ticket).setOnClickListener(this);
        rootView.findViewById(R.id.order_amount_stat).setOnClickListener(this);
        rootView.findViewById(R.id.evaluated_stat).setOnClickListener(this);
        rootView.findViewById(R.id.sales_range).setOnClickListener(this);

    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    /**
     * listener
     */

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Every case builds the same kind of intent: SmartFragmentActivity plus the target
        // fragment's class name, followed by the opening animation.
        switch (v.getId()) {
            // Cases that call getActivity() skip the launch when it returns null. The other cases
            // use the activity field stored in onAttach.
            case R.id.order_profit_view: {
                // The event is logged before the activity check, so a tap is counted even when
                // nothing opens.
                MobclickAgent.onEvent(context, "hits_statistics_order_profit");
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", OrderProfitFragment.class.getName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
            }

            case R.id.stats_boss_view: {
                // Opens app.finance.ui.StatsFragment, the class imported under the simple name.
                MobclickAgent.onEvent(context, "hits_statistics_profit_stat");
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", StatsFragment.class.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            }

            case R.id.stats_vip_view: {
                MobclickAgent.onEvent(context, "hits_statistics_vip_stat");
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    // Fully qualified because the simple name StatsFragment already refers to the
                    // imported app.finance.ui class used by the boss stats entry.
                    intent.putExtra("extra_fragment_class_name", app.order.StatsFragment.class.getName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
            }

            case R.id.finance_flow_view: {
                // Logs its event, then opens the finance flow summary through the stored activity
                // without a null check.
                MobclickAgent.onEvent(context, "hits_statistics_finance_flow");
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", FinanceFlowSummaryFragment.class.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            }

            case R.id.enter_ticket: {
                // Logs the id hits_statistics_profit_stat, the same id the stats_boss_view case
                // sends, so both taps are counted under one event.
                MobclickAgent.onEvent(context, "hits_statistics_profit_stat");
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", EntryEditFragment.class.getName());
                // The only entry that sends an extra beyond the class name: this class's simple
                // name, under "no_name".
                intent.putExtra("no_name", ReportMenuFragment.class.getSimpleName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            }

            // This entry and the three after it log no analytics event.
            case R.id.ten_year_service_stat: {
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", TicketListFragment.class.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            }

            case R.id.order_amount_stat: {
                // Like the other getActivity() cases, nothing opens if the fragment is detached.
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", OrderAmountStatisticsFragment.class.getName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
            }

            case R.id.evaluated_stat: {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", EvaluationStatsFragment.class.getName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
            }

            // Last entry; its id has no default branch, and any unmatched id falls through the
            // switch with no effect.
            case R.id.sales_range: {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", SalesRangeFragment.class.getName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
            }
        }
    }
}
