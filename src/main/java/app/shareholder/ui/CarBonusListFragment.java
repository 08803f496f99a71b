/*
 * Shows the bonus detail records for one plate number and time range, both read from the hosting
 * activity's intent in onAttach. queryDetails starts a background query thread when the page is
 * shown after its view exists, or when the action-bar refresh button is pressed. While the thread
 * runs the refresh button spins, and on result the list goes to CarBonusDetailAdapter on the UI
 * thread. Tapping a row opens the collect-order details screen for that record's
 * collect_order_guid. The inherited mCreated and mShowing flags make the first query wait until
 * the view exists and the page is visible.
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
import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.CarBonusDetail;
import com.draveto.auto.shareholder.data.thread.ShareholderQueryCarBonusDetailThread;

import java.util.List;

public class CarBonusListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {
    private Activity activity;
    private Context context;

    private ActionBar actionBar;
    private ImageButton queryButton;
    private ListView listView;
    private CarBonusDetailAdapter adapter;

    /**
     * Replaced in onAttach by the "extra_plate_num" intent extra, which is null when that extra is
     * absent.
     */
    private String plateNum = "";
    /**
     * Range bounds in milliseconds as passed through the intent; zero when the extra is missing.
     */
    private long startTime;
    private long endTime;

    /**
     * Non-null while a query is in flight; cleared in onResult so a later refresh can start a new
     * one.
     */
    private ShareholderQueryCarBonusDetailThread queryThread;

    private void queryDetails() {
        // A refresh made while a query runs is dropped, not queued.
        if (queryThread != null) return;

        // the thread expects times in seconds
        queryThread = new ShareholderQueryCarBonusDetailThread(
                context, new ConfirmCallback() {

            @Override
            public void onResult(TaskResult result, Object... entity) {
                // The first result entity is taken as the detail list and handed to the adapter
                // unchanged.
                final List list = (List) entity[0];
                // Cleared on the worker thread before posting to the UI thread, so a new query can
                // start before this list is shown.
                queryThread = null;

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Stops the spin started in onTaskStarted whatever the result was.
                        queryButton.clearAnimation();

                        adapter.setDetails(list);
                        adapter.notifyDataSetChanged();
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
                        queryButton.startAnimation(anim);
                    }
                });
            }
        }, startTime / 1000, endTime / 1000, plateNum);
        // The thread is started only after the field is assigned, so a second call made once it
        // runs sees it and returns.
        queryThread.start();
    }

    private void initViews(View view) {
        actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter,
                        R.anim.nav_close_exit);
            }
        });

        queryButton = actionBar.addImageButton(R.drawable.ic_action_refresh,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        queryDetails();
                    }
                });

        actionBar.titleView.setText(plateNum);

        // The list is found by the platform id android.R.id.list, and the empty view shows
        // whenever the adapter count is zero, including before the first result.
        listView = (ListView) view.findViewById(android.R.id.list);
        TextView empty = (TextView) view.findViewById(R.id.list_empty_view);
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(this);
        // The adapter is created in onAttach, which the framework calls before onCreateView.
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);

        activity = act;
        context = activity.getApplicationContext();

        Intent intent = activity.getIntent();
        // Without an intent, onAttach returns before reading the extras or creating the adapter.
        if (intent == null) return;

        plateNum = intent.getStringExtra("extra_plate_num");
        startTime = intent.getLongExtra("extra_start_time", 0);
        endTime = intent.getLongExtra("extra_end_time", 0);

        adapter = new CarBonusDetailAdapter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_bonus_list,
                container, false);

        initViews(view);

        // Setting mCreated before checking mShowing lets onShowPage run the query now if the page
        // is already visible; otherwise onShowPage runs it when the page is shown.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down so a later onShowPage does not start a query with
        // no view to update.
        mCreated = false;

        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getDetail returns null for positions past the list, which ends the click without opening
        // anything.
        CarBonusDetail detail = adapter.getDetail(position);
        if (detail == null) return;

        Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_guid", detail.collect_order_guid);
        intent.putExtra("extra_is_recorded", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter,
                R.anim.nav_open_exit);
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        // Queries only once the view exists; before that, onCreateView calls onShowPage itself.
        if (mCreated) {
            queryDetails();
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
