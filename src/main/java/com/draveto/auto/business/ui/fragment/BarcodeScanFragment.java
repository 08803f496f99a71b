/*
 * Shows a full-screen ZXing camera scanner as the fragment's only view and returns the first
 * non-empty decoded barcode to the hosting activity as its result. The camera runs only between
 * onResume and onPause, and onResume registers this fragment as the result handler. An empty
 * decode restarts the preview. A non-empty decode sets RESULT_OK with the text under
 * "extra_bar_code" and finishes the activity.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draveto.auto.util.Logger;
import com.draveto.auto.R;

import app.fragment.BaseFragment;
import com.google.zxing.Result;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScanFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

    /**
     * Created in onCreateView and then used by onResume, onPause and handleResult, so those
     * callbacks need the view to exist first.
     */
    private ZXingScannerView scanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mCreated is set before the show callback runs, so any show logic sees the view as
        // created.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        // Programmatically initialize the scanner view
        scanner = new ZXingScannerView(getActivity());

        return scanner;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is set again on every resume and before startCamera, so decodes are
        // delivered to this fragment.
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.stopCamera();
    }


    @Override
    public void handleResult(Result result) {
        // A null or empty text keeps the scanner open instead of returning an empty code.
        if (TextUtils.isEmpty(result.getText())) {
            // 条码为空，重新扫描
            Logger.info("条码为空,正在重新扫描...");
            // Passing this handler again restarts preview delivery, so scanning continues after
            // the frame that was just decoded.
            scanner.resumeCameraPreview(this);
        } else {
            Activity activity = getActivity();
            // If the fragment is detached, the decoded code is dropped without any result.
            if (activity != null) {
                Intent intent = new Intent();
                // This is the same extra key that ProductBindFragment reads its barcode from.
                intent.putExtra("extra_bar_code", result.getText());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
        }
    }
}
