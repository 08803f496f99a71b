/*
 * Shows a member's expired packages and lets the user go back. On attach, a VipDetails record is
 * rebuilt from the marshalled Parcel in the intent's "extra_data" extra, and the list adapter is
 * created. Once the page is shown with its view built, an ExpiredPackageTask fetches the items for
 * that record's guid and posts them into the adapter on the UI thread. Both the action bar's back
 * button and the recharge button finish the activity with the close animation.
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
import android.widget.ListView;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.task.ExpiredPackageTask;

import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;

import java.util.ArrayList;

public class VipDetailsFragment extends BaseFragment implements View.OnClickListener {

	private Context context;
	private Activity activity;

	private VipDetails vipDetails = new VipDetails();

	private final ArrayList items = new ArrayList();
	private ExpiredPackageAdapter adapter;

	private ExpiredPackageTask task;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		context = activity.getApplicationContext();

		Intent intent = activity.getIntent();
		// With no intent, both the record read and the adapter creation are skipped, so the
		// ListView later receives a null adapter.
		if (intent == null) {
			return;
		}

		byte[] data = intent.getByteArrayExtra("extra_data");
		// The Parcel comes from the pool: rewinding with setDataPosition(0) makes readFromParcel
		// start at the first byte, and recycle returns the Parcel afterwards.
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(data, 0, data.length);
		parcel.setDataPosition(0);
		vipDetails.readFromParcel(parcel);
		parcel.recycle();

		adapter = new ExpiredPackageAdapter(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vip_details, container, false);
		initViews(view);

		mCreated = true;

		if (mShowing) {
			onShowPage();
		}

		return view;
	}

	private void initViews(View view) {
		ActionBar actionBar = view.findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}

				activity.finish();
				activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
			}
		});

		view.findViewById(R.id.btn_recharge_item).setOnClickListener(this);

		ListView listView = view.findViewById(R.id.list);
		listView.setAdapter(adapter);

		listView.setEmptyView(view.findViewById(R.id.empty_view));
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
		if (mCreated) {
			loadDetails();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		if (v.getId() == R.id.btn_recharge_item) {
			activity.finish();
			activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
		}
	}

	private void loadDetails() {
		// Prevents overlapping loads; onResult clears task, so the next showing fetches again.
		if (task != null) {
			return;
		}

		task = new ExpiredPackageTask(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {

			}

			@Override
			public void onResult(TaskResult tr, Object... params) {
				ArrayList items = (ArrayList) params[0];
				task = null;
				// Adapter changes run on the UI thread through runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}, vipDetails.guid);
		task.start();
	}
}
