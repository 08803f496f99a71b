/*
 * Shows the about screen: a back button, the installed version name, and an app icon whose tap
 * sends an intent carrying this package name and whose long press opens a dialog for choosing
 * between two stored server URLs. Choosing a server rewrites the stored server and help URLs,
 * resets the long stored under KEY_LOAD_AD to 0, then runs the logout path, which ends on the
 * login screen with the other activities finished. The activity and application context are
 * captured in onAttach and read by the inner dialog through the static accessors, so onAttach must
 * run before the views or the dialog are built.
 */
package app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.network.task.LogoutThread;
import app.prefs.PreferenceHelper;

import com.draveto.auto.ActivityStack;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.LoginActivity;
import com.draveto.auto.main.ui.widget.ActionBar;

public class AboutFragment extends BaseFragment {

    /**
     * Set in onAttach; used for the version lookup, as the dialog's owner and for status-code
     * handling after a failed logout.
     */
    private Activity activity;
    /**
     * Application context from onAttach, used for every preference read and write and for the
     * logout task.
     */
    private Context appContext;

    /**
     * Picks one of three paths. With an empty preServerUrl it clears the logged flag locally and
     * jumps to login without any request; if the flag is set it sends a logout request first;
     * otherwise it only navigates. Example: preServerUrl non-empty and is_logged true means a
     * LogoutThread runs, and only a successful result clears the flag.
     */
    private void performLogout() {
        if (TextUtils.isEmpty(ApiPaths.preServerUrl)) {
            PreferenceHelper.putBoolean(appContext, "is_logged", false);
            startActivityByAnim(LoginActivity.class);
            ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
            return;
        }
        if (PreferenceHelper.getBoolean2(appContext, "is_logged", false)) {
            LogoutThread logoutThread = new LogoutThread(appContext, new ConfirmCallback() {
                @Override
                public void onTaskStarted() {

                }

                @Override
                public void handleResult(TaskResult taskResult, Object... args) {
                    // The result is posted to HttpManager's handler before any preference write or
                    // navigation, so that work runs on the handler's thread rather than the
                    // task's.
                    HttpManager.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the logged flag stays true and handleStatusCode on the
                            // stored activity decides what the user sees; no navigation happens
                            // here.
                            if (taskResult.isSuccessful()) {
                                PreferenceHelper.putBoolean(appContext, "is_logged", false);
                                startActivityByAnim(LoginActivity.class);
                                ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                            } else {
                                taskResult.handleStatusCode(activity);
                            }
                        }
                    });
                }
            });
            // The task is only queued on the shared executor; nothing here waits for it, so the
            // screen stays interactive until the posted callback runs.
            HttpManager.getExecutor().execute(logoutThread);
        } else {
            // Not logged in: the flag is left as it is and no request is sent.
            startActivityByAnim(LoginActivity.class);
            ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
        }
    }

    private void initViews(View root) {
        ActionBar actionBar = root.findViewById(com.luck.picture.lib.R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });

        // Fallback label kept when the package lookup throws; every exception is swallowed, so the
        // version line still renders.
        String version = "未知";
        try {
            version = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        TextView currentVersionText = root.findViewById(R.id.current_version);
        currentVersionText.setText(String.format("版本: %s", version));

        // The same icon carries both listeners; returning true from the long press consumes the
        // gesture, so the tap handler below does not also fire for it.
        root.findViewById(com.bumptech.glide.R.id.icon).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Dialog dialog = new ServerSelectDialog(activity);
                // The dialog is built either way but shown only while the activity is not
                // finishing.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
                return true;
            }
        });

        root.findViewById(com.bumptech.glide.R.id.icon).setOnClickListener(v -> {
            sendKeystoreIntent(v);
        });
    }

    /**
     * Sends an implicit intent with a fixed action and this app's package name as an extra. Any
     * exception, including no activity resolving the action, is caught and dropped, so the tap
     * then does nothing.
     */
    private void sendKeystoreIntent(View nv) {
        try {
            Intent intent = new Intent("com.draveto.operation.action.GetKeystoreMD5");
            String packageName = requireContext().getPackageName();
            intent.putExtra("extra_package_name", packageName);
            startActivity(intent);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Static accessors let the inner dialog reach the outer fragment's private fields and logout;
     * each just forwards to the given instance.
     */
    static Activity activityOf(AboutFragment thiz) {
        return thiz.activity;
    }

    static Context contextOf(AboutFragment thiz) {
        return thiz.appContext;
    }

    static void logoutFrom(AboutFragment thiz) {
        thiz.performLogout();
    }

    /**
     * Modal server picker: touch outside and the default cancel are off, and onKey below supplies
     * its own back handling.
     */
    private class ServerSelectDialog extends Dialog implements
            View.OnClickListener, DialogInterface.OnKeyListener {

        public ServerSelectDialog(@NonNull Context context) {
            super(context, R.style.DialogTransparent);
            setContentView(R.layout.dialog_server_url_select);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setOnKeyListener(this);

            // Defaults to websiteUrl when nothing is stored, so the production option is
            // preselected on first use; a stored URL matching neither constant leaves both options
            // unmarked.
            String bossUrl = PreferenceHelper.getString2(contextOf(AboutFragment.this),
                    "boss_url", ApiPaths.websiteUrl);
            if (bossUrl.equals(ApiPaths.websiteUrl)) {
                findViewById(R.id.server_prod).setSelected(true);
            } else if (bossUrl.equals(ApiPaths.bossServerUrl)) {
                findViewById(R.id.server_qa).setSelected(true);
            }

            findViewById(R.id.server_prod).setOnClickListener(this);
            findViewById(R.id.server_qa).setOnClickListener(this);
            findViewById(R.id.cancel).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            switch (view.getId()) {
                // Both server choices write the same three keys, then log out, then dismiss.
                // Logout tests preServerUrl, not boss_url, to decide whether a request is sent.
                case R.id.server_prod:
                    PreferenceHelper.putString(contextOf(AboutFragment.this),
                            "boss_url", ApiPaths.websiteUrl);
                    PreferenceHelper.putString(contextOf(AboutFragment.this),
                            "HELP_URL", ApiPaths.prodHelpUrl);
                    // This write goes through the activity, not the application context; the value
                    // is reset to 0 on every server switch.
                    PreferenceHelper.putLong(activityOf(AboutFragment.this),
                            "KEY_LOAD_AD", 0);
                    logoutFrom(AboutFragment.this);
                    dismiss();
                    break;
                case R.id.server_qa:
                    PreferenceHelper.putString(contextOf(AboutFragment.this),
                            "boss_url", ApiPaths.bossServerUrl);
                    PreferenceHelper.putString(contextOf(AboutFragment.this),
                            "HELP_URL", ApiPaths.qaHelpUrl);
                    PreferenceHelper.putLong(activityOf(AboutFragment.this),
                            "KEY_LOAD_AD", 0);
                    logoutFrom(AboutFragment.this);
                    dismiss();
                    break;
                // Cancel only closes the dialog; no preference is touched.
                case R.id.cancel:
                    dismiss();
                    break;
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every non-UP event, key-down included, is consumed, so the system never handles back
            // itself and the dialog closes only here on release. Other keys are passed on only for
            // their UP event.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            } else {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // After building the views it marks the view created and replays onShowPage when the host
        // had already shown the page before the view existed.
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        initViews(root);

        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();

    }
}
