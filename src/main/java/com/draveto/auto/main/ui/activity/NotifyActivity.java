/*
 * Shows a push-notification message in a dialog and acts on the user's choice. The message comes
 * from the launching intent when its extra_action is 1, the default, or from a sticky MsgEvent
 * with code 202. That event also sets the notification id, URL, event type and tips id the buttons
 * use, and code 201 closes the dialog and the activity. The negative button, visible only for a
 * non-zero event type, opens the URL after a login check or the book task screen when there is no
 * URL. EventBus registration lasts from onStart to onStop.
 */
package com.draveto.auto.main.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.draveto.auto.BaseActivity;
import app.dialog.BaseDialog;
import app.reminder.BookTaskFragment;
import app.session.LoginManager;
import stat.ActivityTimeStat;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.model.NotificationInfo;
import com.draveto.auto.notification.NotificationWebActivity;
import com.draveto.auto.util.AppLog;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotifyActivity extends BaseActivity {
    /**
     * Built on the first showDialog and reused for later messages; dismissed in onDestroy.
     */
    private BaseDialog dialog;
    private String msgUrl;
    /**
     * Set only from MsgEvent arg1; a dialog shown from the intent uses whatever value it holds, 0
     * at first.
     */
    private int notifyId;
    private LoginManager msgTask;
    /**
     * In showDialog, 0 hides the negative button and any other value shows it.
     */
    private int dialogEvent;
    private long sysTipsId;

    /**
     * Sticky, so an event posted before onStart registers is still delivered; codes other than 201
     * and 202 are ignored.
     */
    @Subscribe(sticky = true)
    public void getMsg(MsgEvent event){
        int what = event.getWhat();
        switch (what){
            case 201:
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                finish();
                break;
            case 202:
                Object data = event.getData();
                // A 202 with no data leaves the fields and the dialog unchanged.
                if (data==null){
                    return;
                }
                NotificationInfo notificationInfo=(NotificationInfo) data;
                notifyId = event.getArg1();
                msgUrl = notificationInfo.getUrl();
                dialogEvent = notificationInfo.getEvent();
                sysTipsId = notificationInfo.getSys_tips_id();
                // The message text comes from the event extras, while the fields set above drive
                // the buttons.
                showDialog(event.getExtras());
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // A missing extra counts as 1; any other action closes the activity without a dialog.
        int action = intent.getIntExtra("extra_action", 1);
        if (action!= 1){
            finish();
        }else{
            showFromIntent(intent);
        }
    }
    @Override
    protected void onDestroy() {
        AppLog.debug("NotifyActivity,onDestroy");
        Utils.dismissDialog(dialog);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.debug("NotifyActivity,onNewIntent");
        int action = intent.getIntExtra("extra_action", 1);
        if (action== 1){
            showFromIntent(intent);
        }
        super.onNewIntent(intent);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AppLog.debug("NotifyActivity,onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("NotifyActivity,onResume");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        AppLog.debug("NotifyActivity,onStart");
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Asks LoginManager to check login with code 222; on result 1 or 222 it records the tips id
     * and opens the web page, and any other result does nothing.
     */
    private void registerTaskCallback() {
        if (msgTask == null) {
            msgTask = LoginManager.getInstance(this);
        }
        msgTask.checkLogin(222,new TaskListener() {
            public void handleResultCode(Integer[] resultCode) {
                Integer result = resultCode[0];
                if (result.intValue() == 1|| result.intValue() == 222){
                    ActivityTimeStat.getInstance().recordTime(sysTipsId);
                    startWebActivity(msgUrl, result);
                }
            }
            @Override
            public void onResult(Object[] args) {
                handleResultCode(new Integer[]{(Integer) args[0]});
            }
        });
    }
    /**
     * The URL travels in the cn.jpush.android.EXTRA extra; NEW_TASK starts the web activity in a
     * task, and this activity finishes right after launching it.
     */
    private void startWebActivity(String url, Integer calledFrom) {
        Intent it = new Intent(this, NotificationWebActivity.class);
        it.putExtra("cn.jpush.android.EXTRA", url);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
        finish();
    }

    private void showFromIntent(Intent intent) {
        // A missing alert extra gives null, which is passed on as the message.
        String msg = intent.getStringExtra("cn.jpush.android.ALERT");
        showDialog(msg);
    }
    private void showDialog(String msg){
        AppLog.debug("NotifyActivity,showBookTask");
        // Setup that does not depend on the message runs only when the dialog is first built; the
        // text and the negative listener are set on every call.
        if (dialog == null) {
            dialog = new BaseDialog(this);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The dialog is not cancelable, so back is caught here to close both the
                    // dialog and the activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        finish();
                        return true;
                    }
                    return false;
                }
            });
            dialog.setCancelable(false);

            dialog.getPositiveButton().setText("知道了");
            dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads notifyId and sysTipsId at click time, so a later 202 event's values
                    // are the ones used.
                    JPushInterface.clearNotificationById(NotifyActivity.this,notifyId);
                   ActivityTimeStat.getInstance().recordTime(sysTipsId);
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.getNegativeButton().setText("查看");
        }

        dialog.setMessage(msg);
        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JPushInterface.clearNotificationById(NotifyActivity.this,notifyId);
                // A URL goes through the login check before opening; without one, BookTaskFragment
                // opens at once through SmartFragmentActivity.
                if (!TextUtils.isEmpty(msgUrl)) {
                    registerTaskCallback();
                } else {
                    Intent intent = new Intent(NotifyActivity.this, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", BookTaskFragment.class.getName());
                    ActivityTimeStat.getInstance().recordTime(sysTipsId);
                    startActivity(intent);
                }
                dialog.dismiss();
                finish();
            }
        });

        if (dialogEvent == 0){
            dialog.getNegativeButton().setVisibility(View.GONE);
        }else{
            dialog.getNegativeButton().setVisibility(View.VISIBLE);
        }
        // Skips showing when the activity is already finishing, for example after an earlier 201
        // event.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
