/*
 * Holds the outcome of a server call: status code, desc and extra, plus the request url and raw
 * response JSON for callers to parse again. Instances come from a JSON response, an explicit code
 * and text, a Parcel or a Builder. isSuccessful treats only 200 as success. handleStatusCode turns
 * a code into UI: dialogs for 400, 402, 900, 209, 401 and 902, a forced return to a login screen
 * for 232, and an analytics event plus a toast or dialog for any other code. The 401 and 902
 * dialogs live in static fields shared by every instance, so while one is set, further results
 * with that code show nothing.
 */
package com.draveto.auto.main.data.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.InitApp;
import com.draveto.auto.StatusMessages;
import com.draveto.auto.main.ui.activity.LoginActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.activity.UserPageActivity;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ConfirmCallback;
import app.fragment.RechargeFragment;
import app.network.task.LogoutThread;
import app.prefs.PreferenceHelper;
import app.shareholder.ui.ShareholderLoginFragment;
import app.ui.widget.LoadingDialog;
import app.dialog.BaseDialog;
import app.dialog.NoPermissionDialog;
import app.dialog.TaskResultDialog;

public class TaskResult implements Parcelable {
    // status_code
    public int statusCode;

    // 描述
    public String desc = "";

    // 一些附加参数
    public String extra = "";

    // 自己用的, 不从 JSON 中读取.
    public String url;
    /**
     * Raw response text, kept so callers can parse the body into their own model; the finance flow
     * screen, for example, passes it to Gson.
     */
    public String resultJson;

    /**
     * Static, so shared by every TaskResult. While it is set, another 401 result returns without
     * showing anything; each close path of the dialog sets it back to null.
     */
    private static BaseDialog mPunchDialog;
    /**
     * Same single-dialog rule as mPunchDialog, applied to status 902.
     */
    private static BaseDialog mSystemExpiredDialog;

    /**
     * Per instance. It is non-null while a logout started from this result's dialog is running, so
     * repeated taps on its logout button start only one thread.
     */
    private LogoutThread mLogoutThread;

    /**
     * The body is parsed at once. Malformed JSON or a missing status_code key is only printed,
     * leaving statusCode 0 and desc "", so isSuccessful returns false.
     */
    public TaskResult(String url, String json) {
        this.url = url;
        this.resultJson = json;

        readStatusAndDesc(json);
    }

    private void readStatusAndDesc(String json) {
        try {
            JSONObject object = new JSONObject(json);
            readFromJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a result without JSON, so url and resultJson stay null.
     */
    public TaskResult(int statusCode, String desc) {
        this.statusCode = statusCode;
        this.desc = desc;
    }

    public void readFromJson(JSONObject json) throws JSONException {
        // status_code is required. When desc is absent, the field keeps its current value, "" by
        // default. extra is never read from JSON, so results built from a response keep it as "".
        this.statusCode = json.getInt("status_code");
        if (json.has("desc")) {
            this.desc = json.getString("desc");
        }
    }

    public boolean isSuccessful() {
        return this.statusCode == 200;
    }

    /**
     * Combines the check with handling: for any code other than 200, handleStatusCode runs without
     * lockScreen and then false is returned.
     */
    public boolean isSuccessful(Activity activity) {
        if (this.statusCode == 200) {
            return true;
        }

        handleStatusCode(activity);
        return false;
    }

    public void handleStatusCode(Activity activity) {
        // Without lockScreen, codes that reach the default branch end in a toast rather than a
        // dialog.
        handleStatusCode(activity, false);
    }

    public void handleStatusCode(Activity activity, boolean lockScreen) {
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        final Activity _activity = weakReference.get();
        // A null activity makes the whole call do nothing.
        if (_activity == null) {
            return;
        }

        switch (this.statusCode) {
            // Shows desc in a dialog with one button; nothing appears if the activity is
            // finishing.
            case 402: {
                final BaseDialog dialog = new BaseDialog(_activity);
                dialog.setMessage("打卡失败");
                TextView textView = (TextView) dialog.inflateContent(R.layout.dialog_conflict_dialog_runnable_content).findViewById(R.id.text);
                textView.setText(this.desc);
                dialog.getPositiveButton().setVisibility(android.view.View.GONE);
                dialog.getNegativeButton().setText("我知道了");
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.dismissDialog(dialog);
                    }
                });
                if (!_activity.isFinishing()) {
                    dialog.show();
                }
            }
            break;

            case 209: {
                // A non-empty extra is shown as the list under the out-of-stock heading; otherwise
                // a plain TaskResultDialog reports the shortage.
                if (!TextUtils.isEmpty(extra)) {
                    final BaseDialog dialog = new BaseDialog(_activity);
                    dialog.setMessage("以下产品库存不足");
                    TextView textView = (TextView) dialog.inflateContent(R.layout.dialog_conflict_dialog_runnable_content).findViewById(R.id.text);
                    textView.setText(extra);
                    dialog.getPositiveButton().setVisibility(android.view.View.GONE);
                    dialog.getNegativeButton().setText(R.string.task_result_negative);
                    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    if (!_activity.isFinishing()) {
                        dialog.show();
                    }
                } else {
                    BaseDialog dialog = new TaskResultDialog(_activity, "库存不足！");
                    if (!_activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
            break;
            case 401: {
                // While a 401 dialog is on screen, a second 401 result returns here and shows
                // nothing.
                if (mPunchDialog != null) {
                    return;
                }

                mPunchDialog = new BaseDialog(_activity);
                mPunchDialog.setMessage("请去打卡！");
                mPunchDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back closes the dialog, clears the activity stack and frees the field,
                        // and it returns true so the key is consumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Utils.dismissDialog(mPunchDialog);
                            ActivityStack.getInstance().clear();

                            mPunchDialog = null;
                            return true;
                        }

                        return false;
                    }
                });
                TextView textView = (TextView) mPunchDialog.inflateContent(R.layout.dialog_conflict_dialog_runnable_content).findViewById(R.id.text);
                textView.setText("打卡后才能使用系统！");
                // Dismiss and cancel both clear the field, so a later 401 can show the dialog
                // again.
                mPunchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mPunchDialog = null;
                    }
                });
                mPunchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mPunchDialog = null;
                    }
                });
                mPunchDialog.getPositiveButton().setText("关闭");
                // Close dismisses the dialog and then clears the activity stack.
                mPunchDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.dismissDialog(mPunchDialog);
                        mPunchDialog = null;
                        ActivityStack.getInstance().clear();
                    }
                });
                mPunchDialog.getNegativeButton().setText("打卡");
                // The punch button opens UserPageActivity for the saved employee_name, or "" if
                // none is stored.
                mPunchDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.dismissDialog(mPunchDialog);
                        Intent intent = new Intent(_activity, UserPageActivity.class);
                        intent.putExtra("extra_user_name", PreferenceHelper.getString2(_activity, "employee_name", ""));
                        _activity.startActivity(intent);
                        _activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);

                        mPunchDialog = null;
                    }
                });
                if (!_activity.isFinishing()) {
                    mPunchDialog.show();
                } else {
                    mPunchDialog = null;
                }
            }
            break;
            case 400: {
                // The permission dialog receives desc as its text.
                final NoPermissionDialog dialog = new NoPermissionDialog(_activity, this.desc);
                if (!_activity.isFinishing()) {
                    dialog.show();
                }
            }
            break;
            case 900: {
                // Uses the same content layout as 402 but sets no title message.
                BaseDialog dialog = new BaseDialog(_activity);
                TextView textView = (TextView) dialog.inflateContent(R.layout.dialog_conflict_dialog_runnable_content).findViewById(R.id.text);
                textView.setText(desc);
                dialog.getPositiveButton().setVisibility(View.GONE);
                dialog.getNegativeButton().setText("我知道了");
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                if (!_activity.isFinishing()) {
                    dialog.show();
                }
            }
            break;
            case 232: {
                // The toast shows the canned text for this code, not desc.
                Utils.showToast(StatusMessages.getMessage(InitApp.getAppContext(), statusCode));

                // The role that last logged in picks the login screen. It defaults to 1 when
                // unset, and a value other than 1 or 2 leaves only the toast.
                int last_role = PreferenceHelper.getInt2(InitApp.getAppContext(), "last_logged_role", 1);
                switch (last_role) {
                    case 1:
                        // Role 1 clears is_logged and returns to LoginActivity.
                        PreferenceHelper.putBoolean(InitApp.getAppContext(), "is_logged", false);
                        ActivityStack.getInstance().clear();
                        _activity.startActivity(new Intent(_activity, LoginActivity.class));
                        _activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                        break;
                    case 2:
                        PreferenceHelper.putBoolean(InitApp.getAppContext(), "shareholder_is_logged", false);
                        Intent intent = new Intent(_activity, SmartFragmentActivity.class);
                        // Role 2 clears shareholder_is_logged and opens the shareholder login
                        // fragment in SmartFragmentActivity; only this path adds NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra_fragment_class_name", ShareholderLoginFragment.class.getName());
                        ActivityStack.getInstance().clear();
                        _activity.startActivity(intent);
                        _activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                        break;
                }
            }
            break;
            case 902: {
                // Same one-dialog-at-a-time guard as 401, here through mSystemExpiredDialog.
                if (mSystemExpiredDialog != null) {
                    return;
                }

                mSystemExpiredDialog = new BaseDialog(_activity);
                mSystemExpiredDialog.setMessage("欠费通知");
                mSystemExpiredDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Utils.dismissDialog(mSystemExpiredDialog);
                            ActivityStack.getInstance().clear();

                            mSystemExpiredDialog = null;
                            return true;
                        }

                        return false;
                    }
                });
                TextView textView = (TextView) mSystemExpiredDialog.inflateContent(R.layout.dialog_conflict_dialog_runnable_content).findViewById(R.id.text);
                // desc is preferred; an empty desc falls back to the canned message for 902.
                textView.setText(TextUtils.isEmpty(desc) ? StatusMessages.getMessage(InitApp.getAppContext(), statusCode) : desc);
                mSystemExpiredDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mSystemExpiredDialog = null;
                    }
                });
                mSystemExpiredDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mSystemExpiredDialog = null;
                    }
                });
                mSystemExpiredDialog.getPositiveButton().setText("登出");
                // Logout leaves this dialog open while doLogout runs; doLogout's callback
                // dismisses it later.
                mSystemExpiredDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TaskResult.this.doLogout(_activity);
                    }
                });
                mSystemExpiredDialog.getNegativeButton().setText("充值");
                mSystemExpiredDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recharge dismisses first and then opens RechargeFragment; the field is
                        // also cleared by the dismiss listener.
                        Utils.dismissDialog(mSystemExpiredDialog);

                        Intent intent = new Intent(_activity, SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name", RechargeFragment.class.getName());
                        _activity.startActivity(intent);
                        _activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                        mSystemExpiredDialog = null;
                    }
                });
                if (!_activity.isFinishing()) {
                    mSystemExpiredDialog.show();
                } else {
                    mSystemExpiredDialog = null;
                }
            }
            break;

            default: {
                // Each code that reaches here is reported as an analytics event named after it;
                // for example, 503 gives "status_code_503".
                MobclickAgent.onEvent(InitApp.getAppContext(), String.format("status_code_%d", statusCode));

                String error = "";
                // desc is used when set; otherwise StatusMessages supplies the text for the code.
                if (TextUtils.isEmpty(desc)) {
                    error = StatusMessages.getMessage(InitApp.getAppContext(), statusCode);
                } else {
                    error = desc;
                }

                // lockScreen decides between a blocking dialog and a toast. The dialog is shown
                // only while the activity is neither finishing nor destroyed.
                if (lockScreen) {
                    if (!_activity.isFinishing() && !_activity.isDestroyed()) {
                        BaseDialog dialog = new TaskResultDialog(_activity, error);
                        dialog.show();
                    }
                } else {
                    Utils.showToast(InitApp.getAppContext(), error);
                }
            }
            break;
        }
    }

    /**
     * Shows a loading dialog and runs LogoutThread. When it answers, the UI thread dismisses both
     * dialogs, clears is_logged and the activity stack, and opens LoginActivity whatever the
     * result says.
     */
    private void doLogout(Activity activity) {
        if (mLogoutThread != null) {
            return;
        }

        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        mLogoutThread = new LogoutThread(activity, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... objects) {
                // Cleared before the UI work so that a later logout can start.
                mLogoutThread = null;
                // View and activity calls are posted to the UI thread rather than made on the
                // callback's thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        // doLogout is private and called only from the 902 dialog's logout button,
                        // so the field here refers to the dialog that started it.
                        TaskResult.mSystemExpiredDialog.dismiss();
                        TaskResult.mSystemExpiredDialog = null;

                        PreferenceHelper.putBoolean(activity, "is_logged", false);
                        ActivityStack.getInstance().clear();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                    }
                });
            }
        });
        mLogoutThread.start();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only statusCode, desc and extra are parcelled, in the order the Parcel constructor reads
        // them back; url and resultJson come back null.
        dest.writeInt(this.statusCode);
        dest.writeString(this.desc);
        dest.writeString(this.extra);
    }

    /**
     * Leaves statusCode 0, desc and extra "", and url and resultJson null.
     */
    public TaskResult() {
    }

    protected TaskResult(Parcel in) {
        this.statusCode = in.readInt();
        this.desc = in.readString();
        this.extra = in.readString();
    }

    public static final Parcelable.Creator<TaskResult> CREATOR = new Parcelable.Creator<TaskResult>() {
        @Override
        public TaskResult createFromParcel(Parcel source) {
            return new TaskResult(source);
        }

        @Override
        public TaskResult[] newArray(int size) {
            return new TaskResult[size];
        }
    };

    @Override
    public String toString() {
        // extra, url and resultJson are left out of the text.
        return "TaskResult{" +
                "statusCode=" + statusCode +
                ", desc='" + desc + '\'' +
                '}';
    }

    /**
     * Copies url, resultJson, statusCode and desc from the builder. extra is not carried over, so
     * it keeps its "" default.
     */
    private TaskResult(Builder builder) {
        url = Builder.getUrl(builder);
        resultJson = Builder.getResultJson(builder);
        statusCode = Builder.getStatusCode(builder);
        desc = Builder.getDesc(builder);
    }

    /**
     * Returns a builder pre-filled from this result, so single fields can be changed before
     * building a new one.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Mutable builder whose setters return itself for chaining. Each build call produces a new
     * TaskResult from the current values.
     */
    public static class Builder {
        private String url;
        private String resultJson;
        private int statusCode;
        private String desc;

        /**
         * A fresh builder starts with null strings and statusCode 0.
         */
        public Builder() {
        }

        public Builder(TaskResult taskResult) {
            this.url = taskResult.url;
            this.resultJson = taskResult.resultJson;
            this.statusCode = taskResult.statusCode;
            this.desc = taskResult.desc;
        }

        /**
         * These static accessors are how the private TaskResult constructor reads the builder's
         * fields.
         */
        static String getUrl(Builder builder) {
            return builder.url;
        }

        static String getResultJson(Builder builder) {
            return builder.resultJson;
        }

        static int getStatusCode(Builder builder) {
            return builder.statusCode;
        }

        static String getDesc(Builder builder) {
            return builder.desc;
        }

        public TaskResult build() {
            return new TaskResult(this);
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setResultJson(String resultJson) {
            this.resultJson = resultJson;
            return this;
        }

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }
    }
}
