/*
 * Shows the "update-info" web page in a WebView and lets the user save long-pressed images to the
 * gallery. initWebView sets up the back button, the loading dialog, link handling and the
 * long-press menu, then loads a URL built from the "boss_url" preference, with ApiPaths.websiteUrl
 * as the default. Saving runs saveImage on a worker thread, which downloads and decodes the image
 * and hands the bitmap to ImageSaver on the UI thread. The single loadingDialog covers both page
 * loads and image saves.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import app.dialog.MessageDialog;
import app.location.ImageSaver;
import app.prefs.PreferenceHelper;
import app.ui.widget.LoadingDialog;

public class UpdateInfoFragment extends BaseFragment {

    private Context context;
    private Activity activity;

    private WebView webView;
    private LoadingDialog loadingDialog;
    /**
     * Built in the constructor with this fragment, so it exists before any view is created.
     */
    private final ImageSaver imageSaver;

    public UpdateInfoFragment() {
        imageSaver = new ImageSaver(this);
    }


    private void initWebView(final View parent) {
        ActionBar actionBar = (ActionBar) parent.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.sliding_left_in, R.anim.sliding_right_out);
                }
            }
        });

        loadingDialog = new LoadingDialog(getActivity());
        Activity activity = getActivity();
        // If the activity is gone or finishing, no WebView is configured and no page is loaded.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        loadingDialog.show();

        webView = parent.findViewById(R.id.wv_update);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Activity activity = getActivity();
                // The page can finish after the activity starts finishing; the dialog is then left
                // alone.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Taps on links and image links, by hit test, open in an outside app through
                // ACTION_VIEW. Any other navigation, or one with no hit test, loads in this
                // WebView. Returning true means the WebView never loads the URL on its own.
                WebView.HitTestResult result = view.getHitTestResult();
                if (result != null) {
                    int type = result.getType();
                    if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Enables JavaScript for the page's scripts and makes UTF-8 the fallback text encoding.
        webSettings.setJavaScriptEnabled(true); // 启用JS
        webSettings.setDefaultTextEncodingName("utf-8"); // 设置字符编码

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // Only images and linked images offer the save dialog. Any other type returns
                // false, so the default long-press handling runs.
                switch (hitTestResult.getType()) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        final MessageDialog dialog = new MessageDialog(getActivity(), "保存图片到相册");
                        // The save action is attached to the dialog's negative button. It shows
                        // loadingDialog and downloads on a new thread, because saveImage does
                        // network I/O.
                        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingDialog.show();
                                final String url = hitTestResult.getExtra();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveImage(url);
                                        dialog.dismiss();
                                    }
                                }).start();
                            }
                        });
                        dialog.show();
                        return true;
                }
                return false;
            }
        });
        // Built as the base URL followed by "/update-info/". The context comes from onAttach,
        // which runs before onCreateView.
        webView.loadUrl(String.format("%s/update-info/",
                PreferenceHelper.getString2(context, "boss_url", ApiPaths.websiteUrl)));
    }

    // Downloads the image and stores it in the system gallery; runs off the UI thread.
    public void saveImage(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            URLConnection conn = url.openConnection();
            // The content length is read before connect; getContentLength connects on its own if
            // needed. The cast expects an http or https URL, and anything else lands in the catch
            // branch.
            int contentLen = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            // The buffer is sized to a known length: a 50000-byte image gets a 50000-byte buffer,
            // while an unknown length (-1) falls back to the default size.
            BufferedInputStream bis = contentLen > 0
                    ? new BufferedInputStream(inputStream, contentLen)
                    : new BufferedInputStream(inputStream);
            final Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();

            inputStream.close();
            // An undecodable image is handled like any other failure in the catch branch.
            if (bitmap == null) {
                throw new Exception("image could not be decoded");
            }
            // When the activity is gone or finishing, the bitmap is not saved and no message is
            // shown.
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ImageSaver reports the saved image's Uri to the callback; onSaved ignores
                    // it, shows a toast and closes the dialog.
                    imageSaver.saveBitmap(bitmap, uri -> {
                        onSaved(uri);
                    });
                }

                private void onSaved(Uri uri) {
                    Utils.showToast(getActivity(), "已保存到系统相册");
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Any failure, such as a malformed URL, an I/O error or an undecodable image, closes
            // the dialog and shows a failure toast, but only while the activity is alive.
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Utils.showToast(getActivity(), "保存失败");
                    }
                });
            }
        }
    }

    /**
     * ========================LifeCycle==========================
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The application context is kept for the preference lookup in initWebView.
        this.context = activity.getApplicationContext();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_update_info, container, false);
        initWebView(root);
        // mCreated is set only after the WebView is configured. If the page is already marked as
        // showing, onShowPage is run now.
        mCreated = true;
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
