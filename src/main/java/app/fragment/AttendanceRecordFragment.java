/*
 * Shows one employee's attendance records for a time range as a list. A record type read from the
 * host activity's intent chooses the title, the filter and the row text. onAttach reads the range
 * and the type, and onCreateView builds the action bar and the adapter. Each showing of the page
 * starts one background query. Its result is filtered by the same type, copied into the list and
 * pushed to the adapter on the UI thread. The type string must be set before bindViews runs,
 * because the title and every row depend on it.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.network.task.EmployeeAttendDetailThread;
import app.prefs.PreferenceHelper;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.AttendanceRecord;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AttendanceRecordFragment extends BaseFragment implements View.OnClickListener {
    private Context appContext;
    private Activity hostActivity;
    /**
     * Query range taken from the intent extras; each stays 0 when its extra is absent.
     */
    private long startTs, endTs;
    /**
     * One of four type strings matched in bindViews, the row binder and the result filter; any
     * other value gets no title and keeps no records, since none of the switches has a default
     * branch.
     */
    private String recordType;

    private ListView recordList;
    private MultiTypeAdapter recordAdapter;
    /**
     * Rows the adapter displays; loadRecords refreshes them by clearing and refilling this list,
     * then notifying the adapter.
     */
    private List records = new ArrayList();
    private TextView emptyView;

    /**
     * Non-null while a query runs; loadRecords returns early in that case, so showing the page
     * twice starts only one request.
     */
    private EmployeeAttendDetailThread queryTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        appContext = activity.getApplicationContext();
        hostActivity = activity;

        Intent intent = activity.getIntent();
        if (intent == null) return;

        startTs = intent.getLongExtra("start_ts", 0L);
        endTs = intent.getLongExtra("end_ts", 0L);
        recordType = intent.getStringExtra("type");
        // A missing or empty type falls back to the attendance-days view.
        if (TextUtils.isEmpty(recordType)) {
            recordType = "type_attend_days";
        }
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
        View root = inflater.inflate(R.layout.fragment_attendance_record, container, false);

        bindViews(root);

        // mCreated is set only after bindViews, so onShowPage never loads before emptyView and the
        // adapter exist; a page already marked showing before its views were built loads here
        // instead.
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

        // Showing the page before onCreateView has finished does nothing here; onCreateView calls
        // this again once the views are ready.
        if (mCreated) {
            loadRecords();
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
        // Back closes the host activity and plays the slide-out transition.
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

        switch (recordType) {
            case "type_attend_days":
                actionBar.titleView.setText("出勤记录");
                break;
            case "type_abnormal_times":
                actionBar.titleView.setText("异常记录");
                // Only the abnormal view gets this help button, which opens a dialog explaining
                // the two abnormal reasons.
                actionBar.addTextButton("有问题？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BaseDialog dialog = new BaseDialog(getActivity());
                        dialog.setMessage("对异常记录有疑问？");

                        View contentView = dialog.inflateContent(R.layout.dialog_content_simple);
                        TextView tv_content = (TextView) contentView.findViewById(com.bumptech.glide.R.id.text);
                        tv_content.setText("1、没有下班打卡记录？\n如自己当天正常出勤，可联系有权限人员在网页端【员工】-【员工考评】页面下添加下班时间。\n2、疑似代打卡？\n可在网页端【员工】-【员工考评】异常次数记录中查看具体疑似代打卡人员姓名。");

                        // Only the dismiss button is kept in this dialog.
                        dialog.getPositiveButton().setVisibility(View.GONE);
                        dialog.getNegativeButton().setText("我知道了");
                        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // A dialog is not shown on an activity that is already finishing.
                        if (!getActivity().isFinishing()) {
                            dialog.show();
                        }
                    }
                });
                break;
            case "type_late_times":
                actionBar.titleView.setText("迟到记录");
                break;
            case "type_early_leave_times":
                actionBar.titleView.setText("早退记录");
                break;
        }

        recordList = root.findViewById(android.R.id.list);
        emptyView = root.findViewById(R.id.btn_empty);
        recordList.setEmptyView(emptyView);

        recordAdapter = new MultiTypeAdapter(getActivity(), records, R.layout.item_attendance_record) {
            // Builds each row from the record date and a body chosen by recordType; the abnormal
            // body lists every reason that applies, e.g. a past-day record with no clock-out and
            // cheatCount 1 gets both reasons.
            public void bindRecord(ViewHolder holder, AttendanceRecord record) {
                TextView title = (TextView) holder.findViewById(com.bumptech.glide.R.id.title);
                TextView content = (TextView) holder.findViewById(R.id.content);

                title.setText(record.clockDate);
                String strContent = "";
                switch (recordType) {
                    case "type_attend_days":
                        strContent = "上班时间：" + record.inClockTime;
                        if (!TextUtils.isEmpty(record.outClockTime)) {
                            strContent += "\n下班时间：" + record.outClockTime;
                        }
                        break;
                    case "type_abnormal_times":
                        strContent = "上班时间：" + record.inClockTime;
                        if (!TextUtils.isEmpty(record.outClockTime)) {
                            strContent += "\n下班时间：" + record.outClockTime;
                        }
                        strContent += "\n异常原因：";
                        // clockDate is compared as text with today's date in formatSlashDate's
                        // form, so a current-day record with no clock-out is still kept by the
                        // filter but shows no missing-clock-out reason.
                        if (TextUtils.isEmpty(record.outClockTime) && !record.clockDate.equals(DateUtils2.formatSlashDate(System.currentTimeMillis()))) {
                            strContent += "没有下班打卡记录 ";
                        }
                        if (record.cheatCount == 1) {
                            strContent += "疑似代打卡 ";
                        }
                        break;
                    case "type_late_times":
                        strContent = "规定时间：" + record.presetClockInTime +
                                "\n迟到时间：" + record.inClockTime;
                        break;
                    case "type_early_leave_times":
                        strContent = "规定时间：" + record.presetClockOutTime +
                                "\n早退时间："+ record.outClockTime;
                        break;
                }
                content.setText(strContent);
            }

            @Override
            public void convert(ViewHolder holder, Object item) {
                bindRecord(holder, (AttendanceRecord) item);
            }
        };
        recordList.setAdapter(recordAdapter);
    }

    private void loadRecords() {
        if (queryTask != null) return;

        emptyView.setText("加载中...");
        // Arguments after the callback are the range, the stored employee_guid (-1 if absent) and
        // a flag that is true only for the abnormal type.
        queryTask = new EmployeeAttendDetailThread(getActivity(), new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult taskResult, Object... results) {
                // This local list shadows the field, which is why the field is reached through
                // AttendanceRecordFragment.this below.
                final List<AttendanceRecord> records = (List<AttendanceRecord>) results[0];
                // Cleared before the activity check, so a result arriving after the activity is
                // gone still lets a later showing query again.
                queryTask = null;

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // The list and views are changed on the UI thread because this callback may run on
                // another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            // Keeps records by type: abnormal takes cheatCount 1 or no clock-out,
                            // late takes lateCount 1, early leave takes earlyLeaveCount 1, and
                            // attendance days takes every record.
                            List<AttendanceRecord> filteredRecords = new ArrayList();
                            for (AttendanceRecord record : records) {
                                switch (recordType) {
                                    case "type_abnormal_times":
                                        if (record.cheatCount == 1L || TextUtils.isEmpty(record.outClockTime)) {
                                            filteredRecords.add(record);
                                        }
                                        break;
                                    case "type_attend_days":
                                        filteredRecords.add(record);
                                        break;
                                    case "type_late_times":
                                        if (record.lateCount == 1L) {
                                            filteredRecords.add(record);
                                        }
                                        break;
                                    case "type_early_leave_times":
                                        if (record.earlyLeaveCount == 1L) {
                                            filteredRecords.add(record);
                                        }
                                        break;
                                }
                            }

                            // The empty view's text changes from the loading text only if the list
                            // held nothing before this result arrived.
                            if (AttendanceRecordFragment.this.records.size() == 0) {
                                emptyView.setText("无");
                            }
                            AttendanceRecordFragment.this.records.clear();
                            AttendanceRecordFragment.this.records.addAll(filteredRecords);
                            recordAdapter.notifyDataSetChanged();
                        } else {
                            // Non-200 codes are handed to TaskResult along with the activity.
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, startTs, endTs, PreferenceHelper.getLong2(appContext, "employee_guid", -1L), "type_abnormal_times".equals(recordType));
        // Started only after queryTask is assigned, so the early-return guard is already in place
        // before any result can clear it.
        queryTask.start();
    }
}
