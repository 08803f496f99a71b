/*
 * Runs the password-reset screen: the user enters a phone number, asks for an SMS code, then
 * submits the code with a new password. Pressing "send code" first starts an
 * EmployeeShopListThread lookup for that phone. applyStore then records the chosen store's server
 * URL and tenantId and sends the code request. StoreSelectDialog offers a list of TenantConfig
 * entries and calls applyStore when one is tapped. The send-code view doubles as a one-second
 * countdown while a code is pending. A successful reset returns to a fresh LoginActivity.
 */
package com.draveto.auto.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draveto.auto.R;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.ui.activity.CompanyAdapter;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.data.model.TenantConfig;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.ResponseCallback;
import com.draveto.auto.util.Utils;

import app.dialog.TaskResultDialog;
import app.callback.HttpManager;
import app.ui.widget.LoadingDialog;
import app.prefs.PreferenceHelper;
import app.network.task.EmployeeShopListThread;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPwActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which this screen is registered with ProcessExitManager in onCreate.
     */
    private final String tag = FindPwActivity.class.getSimpleName();

    private FindPwActivity activity;
    private Context appContext;

    private ActionBar actionBar;
    private ImageView iconView;
    private EditText phoneEdit, codeEdit, newPwdEdit, confirmPwdEdit;
    private TextView sendCodeView;
    private Button submitButton;

    private TaskResultDialog progressDialog;

    private boolean isRequesting;

    private Runnable countdownRunnable;
    /**
     * Seconds left on the send-code countdown; it starts at 60 and goes back to 60 only when a
     * countdown reaches zero.
     */
    private int countdownSeconds = 60;

    /**
     * Tenant sent with both requests; it stays at the long default 0 until applyStore sets it.
     */
    private long tenantId;

    /**
     * Single-flight guard: startAccountLookup does nothing while this is non-null, and it is only
     * cleared through setLookupTask.
     */
    private EmployeeShopListThread lookupTask;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isRequesting = false;
        super.onCreate(savedInstanceState);

        activity = this;
        appContext = getApplicationContext();

        // Registers this screen with the process-wide exit manager before the layout is set.
        ProcessExitManager.getInstance(appContext).addEntry(tag);
        setContentView(R.layout.activity_find_pw);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending countdown tick before teardown, so no tick runs against a destroyed
        // screen.
        cancelCountdown();
        super.onDestroy();
    }

    FindPwActivity getActivity() {
        return activity;
    }

    LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    TextView getSendCodeView() {
        return sendCodeView;
    }

    /**
     * Package-private, like the two getters above, so other code in this package can reach the
     * lookup task, loading dialog and send-code view.
     */
    void setLookupTask(EmployeeShopListThread task) {
        lookupTask = task;
    }

    /**
     * Only removes the scheduled tick; countdownSeconds keeps its value, so a later beginCountdown
     * resumes from it (cancelled at 42, the next start shows "42 s").
     */
    private void cancelCountdown() {
        if (sendCodeView != null) {
            sendCodeView.removeCallbacks(countdownRunnable);
        }
    }

    private void requestSendCode(final String phoneNum) {
        // Only negative ids are rejected; the initial 0 passes this check.
        if (tenantId < 0) {
            Logger.debug("tenantId 小于0!!!");
            Utils.showToast("门店数据错误,请重新选择!");
            return;
        }

        // With preServerUrl "X" this builds "X/carwashing/api/send_reset_pwd_code/", so it depends
        // on whatever applyStore last stored there.
        final String url = String.format("%s%s/send_reset_pwd_code/", ApiPaths.preServerUrl, "/carwashing/api");
        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone_num", phoneNum));
        params.add(new BasicNameValuePair("tenant_id", tenantId + ""));

        HttpManager.getInstance().newCall(url, params)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onTaskStarted() {
                        // Disabled while the request runs; handleSendCodeResult re-enables it on
                        // failure, while success leaves it disabled for the countdown.
                        sendCodeView.setEnabled(false);
                    }

                    @Override
                    public void onTaskDone(TaskResult result, Object tag) {
                        handleSendCodeResult(result, (String) tag);
                    }
                });
    }

    private void handleSendCodeResult(TaskResult result, String tag) {
        // The response can arrive after the screen closed, so no UI is touched then.
        if (activity == null || activity.isFinishing()) return;

        switch (result.statusCode) {
            case 200:
                // The countdown keeps the view disabled until it reaches zero.
                beginCountdown();
                break;
            case 202:
                // A 202 carries the server's reason; an empty one falls back to the fixed text
                // saying the phone is not among active employees.
                String desc = result.desc;
                if (TextUtils.isEmpty(desc)) {
                    desc = "在职员工中不存在该手机号";
                }

                showTipDialog(desc);
                sendCodeView.setEnabled(true);
                break;

            default:
                sendCodeView.setEnabled(true);
                // Any other status is handed to TaskResult's generic handling after the button is
                // re-enabled.
                result.handleStatusCode(activity);
                break;
        }
    }

    private void requestAccountLookup(final String phoneNum) {
        startAccountLookup(phoneNum);
    }

    private void startAccountLookup(final String phoneNum) {
        if (lookupTask != null) return;
        // Created once and reused for later lookups.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        loadingDialog.show();
        // The callback gets this screen and the phone number, so the lookup's result can be routed
        // back here.
        lookupTask = new EmployeeShopListThread(appContext, new AccountLookupCallback(this, phoneNum), phoneNum);
        lookupTask.start();
    }

    private void resetPassword(String phoneNum, String pwd, String code) {
        final String url = String.format("%s%s/reset_pwd/", ApiPaths.preServerUrl, "/carwashing/api");
        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone_num", phoneNum));
        // The typed password never leaves the device in clear text; it is sent as the Utils.md5
        // result in lower case.
        params.add(new BasicNameValuePair("password", Utils.md5(pwd).toLowerCase()));
        params.add(new BasicNameValuePair("verify_code", code));
        // Uses the tenant chosen by the latest applyStore call.
        params.add(new BasicNameValuePair("tenant_id", "" + tenantId));

        HttpManager.getInstance().newCall(url, params)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onTaskStarted() {
                        submitButton.setEnabled(false);
                    }

                    @Override
                    public void onTaskDone(TaskResult result, Object object) {
                        if (activity == null || activity.isFinishing()) return;
                        submitButton.setEnabled(true);

                        switch (result.statusCode) {
                            case 200:
                                Utils.showToast(activity, "密码重置成功");
                                // Stops the countdown before leaving so no tick fires after
                                // navigation.
                                cancelCountdown();

                                // Finishes any LoginActivity already on the stack so the one
                                // started next is the only one.
                                ActivityStack.getInstance().finishActivity(LoginActivity.class);
                                Intent i = new Intent(activity, LoginActivity.class);
                                // Same key that initView reads to pre-fill the phone field; a
                                // single space counts as non-empty to TextUtils.isEmpty.
                                i.putExtra("FINDPW_EXTR", " ");
                                startActivity(i);
                                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                                break;

                            default:
                                result.handleStatusCode(activity);
                                break;
                        }
                    }
                });
    }

    /**
     * Order matters: preServerUrl must be updated before requestSendCode, because that call builds
     * its URL from it; the URL is also saved under "server_url" in preferences.
     */
    void applyStore(TenantConfig config, String phoneNum) {
        PreferenceHelper.putString(appContext, "server_url", config.getServerUrl());
        ApiPaths.preServerUrl = config.getServerUrl();
        tenantId = config.tenantId;

        requestSendCode(phoneNum);
    }

    /**
     * The dialog is created lazily once; if it is already showing, the new tip is dropped and the
     * old message stays.
     */
    void showTipDialog(String tip) {
        if (progressDialog == null) {
            progressDialog = new TaskResultDialog(activity, "");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(tip);
            progressDialog.show();
        }
    }

    /**
     * Tick trace: starts showing "60 s"; each second the runnable decrements and shows "59 s", "58
     * s" and so on. At 0 it resets the counter to 60, restores the idle style, shows the retry
     * label and re-enables the view. Otherwise it reposts itself one second later.
     */
    private void beginCountdown() {
        // The runnable is built once and reused, so cancelCountdown's removeCallbacks matches the
        // exact instance that was posted.
        if (countdownRunnable == null) {
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    if (sendCodeView == null) return;

                    countdownSeconds--;
                    sendCodeView.setText(countdownSeconds + " s");

                    if (countdownSeconds <= 0) {
                        countdownSeconds = 60;
                        sendCodeView.setBackgroundResource(R.drawable.shape_get_smscode);
                        sendCodeView.setTextColor(ContextCompat.getColor(activity, R.color.tag_list_text));
                        sendCodeView.setText("重新获取");
                        sendCodeView.setEnabled(true);
                    } else {
                        sendCodeView.postDelayed(countdownRunnable, 1000);
                    }
                }
            };
        }
        // Switches to the countdown look and disables taps; the first decrement happens one second
        // later.
        sendCodeView.setBackgroundResource(R.drawable.shape_smscode_countdown);
        sendCodeView.setTextColor(ContextCompat.getColor(activity, R.color.range_tab_text_selected));
        sendCodeView.setText(countdownSeconds + " s");
        sendCodeView.setEnabled(false);
        sendCodeView.postDelayed(countdownRunnable, 1000);
    }

    private void initView() {
        Intent it = getIntent();
        // Pre-fills the phone field when the caller passed a non-empty FINDPW_EXTR value.
        String pw_extr = it.getStringExtra("FINDPW_EXTR");

        actionBar = (ActionBar) findViewById(R.id.action_bar);
        iconView = (ImageView) findViewById(com.bumptech.glide.R.id.icon);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        sendCodeView = (TextView) findViewById(R.id.tv_get_smscode);
        sendCodeView.setOnClickListener(this);
        newPwdEdit = (EditText) findViewById(R.id.et_userpw);
        confirmPwdEdit = (EditText) findViewById(R.id.et_repeatpw);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(pw_extr)) {
            phoneEdit.setText(pw_extr);
        }

        // The action bar's left button is handled by the first case in onClick.
        actionBar.leftButton.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves for a new LoginActivity with the close animation; this screen is not finished
            // here.
            case com.bumptech.glide.R.id.left:
                cancelCountdown();
                ActivityStack.getInstance().finishActivity(LoginActivity.class);
                startActivity(new Intent(this, LoginActivity.class));
                this.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                break;

            case R.id.tv_get_smscode:
                // Utils.isFastClick drops rapid repeat taps.
                if (Utils.isFastClick()) return;

                String phoneNumber = phoneEdit.getText().toString().trim();

                if (TextUtils.isEmpty(phoneNumber)) {
                    Utils.showToast(appContext, "请填写手机号码");
                    return;
                }
                if (!Utils.isMobileNumber(phoneNumber)) {
                    Utils.showToast(appContext, "请填写正确的手机号码");
                    return;
                }

                // Does not send the code directly; the SMS request goes out from applyStore once a
                // store has been applied.
                requestAccountLookup(phoneNumber);
                break;

            case R.id.btn_submit:
                if (Utils.isFastClick()) return;

                // Phone checks repeat those for sending the code, since the field may have been
                // edited in between.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Utils.showToast(appContext, "请填写手机号码");
                    return;
                }
                if (!Utils.isMobileNumber(phone)) {
                    Utils.showToast(appContext, "请填写正确的手机号码");
                    return;
                }
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Utils.showToast(appContext, "请填写短信验证码");
                    return;
                }
                // Passwords are not trimmed, so spaces count, and the confirmation must match
                // exactly.
                String pwd = newPwdEdit.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    Utils.showToast(appContext, "请填写新密码");
                    return;
                }
                String confirm = confirmPwdEdit.getText().toString();
                if (TextUtils.isEmpty(confirm)) {
                    Utils.showToast(appContext, "请确认密码");
                    return;
                }
                if (!TextUtils.equals(pwd, confirm)) {
                    Utils.showToast(appContext, "请填写相同的密码");
                    return;
                }
                resetPassword(phone, pwd, code);
                break;
        }
    }

    /**
     * Lists stores through CompanyAdapter; tapping an entry that resolves to a TenantConfig calls
     * applyStore with the phone the dialog was built with, then dismisses.
     */
    class StoreSelectDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
        private ListView listView;
        private CompanyAdapter adapter;
        private String phoneNum;

        public StoreSelectDialog(Context context, ArrayList<TenantConfig> configs, String phoneNum) {
            super(context, R.style.AppDialog);
            this.phoneNum = phoneNum;
            setContentView(R.layout.dialog_store_select_2);
            // Back is dealt with in onKey rather than by the default cancel path.
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            adapter = new CompanyAdapter(appContext);
            adapter.setItems(configs);

            TextView title = (TextView) findViewById(R.id.tv_title);
            title.setText("选择账号所属店铺");

            listView = (ListView) findViewById(R.id.server_list);
            listView.setAdapter(adapter);
            listView.setEmptyView(findViewById(R.id.list_empty_view));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position that yields no TenantConfig leaves the dialog open and applies
                    // nothing.
                    final TenantConfig config = adapter.getNamedItem(position);

                    if (config != null) {
                        applyStore(config, phoneNum);
                        dismiss();
                    }
                }
            });
            View addButton = findViewById(R.id.btn_right);
            // This layout's right-hand add button is hidden in this dialog.
            addButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v == null) return;
            v.getId();
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every non-UP key event is consumed, so a key press only takes effect on release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            // Back on release closes the dialog without choosing a store; other released keys pass
            // through.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
    }
}
