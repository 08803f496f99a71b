/*
 * A full-screen ZXing camera scanner. onCreate builds the scanner view, onResume attaches this
 * activity as the result handler and starts the camera, onPause stops the camera, and handleResult
 * receives each decoded barcode.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.draveto.auto.BaseActivity;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Shows the scanned text and the result's barcode format as toasts; the camera runs only while the
 * activity is in the foreground.
 */
public class BarcodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private static final String TAG = BarcodeScannerActivity.class.getSimpleName();
    private Context context;
    private ZXingScannerView scannerView;

    @Override
    public void handleResult(Result result) {
        Utils.showToast(context, result.getText());
        Utils.showToast(context, result.getBarcodeFormat().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for toasts and for the exit registry entry, which is
        // removed in onDestroy.
        context = BarcodeScannerActivity.this.getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);

        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stopping here releases the camera whenever another screen comes to the front.
        scannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The handler is attached before the camera starts on every resume, so decodes from this
        // session reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
