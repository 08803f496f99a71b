/*
 * Shows a web page, or an HTML string, inside a fragment, taking its input from the fragment
 * arguments. A non-empty extra_url is loaded as a URL; otherwise a non-empty extra_data is loaded
 * as HTML, and with neither, or without arguments, nothing loads. A loading view is shown when a
 * page starts and hidden when it finishes.
 */
package app.session;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.fragment.BaseFragment;

import com.draveto.auto.R;

/**
 * 展示网页或网页内容的碎片
 */
public class WebFragment extends BaseFragment {
    private WebView webView;
    private View loadingView;

    /**
     * The WebViewClient must be set before loadContent so the first page load also drives the
     * loading view.
     */
    private void initViews(View contentView) {
        webView = contentView.findViewById(R.id.web_view);
        loadingView = contentView.findViewById(R.id.loading);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        webView.getSettings().setAllowFileAccess(true);
        loadContent();
    }

    private void loadContent() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        String url = args.getString("extra_url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            String data = args.getString("extra_data");
            if (!TextUtils.isEmpty(data)) {
                // A null base URL is passed, so relative links in the HTML have no page to resolve
                // against.
                webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frag_web, container, false);
        initViews(contentView);

        // Marks the view as built. If the page was already marked as showing before the view
        // existed, onShowPage runs now.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return contentView;
    }
}
