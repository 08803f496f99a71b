/*
 * Help page: shows a loading dialog and a WebView, fetches help content with a TelMonitorThread
 * once the page is both created and shown, fills it into the bundled tp_model.html asset and
 * renders the result. Taps on links open an external ACTION_VIEW intent, while other navigations
 * stay inside the WebView. A floating-window toggle persists its state under
 * key_floating_window_open; switching it on may first need the call-log permission and then
 * prompts for overlay permission on API 23 and later. The base-class flags decide when the load
 * starts, and loadTask keeps it to one load at a time.
 */
package app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.network.task.TelMonitorThread;
import app.prefs.PreferenceHelper;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.PermissionUtils;
import com.draveto.auto.util.PhoneDataSyncHelper;
import com.draveto.auto.util.Utils;

import java.io.InputStream;
import java.util.Scanner;

import app.ui.widget.LoadingDialog;

public class HelpFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Replaced by a new instance each time the window is switched on, so it refers only to the
     * latest one.
     */
    private PhoneDataSyncHelper floatingHelper;

    /**
     * Acts only after the flag has been flipped to open; switching off does nothing here.
     */
    private void startFloatingWindow() {
        if (floatingWindowOpen) {
            floatingHelper = new PhoneDataSyncHelper(activity, true);
            floatingHelper.checkVersion(true);
        }
    }

    private Activity activity;
    private Context appContext;
    private WebView webView;
    /**
     * Shown when the views are built; dismissed when a page finishes loading or when the fetch
     * fails.
     */
    private LoadingDialog loadingDialog;

    //region FloatingWindow

    private boolean floatingWindowOpen;
    private ImageView floatingIcon;
    //endregion

    private TelMonitorThread loadTask;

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

        // The dialog and all WebView and toggle setup happen only while the activity is live; if
        // it is finishing, webView and floatingIcon stay null.
        loadingDialog = new LoadingDialog(getActivity());
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            loadingDialog.show();

            webView = root.findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Dismissal waits for the first finished page and is skipped once the activity
                    // is gone or finishing.
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The hit-test result describes what was last touched, so a link or image-link
                    // tap goes to an external viewer and any other navigation loads in place.
                    // Returning true in every branch means the WebView never navigates by itself.
                    WebView.HitTestResult hitTestResult = view.getHitTestResult();
                    if (hitTestResult == null) {
                        view.loadUrl(url);
                        return true;
                    }
                    int type = hitTestResult.getType();
                    if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            // Remote debugging of WebView contents is on only for debuggable builds.
            WebView.setWebContentsDebuggingEnabled(
                    (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

            root.findViewById(R.id.float_window).setOnClickListener(this);
            floatingIcon = root.findViewById(R.id.ic_float_window_toggle);
            // Reads the stored toggle through the activity saved in onAttach and shows the
            // matching icon.
            floatingWindowOpen = PreferenceHelper.getBoolean2(this.activity,
                    "key_floating_window_open", false);
            floatingIcon.setImageResource(floatingWindowOpen ? R.drawable.ic_float_window_open :
                    R.drawable.ic_float_window_close);
        }
    }

    /**
     * Static accessors used by the load callback to reach private fields; each forwards to the
     * given instance.
     */
    static Activity activityOf(HelpFragment thiz) {
        return thiz.activity;
    }

    static LoadingDialog loadingDialogOf(HelpFragment thiz) {
        return thiz.loadingDialog;
    }

    static WebView webViewOf(HelpFragment thiz) {
        return thiz.webView;
    }

    static void setLoadTask(HelpFragment thiz, TelMonitorThread task) {
        thiz.loadTask = task;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_help, container, false);
        initViews(root);

        mCreated = true;
        // If the host showed the page before the view existed, the deferred show runs now and
        // starts the load.
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        // The load needs the WebView, so it starts only once the view exists; otherwise
        // onCreateView replays this call.
        if (mCreated) {
            loadHelpPage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 从服务器取帮助内容，填入 tp_model.html 模版后显示。
     */
    public void loadHelpPage() {
        if (loadTask != null) { // 已经在加载中，直接忽略
            return;
        }

        // The callback may run off the main thread; everything touching views is posted to the UI
        // thread below.
        loadTask = new TelMonitorThread(getActivity(), new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void handleResult(TaskResult result, Object... args) {
                // Reads args[0] as the fetched content before the status is checked, so the task
                // must pass at least one argument even on failure.
                final String content = (String) args[0];
                // Clearing the task first lets a later onShowPage fetch again.
                setLoadTask(HelpFragment.this, null);

                String template = null;
                try {
                    InputStream is = activityOf(HelpFragment.this).getAssets().open("tp_model.html");
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole asset as one string; an empty asset leaves template null and any read
                    // error is ignored.
                    Scanner s = new Scanner(is, "utf-8").useDelimiter("\\A");
                    if (s.hasNext()) {
                        template = s.next();
                    }
                } catch (Exception e) {

                }

                // Nothing is posted once the activity is gone or finishing.
                if (activityOf(HelpFragment.this) != null
                        && !activityOf(HelpFragment.this).isFinishing()) {
                    final String finalTemplate = template;
                    activityOf(HelpFragment.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.statusCode == 200) {
                                // The template is used as a format string, so it may hold at most
                                // one %s and must write literal percent signs as %%. For example a
                                // template of <body>%s</body> with content Hi gives
                                // <body>Hi</body>; with no template the content is shown as it is.
                                String fillContent = String.format(
                                        TextUtils.isEmpty(finalTemplate) ? "%s" : finalTemplate,
                                        content);
                                // Loaded with a null base URL; the loading dialog is closed by
                                // onPageFinished, not here.
                                webViewOf(HelpFragment.this).loadDataWithBaseURL(
                                        null, fillContent, "text/html", "utf-8", null);
                            } else {
                                // On failure no page loads, so the dialog is dismissed here
                                // explicitly.
                                loadingDialogOf(HelpFragment.this).dismiss();
                                result.handleStatusCode(activityOf(HelpFragment.this));
                            }
                        }
                    });
                }
            }
        });
        loadTask.start();
    }

    @Override
    public void onClick(View view) {
        // Only the floating-window row is handled.
        switch (view.getId()) {
            case R.id.float_window:
                // Permission matters only when switching on; switching off always toggles
                // directly. In the prompt the positive button just closes it and the negative one
                // requests the permission.
                if (!floatingWindowOpen
                        && !PermissionUtils.isGranted(Manifest.permission.READ_CALL_LOG)) {
                    BaseDialog baseDialog = new BaseDialog(this.requireActivity());
                    baseDialog.setMessageRes(R.string.format_float_window_permission_dialog_message);
                    baseDialog.getPositiveButton().setText(R.string.common_ok);
                    baseDialog.getPositiveButton().setOnClickListener(v -> baseDialog.dismiss());
                    baseDialog.getNegativeButton().setText(R.string.common_go_config);
                    baseDialog.getNegativeButton().setOnClickListener(
                            v -> {
                                baseDialog.dismiss();
                                requestCallLogPermission();
                            }
                    );
                    if (!requireActivity().isFinishing()) {
                        baseDialog.show();
                    }
                } else {
                    toggleFloatingWindow();
                }
                break;
        }
    }

    /**
     * 请求电话记录权限
     */
    public void requestCallLogPermission() {
        // Requests the CALL_LOG group; a grant runs the toggle, which switches the window on, and
        // a denial shows a dialog that can open this app's settings page.
        PermissionUtils.permission("CALL_LOG").callback(new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                toggleFloatingWindow();
            }

            @Override
            public void onDenied() {
                BaseDialog baseDialog = new BaseDialog(HelpFragment.this.requireActivity());
                baseDialog.setMessageRes(R.string.tip_permission_deny_try_config_setting);
                baseDialog.getPositiveButton().setText(R.string.common_ok);
                baseDialog.getPositiveButton().setOnClickListener(v -> baseDialog.dismiss());
                baseDialog.getNegativeButton().setText(R.string.common_go_permission_settings);
                baseDialog.getNegativeButton().setOnClickListener(
                        v -> {
                            baseDialog.dismiss();
                            Utils.openCurrentAppDetail(getContext());
                        }
                );
                if (!HelpFragment.this.requireActivity().isFinishing()) {
                    baseDialog.show();
                }
            }
        }).request();
    }

    //region FloatingWindow
    public void toggleFloatingWindow() {
        // Flips the flag, updates the icon and persists the new state before any permission
        // prompt, so a declined overlay prompt still leaves the window marked open.
        floatingWindowOpen = !floatingWindowOpen;
        floatingIcon.setImageResource(floatingWindowOpen ? R.drawable.ic_float_window_open :
                R.drawable.ic_float_window_close);

        PreferenceHelper.putBoolean(activity, "key_floating_window_open", floatingWindowOpen);

        // Both calls check the new state themselves and return early when the window was just
        // switched off.
        startFloatingWindow();
        checkFloatingPermission();
    }

    /**
     * Returns early when closed, below API 23 where overlays need no runtime grant, or when
     * already granted; otherwise asks with a two-button dialog.
     */
    private void checkFloatingPermission() {
        if (!floatingWindowOpen) {
            return;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        if (PermissionUtils.isDrawOverlaysGranted()) {
            return;
        }

        BaseDialog baseDialog = new BaseDialog(activity);
        baseDialog.setMessageRes(R.string.floating_window_permission_description);
        baseDialog.getPositiveButton().setText("拒绝");
        baseDialog.getPositiveButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseDialog.dismiss();
                    }
                }
        );
        baseDialog.getNegativeButton().setText("去设置");
        baseDialog.getNegativeButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseDialog.dismiss();
                        // Both callbacks are empty, so the result of the settings trip changes
                        // neither the stored flag nor the icon.
                        PermissionUtils.requestDrawOverlays(new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
                    }
                }
        );
        baseDialog.show();
    }
    //endregion
}
