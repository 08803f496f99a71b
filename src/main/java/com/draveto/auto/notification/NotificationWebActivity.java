/*
 * Shows a web page whose URL arrives in the "cn.jpush.android.EXTRA" intent extra, both when the
 * activity is created and when a new intent reaches it while it is running. onCreate builds the
 * views and configures the WebView, then creates the cookie helper and loads the URL through
 * openUrl, which syncs cookies before loading. The chrome client drives the progress bar from load
 * progress and puts page titles in the action bar. It also turns one specific JavaScript alert
 * into a jump to the feedback screen. When the intent marks an ad-dialog origin, the seconds
 * between onCreate and onDestroy are reported for ad statistics.
 */
package com.draveto.auto.notification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.AppLog;
import com.draveto.auto.util.ProcessExitManager;

import app.ad.AdInfoModel;
import app.cookie.CookieHelper;
import org.greenrobot.eventbus.EventBus;
import app.session.LoginManager;
import app.fragment.FeedbackFragment;

// 显示极光推送传入的网页
public class NotificationWebActivity extends BaseActivity {
    /**
     * Created in onCreate after initView and before the first openUrl; openUrl dereferences it, so
     * no URL may be loaded before it exists.
     */
    private CookieHelper jsBridge;
    private WebView webView;
    private ActionBar toolbar;
    private ImageButton refreshButton;
    private ProgressBar progressBar;
    /**
     * Built on the first 100% progress and reused afterwards, so every later completion posts the
     * same runnable instead of allocating a new one.
     */
    private Runnable hideProgressTask;
    /**
     * Holds the last URL taken from an intent; onNewIntent overwrites it before reloading.
     */
    private String url;
    // 广告埋点统计所需时间戳（秒）
    private long startTime;
    /**
     * Filled only in onDestroy and only for ad-dialog launches, right before both timestamps are
     * reported.
     */
    private long endTime;
    private int adType; // 1：从广告弹窗打开
    private void initJsBridge() {
        jsBridge = new CookieHelper();
    }

    /**
     * Cookies for the target URL are synced into the WebView before loadUrl, so the first request
     * of the page already carries them.
     */
    private void openUrl(String url) {
        jsBridge.syncCookie(url, webView);
        webView.loadUrl(url);
    }

    /**
     * Receives 0–100 from onProgressChanged. At 100 the bar is hidden 500 ms later. Below 100 the
     * bar is shown again if it was hidden, e.g. a reload reporting 10 after an earlier load
     * reached 100 makes it visible again.
     */
    private void updateProgress(int pro) {
        if (progressBar != null) {
            progressBar.setProgress(pro);
            if (pro == 100) {
                if (hideProgressTask == null) {
                    hideProgressTask = new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    };
                }
                progressBar.postDelayed(hideProgressTask, 500);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void configureWebView() {
        WebSettings setting = webView.getSettings();

        // JavaScript, DOM storage and script-opened windows are enabled for the loaded pages.
        // LOAD_NO_CACHE makes every load, including the refresh button's reload, go to the network
        // instead of the cache.
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AppLog.debug("WebView:" + url + ",message:" + message);
                // Only this exact alert text is intercepted. Cancelling the JsResult and returning
                // true suppresses the native alert dialog; any other message falls through to the
                // default alert handling.
                if ("我要反馈".equals(message)) {
                    //点击“我要反馈”，打开反馈页面
                    Intent intent = new Intent(NotificationWebActivity.this, SmartFragmentActivity.class);
                    intent.putExtra(
                            "extra_fragment_class_name",
                            FeedbackFragment.class.getName());
                    startActivityByAnim(intent);
                    result.cancel();
                    return true;
                }
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The action bar title follows the page's own title, so it changes with each
                // navigation inside the WebView.
                toolbar.titleView.setText(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Below Android O (API 26) the view loads every navigation itself and reports it
                // handled. On O and later, returning false lets the WebView follow the link.
                // Either way, links stay inside this activity rather than going to an external
                // browser.
                if (isOldAndroid()) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void initView() {
        webView = findViewById(R.id.web_view);
        toolbar = findViewById(R.id.action_bar);
        progressBar = findViewById(R.id.progress);

        // Closes with the navigation close animation. If a LoginManager instance exists, it posts
        // loginRequestCode as a MsgEvent, just as onBackPressed does once the web history is
        // exhausted.
        toolbar.leftButton.setOnClickListener((view) -> {
            finish();
            overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            if (LoginManager.isInstanceCreated()) {
                EventBus.getDefault().post(new MsgEvent(LoginManager.loginRequestCode));
            }
        });
        // Reloads the current page and spins the refresh icon; the animation is cleared after a
        // fixed 500 ms, independent of how long the reload actually takes.
        refreshButton = toolbar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();

                    if (refreshButton != null) {
                        refreshButton.startAnimation(
                                AnimationUtils.loadAnimation(NotificationWebActivity.this, R.anim.refresh_rotate));
                    }

                    toolbar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshButton.clearAnimation();
                        }
                    }, 500);
                }
            }
        });

        // Must run after webView and toolbar are assigned above, since the clients it installs
        // write to both.
        configureWebView();
    }

    public boolean isOldAndroid() {
        int buildVersion = Build.VERSION.SDK_INT;
        return buildVersion < Build.VERSION_CODES.O;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history. Only when no earlier page remains does it
        // post the login event and close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (LoginManager.isInstanceCreated()) {
                EventBus.getDefault().post(new MsgEvent(LoginManager.loginRequestCode));
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under the class's simple name; onDestroy removes the same key, so the two
        // calls must stay paired.
        ProcessExitManager.getInstance(getApplicationContext()).addEntry(NotificationWebActivity.class.getSimpleName());
        setContentView(R.layout.activity_notification_web);

        initView();
        initJsBridge();
        Intent intent = getIntent();
        url = intent.getStringExtra("cn.jpush.android.EXTRA");
        // Defaults to 0 when the extra is absent, so timing is recorded only when the caller
        // explicitly passes 1.
        adType = intent.getIntExtra("AD_DIALOG", 0);
        openUrl(url);
        EventBus.getDefault().post(new MsgEvent(500));
        /**
         * 广告埋点统计开启页面
         */
        if(adType == 1){
            // Whole seconds since the epoch; the division truncates the milliseconds.
            startTime = System.currentTimeMillis() / 1000;
        }

    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // A blank page is loaded and history cleared before the view is detached from its
            // parent and destroyed. The field is nulled so any later null check skips the dead
            // view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        ProcessExitManager.getInstance(getApplicationContext()).removeEntry(NotificationWebActivity.class.getSimpleName());

        /**
         * 广告埋点统计关闭页面
         */
        if(adType == 1){
            // Example: opened at 1000 s and destroyed at 1042 s gives statisticsActivityTime(1000,
            // 1042), a 42-second stay.
            endTime = System.currentTimeMillis() / 1000;
            AdInfoModel.getInstance().statisticsActivityTime(startTime, endTime);
        }

        AppLog.debug("NotificationWebActivity,onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses the existing WebView and cookie helper; adType and startTime keep the values set
        // in onCreate.
        url = intent.getStringExtra("cn.jpush.android.EXTRA");
        openUrl(url);
        AppLog.debug("NotificationWebActivity,onNewIntent");
        super.onNewIntent(intent);
    }
}
