/*
 * Lists an employee's finished service orders with their grades for a time range read from the
 * host activity's intent. onAttach reads the range, and onCreateView builds the action bar and the
 * adapter. Each showing of the page starts one background query for the stored employee_guid. A
 * 200 result replaces the list contents unfiltered and notifies the adapter on the UI thread;
 * other codes go to TaskResult.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.network.task.EmployeeServiceListThread;
import app.prefs.PreferenceHelper;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.ServiceOrderRecord;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ScoreRecordFragment extends BaseFragment implements View.OnClickListener {
    private Context appContext;
    private Activity hostActivity;
    /**
     * Query range from the intent extras; each stays 0 when its extra is absent or the intent is
     * null.
     */
    private long startTs, endTs;

    private ListView recordList;
    private MultiTypeAdapter recordAdapter;
    private List records = new ArrayList();
    private TextView emptyView;

    /**
     * Non-null while a query runs, so repeated showings start at most one request.
     */
    private EmployeeServiceListThread queryTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        appContext = activity.getApplicationContext();
        hostActivity = activity;

        Intent intent = activity.getIntent();
        if (intent == null) return;

        startTs = intent.getLongExtra("start_ts", 0L);
        endTs = intent.getLongExtra("end_ts", 0L);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_score_record, container, false);

        bindViews(root);

        // Set after bindViews, so loadScores never touches emptyView before it exists; a page
        // already marked showing loads here.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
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
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        if (mCreated) {
            loadScores();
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

    private void bindViews(View root) {
        ActionBar actionBar = root.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });

        recordList = root.findViewById(android.R.id.list);
        emptyView = root.findViewById(R.id.btn_empty);
        recordList.setEmptyView(emptyView);

        recordAdapter = new MultiTypeAdapter(getActivity(), records, R.layout.item_score_record) {
            // The row body is the finish date and the plate. finishTimestamp is treated as
            // seconds, so e.g. 1500 becomes 1500000 ms before formatSlashDate. Plates starting
            // with t_ show the temporary-plate label instead of their raw value.
            public void bindRecord(ViewHolder holder, ServiceOrderRecord record) {
                TextView title = (TextView) holder.findViewById(com.bumptech.glide.R.id.title);
                TextView content = (TextView) holder.findViewById(R.id.content);
                TextView grade = (TextView) holder.findViewById(R.id.grade);

                title.setText(record.serviceItemName);
                content.setText(DateUtils2.formatSlashDate(record.finishTimestamp * 1000L) + "\n" +
                        (record.plateNumber.startsWith("t_") ? "临牌" : record.plateNumber));
                // The grade text is the formatNumber result followed by the points suffix.
                grade.setText(Utils.formatNumber(record.grade) + "分");
            }

            @Override
            public void convert(ViewHolder holder, Object item) {
                // Items are cast to ServiceOrderRecord, so the list must hold only those.
                bindRecord(holder, (ServiceOrderRecord) item);
            }
        };
        recordList.setAdapter(recordAdapter);
    }

    private void loadScores() {
        if (queryTask != null) return;

        emptyView.setText("加载中...");
        // Arguments after the callback are the range and the stored employee_guid, which is -1
        // when absent.
        queryTask = new EmployeeServiceListThread(getActivity(), new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult taskResult, Object... results) {
                // Shadows the field, so the field is reached through ScoreRecordFragment.this
                // below.
                final List<ServiceOrderRecord> records = (List<ServiceOrderRecord>) results[0];
                // Cleared before the activity check, so a result arriving after the activity is
                // gone still lets a later showing query again.
                queryTask = null;

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Views and the list are touched on the UI thread because this callback may run on
                // another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            // The empty view's text leaves the loading state only when the list
                            // held nothing before this result arrived.
                            if (ScoreRecordFragment.this.records.size() == 0) {
                                emptyView.setText("无");
                            }
                            ScoreRecordFragment.this.records.clear();
                            ScoreRecordFragment.this.records.addAll(records);
                            recordAdapter.notifyDataSetChanged();
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, startTs, endTs, PreferenceHelper.getLong2(appContext, "employee_guid", -1L));
        queryTask.start();
    }
}
