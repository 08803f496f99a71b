/*
 * Drives the signed-in user's home screen. initView wires the buttons to onClick, which routes
 * each tap to one of four things: navigation, location-gated punch in or out, an abnormal-record
 * lookup, or logout. Each network action is a task object kept in a field. That field is set when
 * the task is built and reset to null in its callback, so a tap while the task is running returns
 * early. Callbacks switch to the UI thread with runOnUiThread before they touch views or dialogs.
 * Punch state is re-queried on every onResume and after every punch attempt, and updatePunchState
 * turns the returned state code into icons and captions.
 */
package com.draveto.auto.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.draveto.auto.ActivityStack;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;

import app.ad.PermissionHelper;
import app.ad.PlateRecognizer;
import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.dialog.TaskResultDialog;
import app.fragment.StatsFragment;
import app.network.task.AbnormalRecordTask;
import app.network.task.LogoutThread;
import app.network.task.PunchInTask;
import app.network.task.PunchInfoTask;
import app.network.task.PunchOutTask;
import app.prefs.PreferenceHelper;
import app.ui.widget.LoadingDialog;
import app.location.LocationHelper;

import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own click listener, so every clickable view registered in initView arrives
 * at the single onClick switch below.
 */
public class UserPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "extra_user_name" extra in onCreate and shown as the action-bar title; it
     * stays null when the extra is absent.
     */
    private String userName;

    private ActionBar actionBar;
    private PlateRecognizer plateRecognizer;

    private ImageView punchInIconView;
    private ImageView punchOutIconView;

    private TextView punchInTextView;
    private TextView punchOutTextView;

    private ImageView abnormalIconView;
    private ImageView tipIconView;

    private static final String TAG = UserPageActivity.class.getSimpleName();
    private Context context;

    /**
     * Holds the last state code from a successful punch-info query, using the codes that
     * updatePunchState understands: 0, 1 and 2.
     */
    private int punchState = 0;

    private Button plateButton;
    /**
     * punchInTask, punchOutTask, punchInfoTask and logoutThread are each non-null only while their
     * request is running, and the matching method returns early in that window.
     */
    private PunchInTask punchInTask;
    private PunchOutTask punchOutTask;
    private PunchInfoTask punchInfoTask;
    private LogoutThread logoutThread;

    /**
     * Created lazily and shared by the abnormal lookup and both punch flows; whichever callback
     * finishes dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Used only for the logout confirmation; it is built on the first logout tap and reused
     * afterwards.
     */
    private MessageDialog messageDialog;

    private LocationHelper locationHelper;

    private AbnormalRecordTask abnormalRecordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is passed to ProcessExitManager, the network
        // tasks and LocationHelper.
        context = getApplicationContext();
        // Registers this screen under TAG; onDestroy removes the same entry, so the two calls must
        // stay paired.
        ProcessExitManager.getInstance(context).addEntry(TAG);
        setContentView(R.layout.activity_user_page);

        Intent intent = getIntent();
        // With no intent, setup stops here, so no recognizer, view listeners or location helper
        // are created.
        if (intent == null) {
            return;
        }

        userName = intent.getStringExtra("extra_user_name");

        // Must exist before initView, which asks it to set the plate button's visibility.
        plateRecognizer = new PlateRecognizer();
        initView();
        // Built after the views are wired; only the click handlers and the locate methods use it.
        locationHelper = new LocationHelper(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ProcessExitManager.getInstance(context).removeEntry(TAG);

        // The recognizer is null when onCreate returned early, hence the check before release.
        if (plateRecognizer != null) {
            plateRecognizer.release();
        }
        // Both dialogs are dismissed through Utils when the activity is torn down.
        Utils.dismissDialog(loadingDialog);
        Utils.dismissDialog(messageDialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Queried on every resume, so returning from location settings or another screen refreshes
        // the punch captions; a query already in flight makes this call a no-op.
        queryPunchInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {

            case R.id.employee_pay:
                startActivity(new Intent(this, EmployeeDeductActivity.class));
                overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;

            case R.id.statistics:
                Intent intent = new Intent(this, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", StatsFragment.class.getName());
                startActivity(intent);
                overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;

            case R.id.plate_recognizer:
                // The recognizer receives the activity itself and handles the tap on its own.
                plateRecognizer.requestChainSwitch(this);
                break;

            case R.id.punch_in_icon:
                // Punching in needs device location. When location is off, a two-button dialog
                // appears whose negative button opens the system location settings, and the tap
                // ends there.
                if (!locationHelper.isLocationEnabled()) {
                    final BaseDialog dialog = new BaseDialog(this);
                    dialog.setMessage("定位失败，请开启【获取位置信息】");
                    dialog.getPositiveButton().setText("取消");
                    dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getNegativeButton().setText("去设置");
                    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    // The dialog is only shown on a window that is not closing.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                    return;
                }

                // locatePunchIn runs only from this listener, once PermissionHelper reports back;
                // the args it passes are ignored.
                PermissionHelper.requestLocationPermission(new TaskListener() {
                    @Override
                    public void onResult(Object... args) {
                        locatePunchIn();
                    }
                }, this);
                break;

            case R.id.punch_out_icon:
                // Same location gate as punch-in.
                if (!locationHelper.isLocationEnabled()) {
                    BaseDialog dialog = new BaseDialog(this);
                    dialog.setMessage("定位失败，请开启【获取位置信息】");
                    dialog.getPositiveButton().setText("取消");
                    dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getNegativeButton().setText("去设置");
                    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    if (!isFinishing()) {
                        dialog.show();
                    }
                    return;
                }

                // Unlike punch-in, punch-out asks for confirmation first. Only the dialog's
                // negative button starts location, and it also dismisses the dialog.
                PermissionHelper.requestLocationPermission(new TaskListener() {
                    @Override
                    public void onResult(Object... args) {
                        MessageDialog dialog = new MessageDialog(UserPageActivity.this,
                                "确定下班？");
                        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                locatePunchOut();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }, this);
                break;

            // This tap needs no location, so it goes straight to the server lookup.
            case R.id.abnormal_detail:
                queryAbnormalRecords();
                break;

            case R.id.punch_settings:
                // Opening punch settings goes through the same location gate and permission
                // request as punching.
                if (!locationHelper.isLocationEnabled()) {
                    BaseDialog dialog = new BaseDialog(this);
                    dialog.setMessage("定位失败，请开启【获取位置信息】");
                    dialog.getPositiveButton().setText("取消");
                    dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getNegativeButton().setText("去设置");
                    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    if (!isFinishing()) {
                        dialog.show();
                    }
                    return;
                }

                PermissionHelper.requestLocationPermission(new TaskListener() {
                    @Override
                    public void onResult(Object... args) {
                        openPunchConfig();
                    }
                }, this);
                break;

            case R.id.underpin_tip:
                // Shows a fixed note about how the punch-out time is counted; nothing is fetched.
                new TaskResultDialog(this, "下班时间以最后一次下班打卡时间为准！").show();
                break;

            case R.id.btn_logout:
                // The first logout tap builds the dialog and its listener; later taps only show it
                // again.
                if (messageDialog == null) {
                    messageDialog = new MessageDialog(this, "退出登录");
                    // The negative button acts as the confirm action here, so it is made visible
                    // and wired to logout.
                    View botton2 = messageDialog.getNegativeButton();
                    botton2.setVisibility(View.VISIBLE);
                    botton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                            Utils.dismissDialog(messageDialog);
                        }
                    });
                }
                Utils.showDialog(messageDialog);
                break;
        }
    }

    private void initView() {
        actionBar = findViewById(com.luck.picture.lib.R.id.action_bar);
        // Back closes the screen with the nav_close animation pair, the mirror of the nav_open
        // pair used when other screens are opened from here.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        actionBar.titleView.setText(userName);

        // Pay for Employee.
        View payForEmployeeButton = findViewById(R.id.employee_pay);
        payForEmployeeButton.setOnClickListener(this);

        // Exit.
        View exitButton = findViewById(R.id.btn_logout);
        exitButton.setOnClickListener(this);

        // Punch settings.
        View punchSettingsButton = findViewById(R.id.punch_settings);
        punchSettingsButton.setOnClickListener(this);

        // Plate Recognizer
        plateButton = findViewById(R.id.plate_recognizer);
        plateButton.setOnClickListener(this);
        // The recognizer decides whether the plate button is shown at all.
        plateRecognizer.updateChainButtonVisibility(plateButton);

        // Punch card.
        punchInIconView = findViewById(R.id.punch_in_icon);
        punchOutIconView = findViewById(R.id.punch_out_icon);
        punchInIconView.setOnClickListener(this);
        punchOutIconView.setOnClickListener(this);

        punchInTextView = findViewById(R.id.punch_in_time);
        punchOutTextView = findViewById(R.id.punch_out_time);

        abnormalIconView = findViewById(R.id.abnormal_detail);
        tipIconView = findViewById(R.id.underpin_tip);
        abnormalIconView.setOnClickListener(this);
        tipIconView.setOnClickListener(this);

        // Statistics
        findViewById(R.id.statistics).setOnClickListener(this);
    }

    /**
     * Reached only after the location gate has passed and the permission callback has fired.
     */
    private void openPunchConfig() {
        startActivity(new Intent(this, PunchConfigActivity.class));

        overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    /**
     * Fetches today's punch state from the server and applies it to the views; the punchInfoTask
     * guard stops overlapping queries.
     */
    private void queryPunchInfo() {
        if (punchInfoTask != null) {
            return;
        }

        punchInfoTask = new PunchInfoTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult result, Object... args) {
                // The guard is cleared before the UI work is posted, so the next resume or punch
                // can query again.
                punchInfoTask = null;
                // The task supplies state, bt and et as args[0] to args[2]. They are cast here,
                // before statusCode is checked.
                final int state = (int) args[0];
                final String bt = (String) args[1];
                final String et = (String) args[2];

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only 200 updates the views; any other code is handed to
                        // result.handleStatusCode with the activity.
                        if (result.statusCode == 200) {
                            punchState = state;
                            updatePunchState(punchState, bt, et);
                        } else {
                            result.handleStatusCode(UserPageActivity.this);
                        }
                    }
                });
            }
        });
        punchInfoTask.start();
    }

    /**
     * Asks the server for the people who can correct punch times and lists them in a dialog; the
     * abnormalRecordTask guard stops repeat taps.
     */
    private void queryAbnormalRecords() {
        if (abnormalRecordTask != null) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The loading dialog goes up before the task starts and is dismissed as the first step of
        // the callback, before either branch runs.
        Utils.showDialog(loadingDialog);

        abnormalRecordTask = new AbnormalRecordTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() { }

            @Override
            public void onResult(final TaskResult result, Object... args) {
                // args[0] is a list whose elements are cast to String one by one below.
                final List names = (List) args[0];
                abnormalRecordTask = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(loadingDialog);
                        if (result.statusCode == 200) {
                            final BaseDialog dialog = new BaseDialog(UserPageActivity.this);
                            dialog.setMessage("打卡时间有问题？");
                            View view = dialog.inflateContent(R.layout.dialog_conflict_dialog_runnable_content);
                            TextView content = view.findViewById(com.bumptech.glide.R.id.text);
                            // Each name gets its own line. For names A and B, str becomes
                            // "\nA\nB", which puts them on separate lines under the prefix. An
                            // empty list leaves only the prefix.
                            String str = "";
                            Iterator it = names.iterator();
                            while (it.hasNext()) {
                                String name = (String) it.next();
                                str += "\n" + name;
                            }
                            content.setText("请联系以下人员进行修改：" + str);
                            // Hide positive button.
                            dialog.getPositiveButton().setVisibility(View.GONE);
                            // Confirm button.
                            dialog.getNegativeButton().setText("我知道了");
                            dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            // The dialog is skipped if the activity is already finishing when the
                            // result arrives.
                            if (!isFinishing()) {
                                dialog.show();
                            }
                        } else {
                            result.handleStatusCode(UserPageActivity.this);
                        }
                    }
                });
            }
        });
        abnormalRecordTask.start();
    }

    /**
     * Sends a punch-in carrying four values: the fix's longitude and latitude, the value from
     * Utils.getWifiInfo, and the JPush registration ID. The loading dialog shown by locatePunchIn
     * is dismissed when the result comes back.
     */
    private void punchIn(Location location) {
        punchInTask = new PunchInTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() { }

            @Override
            public void onResult(final TaskResult result, Object... args) {
                // Clearing the guard lets the user punch in again after either success or failure.
                punchInTask = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(loadingDialog);
                        // Punch info is re-queried whatever the outcome, so the captions always
                        // follow the server's view.
                        queryPunchInfo();
                        if (result.statusCode == 200) {
                            if (!isFinishing()) {
                                new TaskResultDialog(UserPageActivity.this, "打卡成功！").show();
                            }
                        } else {
                            result.handleStatusCode(UserPageActivity.this);
                        }
                    }
                });
            }
        }, location.getLongitude(),
                location.getLatitude(),
                Utils.getWifiInfo(this).value,
                JPushInterface.getRegistrationID(context));
        punchInTask.start();
    }

    /**
     * Mirrors punchIn but uses PunchOutTask and its own guard field, so a punch-in and a punch-out
     * can run at the same time.
     */
    private void punchOut(Location location) {
        punchOutTask = new PunchOutTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() { }

            @Override
            public void onResult(final TaskResult result, Object... args) {
                punchOutTask = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(loadingDialog);
                        queryPunchInfo();

                        if (result.statusCode == 200) {
                            if (!isFinishing()) {
                                new TaskResultDialog(UserPageActivity.this, "打卡成功！").show();
                            }
                        } else {
                            result.handleStatusCode(UserPageActivity.this);
                        }
                    }
                });

            }
        }, location.getLongitude(),
                location.getLatitude(),
                Utils.getWifiInfo(this).value,
                JPushInterface.getRegistrationID(context));
        punchOutTask.start();
    }

    /**
     * The guard check and the loading dialog come before the location request. The dialog stays up
     * through the location fix and the network task, and the punchIn callback dismisses it.
     */
    private void locatePunchIn() {
        if (punchInTask != null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        Utils.showDialog(loadingDialog);

        // LocationHelper hands the fix to punchIn, which is the only place punchInTask gets set.
        locationHelper.requestLocation(location -> punchIn(location));
    }

    /**
     * Same sequence as locatePunchIn, guarded by punchOutTask and ending in punchOut.
     */
    private void locatePunchOut() {
        if (punchOutTask != null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        Utils.showDialog(loadingDialog);

        locationHelper.requestLocation(location -> punchOut(location));
    }

    /**
     * Maps a state code to icons and captions. 0 means neither punch is done, 1 means punched in,
     * 2 means both are done, and any other code is shown like 0. For example, state 1 with bt
     * "09:00" shows 09:00 in #2F87FF above the punched-in line, while the punch-out side keeps its
     * reminder text.
     */
    private void updatePunchState(int state, String bt, String et) {
        switch (state) {
            case 0:
                punchInIconView.setImageResource(R.drawable.clock_in);
                punchOutIconView.setImageResource(R.drawable.clock_out);

                punchInTextView.setText("又是一个新的开始~\n记得打卡上班哦！");
                punchOutTextView.setText("辛苦了一天~\n记得打卡下班哦！");
                break;

            case 1:
                punchInIconView.setImageResource(R.drawable.clocked_in);
                punchOutIconView.setImageResource(R.drawable.clock_out);

                // bt is placed into a font tag and parsed by Html.fromHtml, so the time is drawn
                // in color and <br/> breaks the line.
                punchInTextView.setText(Html.fromHtml(String.format("<font color='#2F87FF'>%s</font><br/>已打卡上班！", bt)));
                punchOutTextView.setText("辛苦了一天~\n记得打卡下班哦！");
                break;

            case 2:
                punchInIconView.setImageResource(R.drawable.clocked_in);
                punchOutIconView.setImageResource(R.drawable.clocked_out);

                punchInTextView.setText(Html.fromHtml(String.format("<font color='#2F87FF'>%s</font><br/>已打卡上班！", bt)));
                // et is used only in state 2, where both times are shown.
                punchOutTextView.setText(Html.fromHtml(String.format("<font color='#2F87FF'>%s</font><br/>已打卡下班！", et)));
                break;

            default:
                punchInIconView.setImageResource(R.drawable.clock_in);
                punchOutIconView.setImageResource(R.drawable.clock_out);

                punchInTextView.setText("又是一个新的开始~\n记得打卡上班哦！");
                punchOutTextView.setText("辛苦了一天~\n记得打卡下班哦！");
                break;
        }
    }

    /**
     * Logs out on the server, then sends the user to LoginActivity. The logoutThread guard ignores
     * repeat confirmations while a request is running.
     */
    private void logout() {
        if (logoutThread != null) {
            return;
        }

        logoutThread = new LogoutThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() { }

            @Override
            public void onResult(TaskResult result, Object... args) {
                logoutThread = null;
                // UI work is skipped if the activity is finishing; the guard is already cleared by
                // then.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The "is_logged" flag is cleared whatever result.statusCode is, so a
                            // failed server logout still logs out locally.
                            PreferenceHelper.putBoolean(UserPageActivity.this.context, "is_logged", false);
                            Intent i = new Intent(UserPageActivity.this, LoginActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                            ActivityStack.getInstance().finishActivity(LoginActivity.class);
                        }
                    });
                }
            }
        });
        logoutThread.start();
    }
}
