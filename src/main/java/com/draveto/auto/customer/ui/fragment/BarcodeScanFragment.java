/*
 * Scans a barcode with the camera and returns its text to the calling activity. On attach, a
 * PartyInfo is rebuilt from the marshalled Parcel bytes in the host intent's "extra_data" extra.
 * The scanner view made in onCreateView is started in onResume and stopped in onPause. When a code
 * is decoded, its text replaces the state's remark, the state is marshalled back under the same
 * key, and the activity finishes with RESULT_OK.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;

import app.fragment.BaseFragment;
import app.ui2.PartyInfo;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import com.draveto.auto.R;

public class BarcodeScanFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

	private Context context;

	private PartyInfo scanState = new PartyInfo();

	private ZXingScannerView scannerView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity.getApplicationContext();

		Intent intent = activity.getIntent();
		if (intent == null) {
			return;
		}

		byte[] data = intent.getByteArrayExtra("extra_data");
		// The Parcel comes from the pool, so it is recycled after use; setDataPosition(0) rewinds
		// after unmarshall so that reading starts at the first field.
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(data, 0, data.length);
		parcel.setDataPosition(0);
		scanState.readFromParcel(parcel);
		parcel.recycle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCreated = true;

		if (mShowing) {
			onShowPage();
		}

		scannerView = new ZXingScannerView(getActivity());
		return scannerView;
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	@Override
	public void onDestroyView() {
		mCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		scannerView.stopCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register ourselves as a handler for scan results.
		scannerView.setResultHandler(this);
		scannerView.startCamera();
	}

	@Override
	public void handleResult(Result rawResult) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		// Only the remark changes here; every other field read in onAttach goes back to the caller
		// as it arrived.
		scanState.remark = rawResult.getText();

		Parcel parcel = Parcel.obtain();
		scanState.writeToParcel(parcel);
		parcel.setDataPosition(0);

		Intent data = new Intent();
		data.putExtra("extra_data", parcel.marshall());
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
		activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
	}
}
