/*
 * Edits one maintenance record: service date, intake mileage, reminder mileage, remark and the
 * next-service reminder date. On resume, an order-bound entry (type 0) queries any stored record
 * for the collect order. If one comes back, it fills the form and marks it loaded, and saving then
 * modifies that record. Otherwise saving adds a record, through the order-bound task for type 0 or
 * by a direct post keyed by plate number for other types. Dates live in serviceTime and
 * nextServiceTime as milliseconds and become seconds only when a request is built, and task
 * callbacks hand UI work to handler.
 */
package com.draveto.auto.business.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.MechanicInfo;
import com.draveto.auto.business.data.thread.AddMechanicRecordTask;
import com.draveto.auto.business.data.thread.ModifyMechanicRecordThread;
import com.draveto.auto.business.data.thread.QueryMechanicRecordThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostGridView;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MechanicInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag added to ProcessExitManager in onCreate and removed again in onDestroy.
     */
    private static final String logTag = MechanicInfoActivity.class.getSimpleName();
    private Context context;

    /**
     * Collect order from the launching intent, 0 when the extra is absent; the query, add and
     * modify tasks are all keyed by it.
     */
    private long collectOrderGuid;
    private String plateNum;

    /**
     * Service date in epoch milliseconds. It starts at creation time and is then replaced by the
     * picker or by a loaded record.
     */
    private long serviceTime;
    /**
     * Reminder date in epoch milliseconds. It stays 0 until a cycle, a custom date or a loaded
     * record sets it, and save refuses 0.
     */
    private long nextServiceTime;

    private TextView dateText;
    private EditText currentKmInput;
    private EditText nextKmInput;
    private EditText remarkInput;
    private TextView remindDateText;

    /**
     * Intent extra defaulting to 0. Value 0 selects the order-bound load and add path, and any
     * other value selects the plate-number request.
     */
    private int mechanicType;
    /**
     * Intake mileage passed by the caller and pre-filled into the current km field.
     */
    private String intoKm;
    // Set once an existing record was loaded; saving then updates it instead of adding a new one
    private boolean recordLoaded = false;
    /**
     * Each of these three task fields is non-null while its request runs, and its method returns
     * early when it is set, so at most one request of each kind is in flight.
     */
    private QueryMechanicRecordThread loadTask;
    private AddMechanicRecordTask createTask;
    private ModifyMechanicRecordThread updateTask;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may touch views.
     */
    private Handler handler = new Handler();
    private DatePickerDialog datePickerDialog;

    private TextView plateText;

    /**
     * Adds the record against collectOrderGuid. createTask is cleared in the callback before
     * posting, so a failed save can be retried. A 200 closes the screen, and any other status goes
     * to TaskResult.handleStatusCode.
     */
    private void addRecord(MechanicInfo info) {
        if (createTask != null) {
            return;
        }
        createTask = new AddMechanicRecordTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult taskResult, Object... results) {
                createTask = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == HttpStatus.SC_OK) {
                            finish();
                            overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                        } else {
                            taskResult.handleStatusCode(MechanicInfoActivity.this);
                        }
                    }
                });
            }
        }, collectOrderGuid, info);
        createTask.start();
    }

    /**
     * Posts the record by plate number alone and is used for non-zero mechanic types. Unlike the
     * task paths, it shows a toast and sets RESULT_OK on success.
     */
    private void addRecordWithoutOrder(MechanicInfo info) {

        // Joins server prefix, API segment and endpoint; a prefix P gives
        // P/carwashing/api/add_mechanic_record_without_order/.
        String requestUrl = String.format("%s%s/add_mechanic_record_without_order/",
                ApiPaths.preServerUrl, "/carwashing/api");
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", plateNum));
        params.add(new BasicNameValuePair("curr_km", String.valueOf(info.curr_km)));
        params.add(new BasicNameValuePair("next_km", String.valueOf(info.next_km)));
        // Like the order-bound path, this sends the picked service date in seconds.
        params.add(new BasicNameValuePair("timestamp", String.valueOf(serviceTime / 1000)));
        // Already in seconds, because onClick stored nextServiceTime / 1000.
        params.add(new BasicNameValuePair("next_timestamp", String.valueOf(info.next_timestamp)));
        params.add(new BasicNameValuePair("remark", info.remark));
        HttpManager.getInstance().newCall(requestUrl, params).enqueue(new TaskListener2() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskDone(TaskResult taskResult, Object o) {
                onSuccess(taskResult, (String) o);
            }

            public void onSuccess(TaskResult taskResult, String response) {
                // The response may arrive after the user has left, so a finishing activity is left
                // untouched.
                if (isFinishing()) {
                    return;
                }

                if (taskResult.statusCode == HttpStatus.SC_OK) {
                    Utils.showToast(context, "添加完成!");
                    MechanicInfoActivity.this.setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                } else {
                    taskResult.handleStatusCode(MechanicInfoActivity.this);
                }
            }
        });
    }

    /**
     * Fetches the stored record for collectOrderGuid. Only a 200 marks recordLoaded and fills the
     * form; any other status leaves the form as it is, and later saves add a new record.
     */
    private void loadMechanicInfo() {
        if (loadTask != null) {
            return;
        }

        loadTask = new QueryMechanicRecordThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult taskResult, Object... objects) {
                // The result is read before the status check but is only dereferenced inside the
                // 200 branch.
                final MechanicInfo info = (MechanicInfo) objects[0];

                if (taskResult.statusCode == HttpStatus.SC_OK) {
                    // Set before the form is filled, so a save tapped in between already takes the
                    // update path.
                    recordLoaded = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            dateText.setText(sdf.format(new Date(info.timestamp * 1000L)));
                            // Server timestamps are in seconds, and multiplying by 1000L keeps the
                            // arithmetic in long; for example, 1700000000 becomes 1700000000000.
                            serviceTime = info.timestamp * 1000L;
                            currentKmInput.setText(String.valueOf(info.curr_km));
                            nextKmInput.setText(String.valueOf(info.next_km));
                            remarkInput.setText(info.remark);

                            long nextTime = info.next_timestamp;
                            // A stored next_timestamp of 0 means no reminder, so label and
                            // nextServiceTime stay untouched and save still demands a reminder
                            // date.
                            if (nextTime != 0) {
                                applyNextServiceTime(nextTime * 1000);
                            }
                        }
                    });
                }
                // Cleared for any status, so a later resume can query again when nothing was
                // loaded.
                loadTask = null;
            }
        }, collectOrderGuid);
        loadTask.start();
    }

    /**
     * Same flow as addRecord, but it modifies the loaded record for collectOrderGuid.
     */
    private void updateRecord(MechanicInfo info) {
        if (updateTask != null) {
            return;
        }
        updateTask = new ModifyMechanicRecordThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult taskResult, Object... results) {
                updateTask = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == HttpStatus.SC_OK) {
                            finish();
                            overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                        } else {
                            taskResult.handleStatusCode(MechanicInfoActivity.this);
                        }
                    }
                });
            }
        }, collectOrderGuid, info);
        updateTask.start();
    }

    /**
     * Stores the reminder time even when it is not after serviceTime. In that case the label shows
     * the no-reminder text, and the save check in onClick rejects the value.
     */
    private void applyNextServiceTime(long nextTime) {
        nextServiceTime = nextTime;
        if (nextServiceTime > serviceTime) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            remindDateText.setText(sdf.format(nextServiceTime));
        } else {
            remindDateText.setText("不提醒");
        }
    }

    /**
     * The picker opens on today, not on the current serviceTime. Only year, month and day are
     * overwritten, so the picked day keeps the time of day of opening; month is zero-based as in
     * Calendar.
     */
    private void showStartDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                serviceTime = calendar.getTimeInMillis();
                dateText.setText(DateUtils2.formatDate(serviceTime));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(context.getResources().getColor(R.color.my_blue));
        datePickerDialog.show(getSupportFragmentManager(), "StartDatePicker");
    }

    /**
     * Form defaults: the date label shows today, matching serviceTime from onCreate, and the
     * reminder label keeps its layout text until a reminder is applied.
     */
    private void initView() {
        ActionBar mActionBar = (ActionBar) findViewById(R.id.action_bar);
        mActionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        dateText = (TextView) findViewById(R.id.service_date);
        currentKmInput = (EditText) findViewById(R.id.into_store_kilo_input);
        nextKmInput = (EditText) findViewById(R.id.info_remind_km);

        currentKmInput.setText(intoKm);

        remarkInput = (EditText) findViewById(R.id.remark_input);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        dateText.setText(sdf.format(new Date(System.currentTimeMillis())));

        remindDateText = (TextView) findViewById(R.id.info_remind_date);

        dateText.setOnClickListener(this);
        findViewById(R.id.btn_choose_remind_date).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        plateText = findViewById(R.id.tv_parcel_code);
        plateText.setText(getPlateDisplay());

    }

    // Plate numbers starting with "t_" stand for temporary plates
    public String getPlateDisplay() {
        // Null or empty plates also get the temporary-plate label; for example, "t_123" yields the
        // label and "AB12" is shown as is.
        if (TextUtils.isEmpty(plateNum) || plateNum.startsWith("t_")) {
            return "临牌";
        }
        return plateNum;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int viewId = v.getId();
        switch (viewId) {
            case R.id.service_date:
                showStartDatePicker();
                break;
            // Checks run in order and stop at the first failure with a toast: service date,
            // reminder date, both mileage fields, then reminder after service.
            case R.id.save: {
                String strCurrKm = currentKmInput.getText().toString();
                String strNextKm = nextKmInput.getText().toString();

                if (serviceTime <= 0) {
                    Utils.showToast("请选择保养时间");
                } else if (nextServiceTime <= 0) {
                    Utils.showToast("请选择下次保养时间");
                } else if (TextUtils.isEmpty(strCurrKm)) {
                    Utils.showToast("请填写进站里程");
                } else if (TextUtils.isEmpty(strNextKm)) {
                    Utils.showToast("请填写提醒里程");
                } else if (nextServiceTime <= serviceTime) {
                    Utils.showToast("提醒时间应大于本次保养时间");
                } else {
                    MechanicInfo info = new MechanicInfo();
                    // The order-bound request is sent the picked service date in seconds.
                    info.timestamp = serviceTime / 1000;
                    // Integer.valueOf rejects non-digits and values above 2147483647, such as
                    // "12a" or "3000000000", and the save is then abandoned.
                    try {
                        info.curr_km = Integer.valueOf(strCurrKm);
                    } catch (Exception e) {
                        Utils.showToast("进站里程 填写错误");
                        return;
                    }
                    try {
                        info.next_km = Integer.valueOf(strNextKm);
                    } catch (Exception e) {
                        Utils.showToast("提醒里程 填写错误");
                        return;
                    }
                    info.remark = remarkInput.getText().toString();
                    info.next_timestamp = nextServiceTime / 1000;
                    // A loaded record is always modified, whatever mechanicType is. Otherwise type
                    // 0 adds against the order and any other type adds by plate.
                    if (recordLoaded) {
                        updateRecord(info);
                    } else {
                        if (mechanicType == 0) {
                            addRecord(info);
                        } else {
                            addRecordWithoutOrder(info);
                        }
                    }
                }
            }
            break;
            case R.id.btn_choose_remind_date: {
                MobclickAgent.onEvent(context, "hits_service_order_cycle");
                ServiceCycleDialog dialog = new ServiceCycleDialog(this);
                if (!isFinishing()) {
                    dialog.show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Offers the reminder either as preset intervals in a grid or as a custom date picker, and
     * both choices end in applyNextServiceTime.
     */
    private class ServiceCycleDialog extends Dialog implements View.OnClickListener {

        private AtMostGridView intervalGrid;
        private CycleAdapter intervalAdapter;

        public ServiceCycleDialog(Context context) {
            super(context, R.style.OriginalDialog);

            setContentView(R.layout.dialog_service_cycle);

            setCancelable(false);
            setCanceledOnTouchOutside(true);

            // Reminder intervals offered in the grid
            final int[] intervals = {3, 6, 9, 12};
            // The adapter gets serviceTime as captured when the dialog is built, and the tapped
            // option's timeMillis becomes the reminder time.
            intervalAdapter = new CycleAdapter(context, serviceTime, intervals);

            intervalGrid = (AtMostGridView) findViewById(R.id.grid_remind_interval);
            intervalGrid.setAdapter(intervalAdapter);
            intervalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    applyNextServiceTime(intervalAdapter.getOption(position).timeMillis);
                }
            });

            findViewById(R.id.btn_custom).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            int viewId = v.getId();
            switch (viewId) {
                case R.id.btn_custom: {
                    dismiss();
                    final Calendar calendar = Calendar.getInstance();
                    // Opens on the current reminder date, or on today when none is set yet.
                    calendar.setTimeInMillis(nextServiceTime == 0 ? System.currentTimeMillis() : nextServiceTime);
                    DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                            // Starting from nextServiceTime keeps that value's time of day; with
                            // no reminder yet, the calendar starts from epoch zero.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(nextServiceTime);
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, day);
                            applyNextServiceTime(calendar.getTimeInMillis());
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.setAccentColor(context.getResources().getColor(R.color.my_blue));
                    dialog.show(getSupportFragmentManager(), "DatePicker");
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(logTag);

        setContentView(R.layout.activity_mechanic_info);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Missing extras default to guid 0 and type 0, which selects the order-bound path.
        collectOrderGuid = intent.getLongExtra("extra_collect_order_guid", 0);
        plateNum = intent.getStringExtra("extra_plate_num");
        mechanicType = intent.getIntExtra("extra_mechanic_type", 0);
        intoKm = intent.getStringExtra("extra_into_km");
        // Starting at now means only the reminder date must be picked before the first save.
        serviceTime = System.currentTimeMillis();

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(logTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking pairs onPause here with onResume below for each screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Only order-bound records can be looked up. The other types always start blank and always
        // add a new record. Once a record has been loaded it is not loaded again.
        if (mechanicType == 0 && !recordLoaded) {
            loadMechanicInfo();
        }
    }
}
