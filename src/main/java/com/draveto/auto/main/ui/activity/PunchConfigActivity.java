/*
 * Lets the user edit a clock-in setup (start and end times, an allowed distance, the current Wi‑Fi
 * network and a device location) and send it to the server. On create the views are bound, the
 * saved setup is fetched to fill them, and a self-rescheduling handler task refreshes the Wi‑Fi
 * label every two seconds until the activity is destroyed. Chosen values live partly in fields
 * (the two time millis, latitude, longitude) and partly in view tags (distance, Wi‑Fi). The submit
 * click reads both back into one WifiClockConfig. Each of the three network tasks is blocked from
 * restarting while its field is non-null, and each result is handled on the UI thread behind a
 * shared loading dialog.
 */
package com.draveto.auto.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.dialog.NoPermissionDialog;
import app.network.task.ClockRulesThread;
import app.network.task.PunchConfigTask;
import app.network.task.SetClockSettingsTask;
import app.ui.widget.LoadingDialog;
import app.location.LocationHelper;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.main.data.model.StringPair;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.data.model.WifiClockConfig;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 打卡设置
 */
public class PunchConfigActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also the key registered with ProcessExitManager in onCreate and removed in onDestroy.
     */
    private static final String TAG = "PunchConfigActivity";

    private Context context;

    private TextView startTimeView;
    private TextView endTimeView;

    private TextView distanceView;
    private TextView locationView;
    private TextView wifiView;
    /**
     * Set only by updateLocation; both stay 0.0 and are submitted as such if no location was ever
     * picked.
     */
    private double latitude, longitude;

    /**
     * Created in the constructor, which runs on the main thread, so the posted Wi‑Fi refreshes run
     * on the main thread too.
     */
    private Handler handler;
    /**
     * Holds the most recently posted refresh; scheduleRefresh replaces it on every cycle, so
     * removing this one cancels the pending run.
     */
    private Runnable refreshRunnable;

    private LocationHelper locator;

    /**
     * Each task field is non-null only while its request is in flight; the request methods return
     * early while it is set, and the result callback clears it.
     */
    private PunchConfigTask punchConfigTask;
    private ClockRulesThread punchRulesTask;
    private SetClockSettingsTask savePunchConfigTask;

    private LoadingDialog loadingDialog;

    /**
     * Seeds for the time pickers, of which only hour and minute matter; they start at the current
     * time and are replaced by the parsed server times or by picker choices.
     */
    private long startTimeMillis = System.currentTimeMillis();
    private long endTimeMillis = System.currentTimeMillis();

    private ActionBar actionBar;

    public PunchConfigActivity() {
        super();
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);

        setContentView(R.layout.activit_punch_config);
        // Views must be bound before the fetch and the first Wi‑Fi update, because both write into
        // them.
        initView();

        requestPunchConfig();
        updateWifiInfo();
        scheduleRefresh();

        // Only the location row's click uses the locator.
        locator = new LocationHelper(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Wi‑Fi refresh loop; without it the runnable would keep reposting itself every
        // two seconds after the activity is gone.
        handler.removeCallbacks(refreshRunnable);
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Fetches the saved setup. Status 200 fills the views, with defaults for blank fields; 400
     * shows a no-permission dialog whose negative button closes the screen; any other code goes to
     * TaskResult.handleStatusCode.
     */
    private void requestPunchConfig() {
        if (punchConfigTask != null) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        Utils.showDialog(loadingDialog);

        punchConfigTask = new PunchConfigTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... data) {
                // Cast before the status is checked, but dereferenced only on the 200 branch.
                final WifiClockConfig config = (WifiClockConfig) data[0];
                // Cleared before posting, so a new fetch can start as soon as this result arrives.
                punchConfigTask = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(loadingDialog);
                        if (taskResult.statusCode == 200) {
                            // A range of 0 is treated as unset: the label shows 500米 and the tag
                            // becomes "500", the bare form that submit and DistanceDialog parse
                            // back.
                            if (config.clockRange == 0) config.clockRange = 500;
                            distanceView.setText(config.clockRange + "米");
                            distanceView.setTag(String.valueOf(config.clockRange));

                            // Blank times fall back to 09:00 and 17:00 for display.
                            if (TextUtils.isEmpty(config.clockInTime)) config.clockInTime = "09:00";
                            startTimeView.setText(config.clockInTime);

                            if (TextUtils.isEmpty(config.clockOutTime)) config.clockOutTime = "17:00";
                            endTimeView.setText(config.clockOutTime);

                            // Parsed from what the labels now show, so the time pickers open on
                            // the loaded times.
                            startTimeMillis = DateUtils2.parseTime(startTimeView.getText().toString()).getTime();
                            endTimeMillis = DateUtils2.parseTime(endTimeView.getText().toString()).getTime();
                        } else if (taskResult.statusCode == 400) {
                            NoPermissionDialog noPermissionDialog = new NoPermissionDialog(
                                    PunchConfigActivity.this, taskResult.desc);
                            noPermissionDialog.setOnKeyListener(null);
                            noPermissionDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                                }
                            });
                            // Shown only while the activity is not finishing, since the result can
                            // arrive after the user has left.
                            if (!isFinishing()) {
                                noPermissionDialog.show();
                            }
                        } else {
                            taskResult.handleStatusCode(PunchConfigActivity.this);
                        }
                    }
                });
            }
        });
        punchConfigTask.start();
    }

    /**
     * Fetches the clock rules when the action-bar button is tapped; on success this screen only
     * dismisses the loading dialog, and failures go to handleStatusCode.
     */
    private void requestPunchRules() {
        if (punchRulesTask != null) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        Utils.showDialog(loadingDialog);

        punchRulesTask = new ClockRulesThread(this, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... args) {
                punchRulesTask = null;

                if (isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(loadingDialog);
                        if (taskResult.statusCode != 200) {
                            taskResult.handleStatusCode(PunchConfigActivity.this);
                        }
                    }
                });
            }
        });
        punchRulesTask.start();
    }

    /**
     * Posts a runnable that refreshes the Wi‑Fi label after 2000 ms and then calls this method
     * again, forming a two-second loop; each call builds a new runnable and stores it in
     * refreshRunnable.
     */
    private void scheduleRefresh() {
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                updateWifiInfo();
                scheduleRefresh();
            }
        };
        handler.postDelayed(refreshRunnable, 2000);
    }

    /**
     * Keeps label and tag in step: the label carries the 米 suffix for display, and the tag holds
     * the bare number that onClick and DistanceDialog parse with Integer.parseInt. For example,
     * 200 gives text 200米 and tag "200".
     */
    private void updateDistance(int meters) {
        distanceView.setText(meters + "米");
        distanceView.setTag(String.valueOf(meters));
    }

    /**
     * Sends the assembled config. 200 shows a success toast and closes the screen. 207 keeps the
     * screen open and shows an acknowledge-only dialog with the server description, using 设置失败！ as
     * the message when that is empty. Other codes go to handleStatusCode.
     */
    private void submitPunchConfig(final WifiClockConfig config) {
        if (savePunchConfigTask != null) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        Utils.showDialog(loadingDialog);

        savePunchConfigTask = new SetClockSettingsTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... args) {
                savePunchConfigTask = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(loadingDialog);
                        if (taskResult.statusCode == 200) {
                            Utils.showToast(PunchConfigActivity.this, "设置成功");
                            finish();
                            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                        } else if (taskResult.statusCode == 207) {
                            final BaseDialog baseDialog = new BaseDialog(PunchConfigActivity.this);
                            baseDialog.setMessage(TextUtils.isEmpty(taskResult.desc) ? "设置失败！" : taskResult.desc);
                            View content = baseDialog.inflateContent(R.layout.dialog_content_location_range_inuse);
                            ((TextView) content.findViewById(R.id.text)).setText(taskResult.desc);
                            // The positive button is hidden, so the only action left is the
                            // relabelled negative button, which just dismisses.
                            baseDialog.getPositiveButton().setVisibility(View.GONE);
                            baseDialog.getNegativeButton().setText("我知道了");
                            baseDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    baseDialog.dismiss();
                                }
                            });
                            if (!isFinishing()) {
                                baseDialog.show();
                            }
                        } else {
                            taskResult.handleStatusCode(PunchConfigActivity.this);
                        }
                    }
                });
            }
        }, config);
        savePunchConfigTask.start();
    }

    /**
     * Coordinates are stored first, so submit uses them even if reverse geocoding fails. The label
     * shows the first address's feature name, or "latitude/longitude" when the geocoder returns
     * nothing. On an exception, such as an IOException from the geocoder, the label is left
     * unchanged.
     */
    private void updateLocation(Location location) {
        Log.d(TAG, String.format("Longitude: %s, Latitude: %s", location.getLongitude(), location.getLatitude()));
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        this.latitude = latitude;
        this.longitude = longitude;
        Geocoder geocoder = new Geocoder(this);
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                locationView.setText(addresses.get(0).getFeatureName());
            } else {
                locationView.setText(String.format("%s/%s", latitude, longitude));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the Wi‑Fi label from Utils.getWifiInfo. The key is what the user sees, and the
     * value goes into the tag that submit reads as wifiName. An empty value counts as not
     * connected and stores an empty tag, so a submit then sends an empty Wi‑Fi name.
     */
    private void updateWifiInfo() {
        // Also reached from the refresh loop, so view work is skipped once the activity is
        // finishing.
        if (isFinishing()) {
            handler.removeCallbacks(refreshRunnable);
            return;
        }

        StringPair wifiInfo = Utils.getWifiInfo(this);
        if (TextUtils.isEmpty(wifiInfo.value)) {
            wifiView.setText("未连接 WIFI");
            wifiView.setTag("");
        } else {
            wifiView.setText(wifiInfo.key);
            wifiView.setTag(String.valueOf(wifiInfo.value));
        }
    }

    /**
     * Binds views and listeners; clicks on the two time rows, the Wi‑Fi label, the distance row,
     * the location row and the submit button all go to this activity's onClick.
     */
    private void initView() {
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
            }
        });
        actionBar.addTextButton("打卡规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPunchRules();
            }
        });

        findViewById(R.id.start_time_container).setOnClickListener(this);
        findViewById(R.id.end_time_container).setOnClickListener(this);

        startTimeView = findViewById(R.id.et_start_time);
        endTimeView = findViewById(R.id.et_end_time);

        wifiView = findViewById(R.id.wifi_name_text);
        wifiView.setOnClickListener(this);

        findViewById(R.id.distance_container).setOnClickListener(this);
        distanceView = (TextView) findViewById(R.id.tv_distance);
        // Gives the distance tag a numeric value before the server responds, so opening the
        // distance dialog or submitting early still parses a number.
        updateDistance(500);

        findViewById(R.id.location_container).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        locationView = (TextView) findViewById(R.id.location_text);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.start_time_container: {
                // The picker opens on the stored start time, in 24-hour mode.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startTimeMillis);
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                                // Only hour and minute are replaced on the stored time, so the
                                // date and the seconds carry over and the picker's seconds
                                // argument is ignored. Picking 8:05 shows "08:05".
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(startTimeMillis);
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);
                                startTimeMillis = calendar.getTimeInMillis();
                                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
                                startTimeView.setText(format.format(startTimeMillis));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePickerDialog.setAccentColor(context.getResources().getColor(R.color.theme_blue_hex));
                timePickerDialog.show(getSupportFragmentManager(), "TimePicker");
                break;
            }
            case R.id.end_time_container: {
                Calendar calendar = Calendar.getInstance();
                // Same flow as the start picker, writing endTimeMillis and the end label.
                calendar.setTimeInMillis(endTimeMillis);
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(endTimeMillis);
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);
                                endTimeMillis = calendar.getTimeInMillis();
                                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
                                endTimeView.setText(format.format(endTimeMillis));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePickerDialog.setAccentColor(context.getResources().getColor(R.color.theme_blue_hex));
                timePickerDialog.show(getSupportFragmentManager(), "TimePicker");
                break;
            }
            case R.id.btn_submit: {
                WifiClockConfig data = new WifiClockConfig();
                // Times are taken from the labels, not the millis fields, so the HH:mm text on
                // screen is what gets sent.
                data.clockInTime = startTimeView.getText().toString();
                data.clockOutTime = endTimeView.getText().toString();
                // The tag is always a bare number, set in initView, by the loaded config or by
                // updateDistance.
                data.clockRange = Integer.parseInt(distanceView.getTag().toString());  //米
                data.wifiName = wifiView.getTag().toString();
                data.latitude = latitude;
                data.longitude = longitude;
                submitPunchConfig(data);
                break;
            }
            case R.id.distance_container: {
                // Opens the dialog with the current tag value so the matching option shows as
                // selected.
                DistanceDialog dlg = new DistanceDialog(this, Integer.parseInt(distanceView.getTag().toString()));
                dlg.show();
                break;
            }
            case R.id.wifi_name_text: {
                updateWifiInfo();
                break;
            }
            case R.id.location_container: {
                // Location is requested only on tap; the callback fills the coordinates and the
                // label through updateLocation.
                locator.requestLocation((Location location) -> updateLocation(location));
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Modal picker for four fixed ranges (100, 200, 500 and 1000 m). Each choice writes through
     * the outer updateDistance and dismisses; close dismisses without a change.
     */
    private class DistanceDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {

        public DistanceDialog(Context context, int currentValue) {
            super(context, R.style.RoundedRectDialogLight);
            setContentView(R.layout.dialog_distance);

            // Not cancelable by back or by outside touches; back is handled in onKey instead.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setOnKeyListener(this);

            // Highlights the option matching the current value; any other value, such as a loaded
            // range of 300, leaves none selected.
            switch (currentValue) {
                case 100:
                    findViewById(R.id.tv_100).setSelected(true);
                    break;
                case 200:
                    findViewById(R.id.tv_200).setSelected(true);
                    break;
                case 500:
                    findViewById(R.id.tv_500).setSelected(true);
                    break;
                case 1000:
                    findViewById(R.id.tv_1000).setSelected(true);
                    break;
                default:
                    break;
            }

            findViewById(R.id.tv_100).setOnClickListener(this);
            findViewById(R.id.tv_200).setOnClickListener(this);
            findViewById(R.id.tv_500).setOnClickListener(this);
            findViewById(R.id.tv_1000).setOnClickListener(this);
            findViewById(R.id.close).setOnClickListener(this);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_100:
                    updateDistance(100);
                    dismiss();
                    break;
                case R.id.tv_200:
                    updateDistance(200);
                    dismiss();
                    break;
                case R.id.tv_500:
                    updateDistance(500);
                    dismiss();
                    break;
                case R.id.tv_1000:
                    updateDistance(1000);
                    dismiss();
                    break;
                case R.id.close:
                    dismiss();
                    break;
            }
        }
    }
}
