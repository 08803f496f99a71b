/*
 * Settings page for a shareholder, with an update check, an about page and logout. onAttach builds
 * the update helper and binds its download service, and onDestroy unbinds it, so the two calls
 * stay paired over the fragment's life. The logout button is shown only while the
 * shareholder_is_logged flag is set, and this is refreshed each time the page is shown after its
 * views exist. Confirming logout runs a background task. Whatever its result, the task then clears
 * the flag and returns to the shareholder login page.
 */
package app.shareholder.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draveto.auto.R;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.LoginActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.shareholder.data.thread.ShareholderLogoutThread;
import com.draveto.auto.util.AppUpdateHelper;
import com.umeng.analytics.MobclickAgent;

import app.callback.ConfirmCallback;
import app.dialog.MessageDialog;
import app.fragment.AboutFragment;
import app.fragment.BaseFragment;
import app.prefs.PreferenceHelper;

public class ShareholderSettingsFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;

    private AppUpdateHelper updateChecker;

    /**
     * Non-null while a logout request runs, so extra confirm taps do not start a second one.
     */
    private ShareholderLogoutThread logoutTask;
    private MessageDialog logoutDialog;
    private Button logoutButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        this.context = activity.getApplicationContext();

        updateChecker = new AppUpdateHelper(this.activity, false);
        updateChecker.bindDownloadService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boss_settings, container, false);
        initViews(view);
        // If BaseFragment already marked the page as showing before the views existed, onShowPage
        // runs now that logoutButton is set.
        mCreated = true;

        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Reset before the views go away so onShowPage no longer touches the old logoutButton.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        updateChecker.unbindDownloadService();
        super.onDestroy();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Visibility is refreshed only once the views exist; before that, onCreateView replays
        // onShowPage if the page is already showing.
        if (mCreated) {
            refreshLogoutVisibility();
        }
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    private void initViews(View view) {
        view.findViewById(R.id.update).setOnClickListener(this);
        view.findViewById(R.id.about).setOnClickListener(this);

        logoutButton = (Button) view.findViewById(R.id.logout);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        switch (v.getId()) {
            case R.id.about: {
                // Each of the about and update taps records an analytics event before acting.
                MobclickAgent.onEvent(context, "hits_setting_about");
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", AboutFragment.class.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_from_right_in, R.anim.anim_from_left_out);
                break;
            }
            case R.id.logout: {
                // The confirm dialog is built once; its negative button is made visible and serves
                // as the confirm action that calls logout.
                if (logoutDialog == null) {
                    logoutDialog = new MessageDialog(activity, "退出登录");
                    View negative = logoutDialog.getNegativeButton();
                    negative.setVisibility(View.VISIBLE);
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                        }
                    });
                }
                // Checked so repeated taps do not show a dialog that is already on screen.
                if (!logoutDialog.isShowing()) logoutDialog.show();
                break;
            }
            case R.id.update: {
                MobclickAgent.onEvent(context, "hits_setting_update");
                updateChecker.checkUpdate();
                break;
            }
        }
    }

    private void refreshLogoutVisibility() {
        boolean shareholderLogged = PreferenceHelper.getBoolean2(context, "shareholder_is_logged", false);
        // GONE rather than INVISIBLE, so the button takes no space while logged out.
        logoutButton.setVisibility(shareholderLogged ? View.VISIBLE : View.GONE);
    }

    private void logout() {
        if (logoutTask != null) return;
        logoutTask = new ShareholderLogoutThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... results) {
                // Cleared before switching to the UI thread, so another logout can start once any
                // result is in.
                logoutTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result's status is not read: the flag is cleared and the login page
                        // opened whether or not the server call succeeded.
                        PreferenceHelper.putBoolean(context, "shareholder_is_logged", false);

                        Intent intent = new Intent(activity, SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name", ShareholderLoginFragment.class.getName());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.anim_from_top_in, R.anim.anim_from_bottom_out);
                        // After the login page starts, the stack is finished except for
                        // LoginActivity.
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                    }
                });
            }
        });
        logoutTask.start();
    }

}
