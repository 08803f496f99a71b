/*
 * Scans a barcode with the camera and hands it back to the launching activity. onAttach restores a
 * PayItem from the intent's "extra_data" bytes. The camera runs only between onResume and onPause.
 * handleResult writes the scanned text into bar_code, marshals the whole item back under the same
 * key, and finishes the activity with RESULT_OK.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragment.BaseFragment;

import com.google.zxing.Result;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.PayItem;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 扫描商品条码,写入 PayItem 后返回给调用页面
 */
public class BarCodeScanFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

    private Context context;
    private PayItem payItem = new PayItem();
    private ZXingScannerView scannerView;

    /**
     * Called by the scanner view for each decoded code, and does nothing if the fragment is
     * detached. The result uses the same "extra_data" byte format that onAttach reads, so the
     * caller can unmarshal it the same way.
     */
    @Override
    public void handleResult(Result result) {
        Activity activity = getActivity();
        if (activity != null) {
            payItem.bar_code = result.getText();

            Parcel parcel = Parcel.obtain();
            payItem.writeToParcel(parcel);
            parcel.setDataPosition(0);

            Intent intent = new Intent();
            intent.putExtra("extra_data", parcel.marshall());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            // Runs after finish so that this closing animation replaces the default one.
            activity.overridePendingTransition(R.anim.anim_none, R.anim.fade_out);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // The launching intent is expected to carry the serialized PayItem under "extra_data". The
        // bytes are replayed into a fresh Parcel and rewound to position 0 so readFromParcel
        // starts at the first field.
        byte[] bytes = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        payItem.readFromParcel(parcel);
        parcel.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mCreated and mShowing belong to BaseFragment. If the page was shown before its view
        // existed, the deferred onShowPage call runs here.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        // The scanner view is the whole layout. onResume and onPause dereference it, so they
        // depend on it being created here first.
        scannerView = new ZXingScannerView(getActivity());
        return scannerView;
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before startCamera so that the very first decode reaches
        // handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

}
