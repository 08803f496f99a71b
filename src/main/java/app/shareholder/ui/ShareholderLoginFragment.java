/*
 * Runs the shareholder login in steps: check the username and privacy consent, query the shops
 * linked to that phone number, then log in for the picked shop. Each submit tap gives LoginPanel a
 * StepListener whose first, onNext and onDismiss callbacks call checkUsernameAndPrivacy,
 * queryShopsByPhone and login. Picking a shop in ShopPickerDialog stores its address as the server
 * URL and its id in shopId, which login later sends with the MD5 of the password. Both background
 * tasks report on their own thread and switch to the UI thread through runOnUiThread. The field
 * holding each task blocks a second start while one is running.
 */
package app.shareholder.ui;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.StatusMessages;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.LoginActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.shareholder.data.thread.ShareholderLoginThread;
import com.draveto.auto.shareholder.data.thread.ShareholderQueryShopListThread;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import app.ad.LoginPanel;
import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.dialog.InputDialog;
import app.dialog.TaskResultDialog;
import app.fragment.BaseFragment;
import app.fragment.PrivacyAgreementFragment;
import app.ui.widget.LoadingDialog;
import shareholder.ShareholderShopInfo;
import app.prefs.PreferenceHelper;

public class ShareholderLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Application context taken in onAttach and used for preferences, toasts and the background
     * tasks; dialogs and navigation use activity instead.
     */
    private Context context;
    private Activity activity;

    private ActionBar actionBar;

    private EditText usernameInput;
    private EditText passwordInput;

    private LoginPanel loginPanel;

    private LoadingDialog loadingDialog;
    private InputDialog serverDialog;

    /**
     * Captured from the inputs by the step that checks them: checkUsernameAndPrivacy stores the
     * username that queryShopsByPhone and login send, and login reads the password itself.
     */
    private String username = "";
    private String password = "";

    /**
     * Non-null while a request is in flight, so a repeat call is ignored until its result arrives
     * and the callback clears the field.
     */
    private ShareholderQueryShopListThread shopQueryTask;
    private ShareholderLoginThread loginTask;

    /**
     * Id of the shop chosen in ShopPickerDialog; it stays 0 until a shop is picked and is sent
     * with the login request.
     */
    private long shopId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shareholder_pick_shop, container, false);
        initViews(view);
        // If BaseFragment already marked the page as showing before the views existed, onShowPage
        // is replayed now that they do.
        mCreated = true;

        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    private void initViews(View view) {
        actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.titleView.setText("股东入口");
        actionBar.addImageButton(R.drawable.ic_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", ShareholderSettingsFragment.class.getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_from_right_in, R.anim.anim_from_left_out);
            }
        });

        usernameInput = view.findViewById(R.id.phone);
        passwordInput = view.findViewById(R.id.password);

        // Prefills the last username saved by checkUsernameAndPrivacy, or empty on first use.
        usernameInput.setText(PreferenceHelper.getString2(context, "shareholder_login_username", ""));

        Button submitButton = (Button) view.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        View panelView = view.findViewById(R.id.step_panel);
        loginPanel = new LoginPanel(actionBar, submitButton, usernameInput, panelView,
                Utils.dp2px(InitApp.getAppContext(), 90));

        TextView switchTextView = (TextView) view.findViewById(R.id.switch_type);
        switchTextView.setOnClickListener(this);
        // The link leads to the staff login, LoginActivity; see the switch_type case in onClick.
        switchTextView.setText("切换至员工入口");

        view.findViewById(R.id.forget_password).setOnClickListener(this);
    }

    private void showStatusText(String message) {
        loginPanel.showMessage(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 47: returning from the privacy agreement page
        if (requestCode == 47) {
            // Only an accepted agreement records consent and resumes the flow at the shop query;
            // any other result saves nothing and leaves the user on this page.
            if (resultCode == Activity.RESULT_OK) {
                PreferenceHelper.putBoolean(context, "privacy_policy", true);
                queryShopsByPhone();
            }
        }
    }

    private void showServerDialog() {
        // Created once and reused, so the same listener is kept across every show.
        if (serverDialog == null) {
            serverDialog = new InputDialog(activity, new TaskListener() {
                @Override
                public void onResult(Object[] results) {
                    applyServerUrl((String[]) results);
                }

                public void applyServerUrl(String... results) {
                    // The first entered value is saved for later launches and also set in ApiPaths
                    // for the current process; the panel's status text is then cleared.
                    PreferenceHelper.putString(context, "server_url", results[0]);
                    ApiPaths.preServerUrl = results[0];

                    showStatusText("");
                }
            });
        }

        // Showing a dialog on a finishing activity would fail, so it is skipped in that case.
        if (!activity.isFinishing()) {
            serverDialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title depends on which base URL is stored under boss_url, defaulting to the website
        // URL; a stored value matching neither keeps the title set in initViews.
        String serverUrl = PreferenceHelper.getString2(context, "boss_url", ApiPaths.websiteUrl);
        if (serverUrl.equals(ApiPaths.websiteUrl)) {
            actionBar.titleView.setText("股东入口");
        } else if (serverUrl.equals(ApiPaths.bossServerUrl)) {
            actionBar.titleView.setText(R.string.label_boss_entry);
        }
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public boolean onBackPressed() {
        // If tryCollapse reports that it collapsed the panel, back stops there; otherwise every
        // activity in the stack is finished. In both cases the event is consumed.
        if (loginPanel.tryCollapse()) {
            return true;
        } else {
            ActivityStack.getInstance().finishAll();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.submit:
                // Rapid repeat taps are dropped before a new listener is set.
                if (Utils.isFastClick()) {
                    return;
                }
                loginPanel.setListener(new LoginPanel.StepListener() {
                    @Override
                    public void first() {
                        checkUsernameAndPrivacy();
                    }

                    @Override
                    public void onNext() {
                        queryShopsByPhone();
                    }

                    @Override
                    public void onDismiss() {
                        login();
                    }
                });
                break;
            case R.id.switch_type: {
                // All activities are finished before LoginActivity starts, so back from the staff
                // login does not return here.
                ActivityStack.getInstance().finishAll();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.overridePendingTransition(R.anim.anim_from_right_in, R.anim.anim_from_left_out);
                break;
            }
            case R.id.forget_password: {
                TaskResultDialog dialog = new TaskResultDialog(activity, "请联系门店重置密码");
                dialog.show();
                break;
            }
        }
    }

    private void checkUsernameAndPrivacy() {
        try {
            // If reading the field throws, username keeps its previous value and the empty check
            // below still applies.
            username = usernameInput.getText().toString().trim();
        } catch (Exception ignored) {
        }

        // Because the input was trimmed, text made only of spaces counts as empty and stops the
        // flow with a dialog.
        if (TextUtils.isEmpty(username)) {
            BaseDialog dlg = new TaskResultDialog(activity, "用户名不能为空");
            if (!activity.isFinishing()) dlg.show();
            return;
        }

        // Saved before the consent check, so initViews can prefill it next time even if the user
        // leaves at the agreement page.
        PreferenceHelper.putString(context, "shareholder_login_username", username);

        // Without recorded consent the agreement page opens with request code 47, and
        // onActivityResult resumes at the shop query when it returns OK.
        boolean privacyPolicy = PreferenceHelper.getBoolean2(context, "privacy_policy", false);
        if (privacyPolicy) {
            queryShopsByPhone();
        } else {
            Utils.showToast(context, "请先同意隐私政策");

            Intent intent = new Intent(activity, SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", PrivacyAgreementFragment.class.getName());
            startActivityForResult(intent, 47);
            activity.overridePendingTransition(R.anim.anim_from_bottom_in, R.anim.anim_from_left_out_more);
        }
    }

    private void login() {
        try {
            // Unlike the username, the password is not trimmed, so leading and trailing spaces
            // count as characters.
            password = passwordInput.getText().toString();
        } catch (Exception ignored) {
        }

        if (TextUtils.isEmpty(password)) {
            BaseDialog dialog = new TaskResultDialog(activity, "密码不能为空");
            if (!activity.isFinishing()) dialog.show();
            return;
        }
        // While a login is running, further calls do nothing.
        if (loginTask != null) return;

        // The task receives the username, the lowercased MD5 of the password rather than its raw
        // text, and the picked shopId.
        loginTask = new ShareholderLoginThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult result, Object... results) {
                // Cleared on the callback's thread, before the UI work, so a retry is possible as
                // soon as any result is in.
                loginTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 200 marks the shareholder as logged in, records role 2 as the
                        // last one used, clears the activity stack and opens the summary page.
                        // Status 400 shows the server's text or a missing-user message. Any other
                        // status shows the server's text or a message looked up by status code.
                        if (result.statusCode == 200) {
                            PreferenceHelper.putBoolean(context, "shareholder_is_logged", true);
                            PreferenceHelper.putInt(context, "last_logged_role", 2);

                            Intent intent = new Intent(activity, SmartFragmentActivity.class);
                            intent.putExtra("extra_fragment_class_name", ShareholderSummaryFragment.class.getName());
                            ActivityStack.getInstance().finishAll();
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.anim_from_right_in, R.anim.anim_from_left_out);
                        } else if (result.statusCode == 400) {
                            Utils.showToast(context, TextUtils.isEmpty(result.desc) ? "用户名不存在" : result.desc);
                        } else {
                            Utils.showToast(context, TextUtils.isEmpty(result.desc) ? StatusMessages.getMessage(context, result.statusCode) : result.desc);
                        }
                    }
                });
            }
        }, username, Utils.md5(password).toLowerCase(), shopId);

        loginTask.start();
    }

    private void queryShopsByPhone() {
        if (shopQueryTask != null) return;

        // The loading dialog is created on first use and reused for later queries.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();

        shopQueryTask = new ShareholderQueryShopListThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... results) {
                // Taken from the first result before the status is checked; it may be null and is
                // used only when the status is 200.
                final ArrayList<ShareholderShopInfo> shops = (ArrayList) results[0];
                shopQueryTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        if (result.statusCode == 200) {
                            // A 200 with a null or empty list means no shop is linked to this
                            // phone and shows an explanation. Any non-200 status opens the server
                            // dialog so another server URL can be entered.
                            if (shops != null && shops.size() > 0) {
                                Dialog dlg = new ShopPickerDialog(activity, shops);
                                if (!activity.isFinishing()) dlg.show();
                            } else {
                                TaskResultDialog dlg = new TaskResultDialog(activity, "未发现该手机号的入股门店，请与门店联系，检查账号是否已录入系统中");
                                dlg.show();
                            }
                        } else {
                            showServerDialog();
                        }
                    }
                });
            }
        }, username);
        shopQueryTask.start();
    }

    /**
     * Full-screen picker over the queried shops. Choosing one sets the server URL and shopId that
     * login uses, and the edit button switches to the server dialog.
     */
    private class ShopPickerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {

        private ListView shopList;

        private ShopListAdapter shopAdapter;


        public ShopPickerDialog(Context context, ArrayList<ShareholderShopInfo> shops) {
            super(context, R.style.Dialog_Fullscreen);
            setContentView(R.layout.dialog_shareholder_pick_shop);

            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            shopAdapter = new ShopListAdapter(ShareholderLoginFragment.this.context);
            shopAdapter.setItems(shops);
            shopList = (ListView) findViewById(R.id.shop_list);
            shopList.setAdapter(shopAdapter);
            shopList.setEmptyView(findViewById(R.id.empty));
            shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ShareholderShopInfo shop = shopAdapter.getShop(position);
                    // getShop returns null for a position past the end, so such a click changes
                    // nothing and keeps the picker open.
                    if (shop != null) {
                        // the picked shop's address becomes the server url used from now on
                        PreferenceHelper.putString(ShareholderLoginFragment.this.context, "server_url", shop.address);
                        shopId = shop.shopId;

                        // Read back right after writing, so ApiPaths points at the picked shop's
                        // address for the requests that follow; the panel then shows the shop
                        // name.
                        ApiPaths.preServerUrl = PreferenceHelper.getString2(ShareholderLoginFragment.this.context, "server_url", ApiPaths.preServerUrl);
                        showStatusText(shop.name);

                        dismiss();
                    }
                }
            });

            findViewById(R.id.edit).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) return;

            // Edit opens the server dialog and closes the picker.
            if (v.getId() == R.id.edit) {
                showServerDialog();
                dismiss();
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            int action = event.getAction();
            // Every event other than a key release is consumed, so keys act only on release. Back
            // on release dismisses the picker, and other released keys are left to default
            // handling.
            if (action != KeyEvent.ACTION_UP) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
    }
}
