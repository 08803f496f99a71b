/*
 * Drives a settings page. It binds the rows of a settings layout, shows stored preferences such as
 * login state, plate number prefix, plate capture mode, the floating window switch and a help read
 * point, and sends each tap to a screen, dialog or background task. Most screens open through
 * SmartFragmentActivity, with the target fragment's class name passed as an extra. Two screens are
 * launched for a result: request code 11 returns a scanned barcode and 21 returns a plate prefix,
 * and onActivityResult turns these into an invoice query or a stored prefix. Logout and invoice
 * lookup run as background tasks kept in fields, which also block a second concurrent run, and
 * they post their results back to the UI thread. onAttach must run before onCreateView, because
 * bindViews reads preferences through the context that onAttach stores.
 */
package app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ad.PlateRecognizer;
import app.callback.ConfirmCallback;
import app.dialog.MessageDialog;
import app.dialog.TaskResultDialog;
import app.network.task.LogoutThread;
import app.network.task.QueryInvoiceTask;
import app.prefs.PreferenceHelper;
import app.session.WebFragment;

import com.draveto.auto.ActivityStack;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.PlateNumberPickerFragment;
import com.draveto.auto.business.ui.fragment.BarcodeScanFragment;
import com.draveto.auto.business.ui.fragment.ShopSettingsFragment;
import com.draveto.auto.compose.chat.ChatActivity;
import com.draveto.auto.main.data.model.InvoiceInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.LoginActivity;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.notification.NotificationWebActivity;
import com.draveto.auto.util.AppUpdateHelper;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.ViewStatusHelper;
import com.umeng.analytics.MobclickAgent;

import app.util2.AssetUtil;

import app.ui.widget.LoadingDialog;

@SuppressWarnings("ConstantConditions")
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity captured in onAttach; used to launch screens, build dialogs and post task
     * results to the UI thread.
     */
    private Activity activity;
    /**
     * Application context taken from the host in onAttach, used for every preference read and
     * write except the floating window switch.
     */
    private Context context;
    /**
     * Created on the first logout tap and reused afterwards; the logout callback dismisses it
     * after navigating away.
     */
    private MessageDialog logoutDialog;
    /**
     * Non-null while an invoice query runs; queryInvoice returns early while it is set, so only
     * one query is in flight at a time.
     */
    private QueryInvoiceTask invoiceQueryTask;
    private LoadingDialog loadingDialog;
    /**
     * Created in bindViews, so it stays null if the view was never built; onDestroy checks for
     * that.
     */
    private PlateRecognizer plateRecognizer;
    /**
     * Bound to its download service in onAttach and unbound in onDestroy; these two calls must
     * stay paired.
     */
    private AppUpdateHelper updateChecker;
    /**
     * Non-null while a logout runs; the callback clears it so that a later tap can start a new
     * one.
     */
    private LogoutThread logoutTask;
    private TextView plateNumView, plateGainView;
    /**
     * Refreshes the read point next to anchorView against the host's bottom bar; see
     * showFloatWindowTip.
     */
    private ViewStatusHelper floatWindowController;
    private TextView floatWindowStatus;
    private Button recognizeButton;
    private Button logoutButton;
    private View anchorView;
    private TextView accountView;
    private View helpDot;                   //帮助中心没有点过时显示小红点
    /**
     * Snapshot of the stored read-point flag taken in bindViews; it decides whether a help-center
     * tap must clear the stored flag.
     */
    private boolean helpPointVisible;
    private TextView titleView;

    /**
     * Modal chooser for how plate numbers are gathered. The choice is stored as an int under
     * plate_num_gain_mode, 1 for the hand-write row and 2 for the capture row, and the outer label
     * is refreshed when a row is picked.
     */
    private class PlateGainDialog extends Dialog
            implements View.OnClickListener, DialogInterface.OnKeyListener {

        PlateGainDialog(@NonNull Context context) {
            super(context, R.style.dialog_style);
            setContentView(R.layout.dialog_plate_gain);
            // Not cancelable, so the back key does not close it by default; onKey handles back
            // itself.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setOnKeyListener(this);

            // Highlights the stored mode, which defaults to 1; any other stored value leaves both
            // rows unselected.
            int mode = PreferenceHelper.getInt2(SettingsFragment.this.context, "plate_num_gain_mode", 1);
            switch (mode) {
                case 1:
                    findViewById(R.id.tv_hand_write).setSelected(true);
                    break;
                case 2:
                    findViewById(R.id.tv_capture).setSelected(true);
                    break;
            }

            findViewById(R.id.tv_hand_write).setOnClickListener(this);
            findViewById(R.id.tv_capture).setOnClickListener(this);
            findViewById(R.id.tv_return).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == null) return;

            switch (view.getId()) {
                case R.id.tv_hand_write:
                    // Persist before calling refreshPlateGainMode, since that method rereads the
                    // preference to choose the label.
                    PreferenceHelper.putInt(SettingsFragment.this.context, "plate_num_gain_mode", 1);
                    refreshPlateGainMode();
                    dismiss();
                    break;

                case R.id.tv_capture:
                    PreferenceHelper.putInt(SettingsFragment.this.context, "plate_num_gain_mode", 2);
                    refreshPlateGainMode();
                    dismiss();
                    break;

                // Closes the dialog and leaves the stored mode unchanged.
                case R.id.tv_return:
                    dismiss();
                    break;
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            int action = event.getAction();
            // Every event that is not a key release is consumed, including the back key's press,
            // so back acts only once, on its release.
            if (action != KeyEvent.ACTION_UP) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            // Other keys on release fall through to the default handling.
            return false;
        }
    }

    /**
     * Refreshes the read point. The body is wrapped so that any exception, such as the cast
     * failing when the host is not a MainActivity, simply skips the refresh.
     */
    private void showFloatWindowTip() {
        try {
            MainActivity activity = (MainActivity) getActivity();
            //noinspection ConstantConditions
            floatWindowController.refreshReadPoint(activity.getBottomBar(), anchorView);
        } catch (Exception e) {
        }
    }

    /**
     * When logged out, hides the recognize button, the account row and the logout button; when
     * logged in, leaves the recognize button's visibility to plateRecognizer.
     */
    private void refreshLoginViews() {
        boolean loggedIn = PreferenceHelper.getBoolean2(context, "is_logged", false);
        if (!loggedIn) {
            recognizeButton.setVisibility(View.GONE);

            accountView.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
        } else {
            plateRecognizer.updateChainButtonVisibility(recognizeButton);
        }
    }

    private void refreshPlateNumPrefix() {
        boolean loggedIn = PreferenceHelper.getBoolean2(context, "is_logged", false);
        // Sets the logout button's visibility again from the same flag, so after bindViews it is
        // visible whenever the user is logged in.
        logoutButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        // Falls back to a built-in prefix until one is picked; a picker result under request code
        // 21 overwrites it.
        String plateNum = PreferenceHelper.getString2(context, "default_plate_num_pre", "皖A");
        plateNumView.setText(plateNum);
    }

    /**
     * Starts at most one logout thread; a tap while one is running is ignored.
     */
    private void logout() {
        if (logoutTask != null) {
            return;
        }

        logoutTask = new LogoutThread(context, new ConfirmCallback(){
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void handleResult(TaskResult taskResult, Object... objects) {
                // Cleared first, so the guard is released even when the host has gone and nothing
                // else runs.
                logoutTask = null;
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Posts to the UI thread before touching preferences, activities and the dialog.
                // Whatever the TaskResult holds, the user is marked logged out and sent to
                // LoginActivity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceHelper.putBoolean(context, "is_logged", false);

                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.anim_come_in,
                                R.anim.anim_fade_out_login);
                        // Finishes every other activity in the stack, so pressing back from the
                        // login screen cannot return to signed-in screens.
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);

                        Utils.dismissDialog(logoutDialog);
                    }
                });
            }

        });
        logoutTask.start();
    }

    /**
     * Called from onCreateView with the inflated layout; wires every clickable row to onClick and
     * fills labels from preferences. It must run after onAttach, which sets context.
     */
    private void bindViews(View page) {
        plateRecognizer = new PlateRecognizer();

        accountView = (TextView) page.findViewById(R.id.tv_account_info);
        accountView.setOnClickListener(this);
        titleView = page.findViewById(R.id.tv_label);
        page.findViewById(R.id.tv_ad_info).setOnClickListener(this);
        page.findViewById(R.id.tv_privacy).setOnClickListener(this);
        page.findViewById(R.id.tv_check_list).setOnClickListener(this);

        page.findViewById(R.id.tv_auth_file).setOnClickListener(this);
        page.findViewById(R.id.tv_about).setOnClickListener(this);
        page.findViewById(R.id.tv_invoice).setOnClickListener(this);
        page.findViewById(R.id.rl_car_plate_num_prefix).setOnClickListener(this);
        page.findViewById(R.id.rl_plate_gain).setOnClickListener(this);
        page.findViewById(R.id.tv_check_update).setOnClickListener(this);
        page.findViewById(R.id.tv_update_info).setOnClickListener(this);

        page.findViewById(R.id.tv_feedback).setOnClickListener(this);

        page.findViewById(R.id.tv_help_center).setOnClickListener(this);

        boolean loggedIn = PreferenceHelper.getBoolean2(context, "is_logged", false);
        String loginId = PreferenceHelper.getString2(context, "login_username", "");
        // The customer-service row and its divider appear only for a logged-in user whose stored
        // login name differs from one fixed value; otherwise they keep their layout visibility and
        // get no click listener.
        if (loggedIn && !loginId.equals("14444444444")) {
            page.findViewById(R.id.view_customer_service_divider).setVisibility(View.VISIBLE);
            View tv = page.findViewById(R.id.tv_customer_service);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(this);
        }

        plateNumView = (TextView) page.findViewById(R.id.tv_car_plate_num_prefix);
        plateGainView = (TextView) page.findViewById(R.id.tv_plate_gain);
        // plateGainView must be assigned before this call, because the call writes into it.
        refreshPlateGainMode();

        logoutButton = (Button) page.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

        recognizeButton = (Button) page.findViewById(R.id.btn_car_plate_num_recognize);
        recognizeButton.setOnClickListener(this);
        // refreshLoginViews needs recognizeButton, logoutButton and accountView to be bound
        // already; refreshPlateNumPrefix then sets the logout button's visibility again.
        refreshLoginViews();
        refreshPlateNumPrefix();

        page.findViewById(R.id.tv_float_window).setOnClickListener(this);
        floatWindowStatus = (TextView) page.findViewById(R.id.tv_float_window_status);

        anchorView = page.findViewById(R.id.view_version_update_anchor);
        helpDot = page.findViewById(R.id.view_help_readpoint);

        // Defaults to true, so the dot shows until the help center is first opened.
        helpPointVisible = PreferenceHelper.getBoolean2(context, "show_help_readpoint", true);
        if (helpPointVisible) {
            helpDot.setVisibility(View.VISIBLE);
        } else {
            helpDot.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up invoice details for a scanned barcode and shows a loading dialog that the callback
     * dismisses. A call made while a query is running is dropped, and the loading dialog is
     * created once and reused.
     */
    private void queryInvoice(String barcode) {
        if (invoiceQueryTask != null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }

        Utils.showDialog(loadingDialog);

        invoiceQueryTask = new QueryInvoiceTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void handleResult(final TaskResult taskResult, final Object... objects) {
                // objects[0] is the InvoiceInfo that the task passes back.
                final InvoiceInfo invoiceInfo = (InvoiceInfo) objects[0];
                invoiceQueryTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissDialog(loadingDialog);

                        switch (taskResult.statusCode) {
                            // Status 200: the invoice is flattened into a Parcel, and its raw
                            // bytes are passed as extra_data to InvoiceTitleFragment hosted in
                            // SmartFragmentActivity.
                            case 200:
                                Parcel dest = Parcel.obtain();
                                invoiceInfo.writeToParcel(dest);
                                // Rewinds the parcel to its start after writing.
                                dest.setDataPosition(0);

                                Intent i = new Intent(getActivity(), SmartFragmentActivity.class);
                                i.putExtra("extra_fragment_class_name",
                                        InvoiceTitleFragment.class.getName());
                                i.putExtra("extra_data", dest.marshall());
                                startActivity(i);
                                activity.overridePendingTransition(R.anim.anim_come_in_bottom_to_top,
                                        R.anim.anim_fade_out);
                                break;

                            // Status 202: shows the task's description, or a fixed fallback
                            // message when the description is empty.
                            case 202:
                                String message = TextUtils.isEmpty(taskResult.desc) ? "查询发票信息失败" : taskResult.desc;
                                new TaskResultDialog(getActivity(), message).show();
                                break;

                            default:
                                // Any other status is left to TaskResult's own handling.
                                taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, barcode);
        invoiceQueryTask.start();
    }

    private void refreshFloatWindowStatus() {
        // Reads the switch through the activity rather than the stored application context; the
        // default is off.
        boolean visible = PreferenceHelper.getBoolean2(activity, "key_floating_window_open", false);
        floatWindowStatus.setText(visible ? "开启" : "关闭");
    }

    /**
     * Maps stored modes 1 and 2 to their labels; any other value leaves the label unchanged.
     */
    private void refreshPlateGainMode() {
        int mode = PreferenceHelper.getInt2(context, "plate_num_gain_mode", 1);
        switch (mode) {
            case 1:
                plateGainView.setText("手动输入");
                break;
            case 2:
                plateGainView.setText("拍摄识别");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The codes match the launches in onClick: 11 for BarcodeScanFragment and 21 for
        // PlateNumberPickerFragment. Results other than RESULT_OK are ignored.
        switch (requestCode) {
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    String code = data.getStringExtra("extra_bar_code");
                    // An OK result with an empty or absent code shows the failure dialog instead
                    // of starting a query.
                    if (!TextUtils.isEmpty(code)) {
                        queryInvoice(code);
                    } else {
                        String message = "查询发票信息失败";
                        new TaskResultDialog(getActivity(), message).show();
                    }
                }
                break;
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    String prefix = data.getStringExtra("extra_default_pre");
                    // Stores the picked prefix, then reads it back into the label.
                    PreferenceHelper.putString(context, "default_plate_num_pre", prefix);
                    refreshPlateNumPrefix();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Keeps the application context for preference access; the activity itself is held
        // separately for UI work.
        this.context = activity.getApplicationContext();
        // Bound here, before any view exists, so a tap on check update can use it straight away.
        updateChecker = new AppUpdateHelper(this.activity, false);
        updateChecker.bindDownloadService();

        floatWindowController = new ViewStatusHelper(activity);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        switch (v.getId()) {
            case R.id.btn_car_plate_num_recognize:
                plateRecognizer.requestChainSwitch(activity);
                break;

            case R.id.btn_logout:
                // Built once; its negative button is made visible and starts logout. The isShowing
                // check stops a second tap from showing it twice.
                if (logoutDialog == null) {
                    logoutDialog = new MessageDialog(activity, "退出登录");

                    View button = logoutDialog.getNegativeButton();
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                        }
                    });
                }
                if (!logoutDialog.isShowing()) {
                    logoutDialog.show();
                }
                break;

            case R.id.tv_ad_info:
                // Takes the base URL from the boss_url preference, falling back to
                // ApiPaths.websiteUrl. A base B yields B/privacy-policy/, which is opened with an
                // ACTION_VIEW intent.
                String url = String.format("%s/privacy-policy/",
                        PreferenceHelper.getString2(context, "boss_url", ApiPaths.websiteUrl));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_come_in_bottom_to_top,
                        R.anim.anim_fade_out);
                break;

            case R.id.tv_privacy: {
                // Reads the whole HTML asset and passes its text as extra_data to WebFragment;
                // tv_check_list does the same with a different asset.
                String htmlString = AssetUtil.readAssetText(requireContext(), "collection_checklist.html");
                Intent targetIntent = new Intent(requireActivity(), SmartFragmentActivity.class);
                targetIntent.putExtra("extra_fragment_class_name", WebFragment.class.getName());
                targetIntent.putExtra("extra_data", htmlString);
                startActivity(targetIntent);
                break;
            }

            case R.id.tv_check_list: {
                String htmlString = AssetUtil.readAssetText(requireContext(), "third_party_checklist.html");
                Intent targetIntent = new Intent(requireActivity(), SmartFragmentActivity.class);
                targetIntent.putExtra("extra_fragment_class_name", WebFragment.class.getName());
                targetIntent.putExtra("extra_data", htmlString);
                startActivity(targetIntent);
                break;
            }

            case R.id.tv_auth_file: {
                new TaskResultDialog(getContext(), getString(R.string.app_license_file_auth)).show();
                break;
            }

            case R.id.tv_invoice: {
                Intent openCameraIntent = new Intent(activity, SmartFragmentActivity.class);
                openCameraIntent.putExtra("extra_fragment_class_name",
                        BarcodeScanFragment.class.getName());
                // Launched from the activity with request code 11; the scanned code comes back
                // through onActivityResult.
                activity.startActivityForResult(openCameraIntent, 11);
                activity.overridePendingTransition(R.anim.anim_come_in_bottom_to_top,
                        R.anim.anim_fade_out);
                break;
            }

            case R.id.rl_car_plate_num_prefix:
                MobclickAgent.onEvent(context, "hits_setting_plate_num_pre");
                Intent intent1 = new Intent(activity, SmartFragmentActivity.class);
                intent1.putExtra("extra_fragment_class_name", PlateNumberPickerFragment.class.getName());
                // Launched with request code 21; the chosen prefix comes back through
                // onActivityResult.
                activity.startActivityForResult(intent1, 21);
                activity.overridePendingTransition(R.anim.anim_come_in_bottom_to_top,
                        R.anim.anim_fade_out);
                break;

            case R.id.tv_float_window:
                intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", HelpFragment.class.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_come_in_bottom_to_top,
                        R.anim.anim_fade_out);
                break;

            case R.id.tv_feedback:
                intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", FeedbackFragment.class.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_come_in_bottom_to_top,
                        R.anim.anim_fade_out);
                break;

            case R.id.tv_about:
                MobclickAgent.onEvent(context, "hits_setting_about");
                intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", AboutFragment.class.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_come_in_bottom_to_top,
                        R.anim.anim_fade_out);
                break;

            case R.id.tv_check_update:
                MobclickAgent.onEvent(context, "hits_setting_update");
                updateChecker.checkUpdate();
                break;

            case R.id.tv_update_info:
                intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", UpdateInfoFragment.class.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_come_in_bottom_to_top,
                        R.anim.anim_fade_out);

                long now = System.currentTimeMillis();
                // Records the current time under versionLogCheckTsKey after opening the update
                // info, then refreshes the read point at once instead of waiting for onResume.
                PreferenceHelper.putLong(getActivity(), PreferenceHelper.versionLogCheckTsKey, now);
                showFloatWindowTip();
                break;

            case R.id.rl_plate_gain:
                // A new dialog is built on each tap and shown only if the host is not finishing,
                // so no window is attached to an activity that is going away.
                PlateGainDialog dialog = new PlateGainDialog(activity);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
                break;

            case R.id.tv_help_center: {
                // The first visit clears the stored flag, so later page builds keep the dot
                // hidden; here the dot is made invisible and keeps its space.
                if (helpPointVisible) {
                    PreferenceHelper.putBoolean(context, "show_help_readpoint", false);
                    helpDot.setVisibility(View.INVISIBLE);
                }
                intent = new Intent(activity, NotificationWebActivity.class);
                // Takes the help URL from the HELP_URL preference, falling back to
                // ApiPaths.helpCenterUrl, and passes it to NotificationWebActivity as an extra.
                String url1 = PreferenceHelper.getString2(context, "HELP_URL", ApiPaths.helpCenterUrl);
                intent.putExtra("cn.jpush.android.EXTRA", url1);
                startActivityByAnim(intent);
                Logger.debug("setting- help url:" + url1);
                break;
            }

            case R.id.tv_customer_service: {
                intent = new Intent(activity , ChatActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_come_in_bottom_to_top, R.anim.anim_fade_out);
                break;
            }

            case R.id.tv_account_info: {
                intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", ShopSettingsFragment.class.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_come_in_bottom_to_top,
                        R.anim.anim_fade_out);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_settings, container, false);
        bindViews(page);
        // Marks the view as built. If the page was already marked showing before the view existed,
        // onShowPage runs now so the read point is refreshed.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return page;
    }

    @Override
    public void onDestroy() {
        // Unbinds the service bound in onAttach; plateRecognizer is released only if bindViews
        // created it.
        updateChecker.unbindDownloadService();
        if (plateRecognizer != null) {
            plateRecognizer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the switch and the read point on each resume, so changes made on other screens
        // show up on return.
        refreshFloatWindowStatus();
        showFloatWindowTip();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Before onCreateView, the views the tip uses are unbound, so the refresh waits for
        // mCreated; onCreateView covers the earlier case.
        if (mCreated) {
            showFloatWindowTip();
        }
    }
}
