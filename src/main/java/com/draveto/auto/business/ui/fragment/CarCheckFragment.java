/*
 * Shows a car-check web page in a WebView and gives the page a JavaScript bridge named
 * androidCarCheckModel, through which the page can close the activity or open a related-pictures
 * screen. onAttach copies the launch parameters from the host Intent into fields. onCreateView
 * then calls initViews, which builds the URL from those fields and the stored domain, so the order
 * of these two callbacks matters. Leaving by the back key or the action bar's left button first
 * asks the page whether it holds unsaved changes, and may show a save prompt before closing.
 * onDestroy tears down the WebView and nulls the field.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.Utils;
import app.cookie.CookieHelper;
import app.dialog.MessageDialog;
import app.fragment.BaseFragment;
import app.prefs.PreferenceHelper;

public class CarCheckFragment extends BaseFragment {

    /**
     * Read from the read_only extra. When true, no history button is added, and the flag is passed
     * on to the related-pictures screen.
     */
    private boolean readOnly;

    /**
     * Defaults to 0 when the extra is absent. relatedPictures does nothing unless this is positive
     * and plateNum is non-empty.
     */
    private long collectOrderGuid;
    private String plateNum;
    /**
     * When non-empty, this is appended to the page URL as the current_km query parameter.
     */
    private String extraKm;

    /**
     * Becomes the last path segment of the page URL, and is 0 when the extra is missing.
     */
    private long carCheckId;

    private ActionBar actionBar;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Created on the first progress of 100 and reused after that, so later completions post the
     * same runnable again.
     */
    private Runnable hideProgressRunnable;

    /**
     * Built lazily on the first unsaved-changes prompt and reused afterwards, keeping the button
     * listeners attached when it was created.
     */
    private MessageDialog dialog;


    private CookieHelper cookieHelper;

    /**
     * Registered in initWebView, and only its methods marked JavascriptInterface can be called
     * from page scripts.
     */
    class JsBridge {

        @JavascriptInterface
        public void finishActivity() {
            // getActivity returns null once the fragment is detached, in which case nothing
            // happens.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @JavascriptInterface
        public void relatedPictures(){
            // Without both an order id and a plate number there is nothing to look up, so the
            // page's call is ignored.
            if (collectOrderGuid <= 0 || TextUtils.isEmpty(plateNum)) {
                return;
            }

            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            CarCheckImgRequest reqImage = new CarCheckImgRequest();
            reqImage.collectOrderId = collectOrderGuid;
            reqImage.plateNum = plateNum;
            // The request travels as raw bytes: it is written into a Parcel, rewound to position 0
            // and marshalled. The receiving side has to read the fields back in the order
            // writeToParcel wrote them.
            Parcel parcel = Parcel.obtain();
            reqImage.writeToParcel(parcel);
            parcel.setDataPosition(0);
            byte[] data = parcel.marshall();

            Intent intent = new Intent(activity, SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", RelatedImageFragment.class.getName());
            intent.putExtra("extra_host", 3);
            intent.putExtra("extra_data", data);
            intent.putExtra("read_only", readOnly);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }

    /**
     * Enables the JavaScript and DOM storage the page uses, turns on pinch zoom without on-screen
     * controls, wires the progress and title callbacks, and registers the bridge. It runs before
     * the first load so all of these apply to that page.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        InitApp.getAppContext().getCacheDir().getAbsolutePath();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Forwards every progress step to the progress bar. Reaching 100 schedules the bar
                // to hide.
                updateProgressBar(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The action bar title follows the title the page reports.
                actionBar.titleView.setText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.debugWithTag("webview", "onLoadResource" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debugWithTag("webview", "onPageFinished" + System.currentTimeMillis());
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debugWithTag("webview", "onPageStarted" + System.currentTimeMillis());
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Below API 26 each navigation is loaded by hand into this same WebView and
                // reported as handled. From API 26, returning false lets the WebView load the URL
                // itself.
                if (isBelowApi26()) {
                    // 这里直接加载url
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

        });
        webView.addJavascriptInterface(new JsBridge(), "androidCarCheckModel");
    }

    /**
     * Empty URLs are ignored. cookieHelper must already exist here, because cookies for the URL
     * are synced into the WebView before loading.
     */
    private void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        cookieHelper.syncCookie(url, webView);
        webView.loadUrl(url);
    }

    private void initViews(View view) {
        actionBar = view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUnsavedChanges();
            }
        });
        // In read-only mode there is no history button.
        if (!readOnly) {
            actionBar.addTextButton("历史", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Activity activity = getActivity();
                    if (activity != null) {

                        Intent intent = new Intent(activity, SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name",
                                CarCheckHistoryFragment.class.getName());
                        intent.putExtra("extra_data_plate_num", plateNum);
                        // The history screen receives the plate number and order id under its own
                        // extra keys, which differ from the ones onAttach reads.
                        intent.putExtra("extra_data_collect_order_guid", collectOrderGuid);

                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
        }


        webView = view.findViewById(R.id.wv_car_check);

        progressBar = view.findViewById(R.id.progressBar);
        initWebView();
        // Created after initWebView but before loadUrl, which depends on it.
        cookieHelper = new CookieHelper();

        String host = PreferenceHelper.getString2(InitApp.getAppContext(), "key_domain_name", "");
        String arrangeUrl = String.format("http://%s%s%s/%s/", host, ApiPaths.appCarCheckPath, collectOrderGuid, carCheckId);
        if (!TextUtils.isEmpty(extraKm)) {
            arrangeUrl += ("?current_km=" + extraKm);
        }
        Logger.debug("checklist url:" + arrangeUrl);
        loadUrl(arrangeUrl);
    }


    /**
     * Calls the page's isShowAlert and handles the answer asynchronously. A JavaScript true
     * arrives as the text true, and parseBoolean accepts only that text in any case. Anything else
     * closes the screen directly; true shows the save prompt.
     */
    private void checkUnsavedChanges() {
        // webView is null before onCreateView and after onDestroy, and then nothing is done.
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:isShowAlert()", new ValueCallback<String>() {
            public void handleResult(String value) {
                Logger.debugWithTag("checklist", "isShowAlert value:" + value);
                boolean showAlert;
                try {
                    showAlert = Boolean.parseBoolean(value);
                } catch (Exception e) {
                    showAlert = false;
                }
                if (!showAlert) {
                    finishByAnim();
                    return;
                }
                if (dialog == null) {
                    dialog = new MessageDialog(getActivity(), "数据发生变动,是否保存更改？");
                    // The negative button runs the page's submitData and dismisses the prompt,
                    // leaving the screen open. Its result is only logged.
                    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.evaluateJavascript("javascript:submitData()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    Logger.debugWithTag("checklist", "submitData value:" + value);
                                }
                            });
                            Utils.dismissDialog(dialog);
                        }
                    });
                    // The positive button closes the screen without submitting.
                    dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishByAnim();
                        }
                    });
                }
                Utils.showDialog(dialog);
            }

            @Override
            public void onReceiveValue(String value) {
                handleResult(value);
            }
        });
    }

    /**
     * At 100 the bar is hidden 500 ms later. Any lower value makes a hidden bar visible again, so
     * a new page load shows it once more.
     */
    private void updateProgressBar(int progress) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        if (progress == 100) {
            if (hideProgressRunnable == null) {
                hideProgressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                };
            }
            progressBar.postDelayed(hideProgressRunnable, 500L);
        } else if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public boolean isBelowApi26() {
        return Build.VERSION.SDK_INT < 26;
    }

    /**
     * Reads every launch parameter from the host activity's Intent. Missing extras leave the
     * defaults: ids at 0, strings null, and not read-only. This runs before onCreateView, which
     * uses these fields.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        this.readOnly = intent.getBooleanExtra("read_only", false);
        this.collectOrderGuid = intent.getLongExtra("collect_order_guid", 0L);
        this.plateNum = intent.getStringExtra("plate_num");
        this.carCheckId = intent.getLongExtra("CAR_CHECK_ID", 0L);
        this.extraKm = intent.getStringExtra("extra_into_km");

    }


    @Override
    public boolean onBackPressed() {
        checkUnsavedChanges();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_check, container, false);

        initViews(view);

        // If the page was already marked as showing before its view existed, onShowPage runs now
        // instead.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // 增加destory，避免WebView内存泄漏问题部分解决方案
        if (webView != null) {
            // Blanks the page and clears history, then detaches the WebView from its parent before
            // destroying it. The field is nulled afterwards so later calls such as
            // checkUnsavedChanges return early.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

}
