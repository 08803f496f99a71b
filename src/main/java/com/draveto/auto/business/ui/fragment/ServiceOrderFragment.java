/*
 * Shows one service order that arrives as parcel bytes, and lets the user rate it and finish it.
 * onAttach rebuilds the order and creates the grid adapter. initViews then fills in the plate,
 * remark and service name and binds the adapter. Showing the page loads the order's service items
 * into the grid. Worker results are posted through a Handler before they touch views. Submitting
 * sends the order guid with the rating, and a plate-change event from EventBus updates the plate
 * on screen. initViews reads the order object, so it must be rebuilt before onCreateView runs.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.fragment.BaseFragment;
import app.callback.ConfirmCallback;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.business.data.thread.FinishOrderThread;
import com.draveto.auto.business.data.thread.ServiceOrderDetailQueryThread;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.business.ui.activity.ServiceItemAdapter;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostGridView;
import com.draveto.auto.model.MsgEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ServiceOrderFragment extends BaseFragment implements View.OnClickListener {

	private ServiceOrder order;
	private Context context;
	private ServiceItemAdapter gridAdapter;
	private AtMostGridView gridView;
	private TextView plateNumView;
	private FinishOrderThread submitTask;
	private RatingBar ratingBar;
	private ServiceOrderDetailQueryThread loadTask;

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment.
	 */
	final Handler handler = new Handler();

	private void submit() {
		if (submitTask != null) {
			return;
		}

		// The rating is read when the request is built, so later changes to the bar do not affect
		// this submit.
		submitTask = new FinishOrderThread(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult taskResult, Object... outValues) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Activity activity = getActivity();
						// The fragment may be detached by the time the result arrives, and then
						// the result is ignored.
						if (activity == null) {
							return;
						}
						if (taskResult.statusCode == 200) {
							activity.finish();
							activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
						} else {
							taskResult.handleStatusCode(activity);
						}
					}
				});

				// Cleared right after posting, so a new submit may start before the posted
				// runnable has run.
				submitTask = null;
			}
		}, order.guid, ratingBar.getRating());
		submitTask.start();
	}

	private void initViews(View root) {
		ActionBar v = (ActionBar) root.findViewById(R.id.action_bar);
		v.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
					activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
				}
			}
		});

		plateNumView = (TextView) root.findViewById(R.id.plate_num);
		// Needs order and its carInfo, which onAttach fills from the intent.
		plateNumView.setText(order.carInfo.plateNumberToString());
		if (!TextUtils.isEmpty(order.remark)) {
			TextView remarkView = (TextView) root.findViewById(R.id.remark_view);
			remarkView.setVisibility(View.VISIBLE);
			remarkView.setText("备注：" + order.remark.trim());
		}
		((TextView) root.findViewById(R.id.service_view)).setText(order.service_item_name);

		plateNumView.setOnClickListener(this);
		gridView = (AtMostGridView) root.findViewById(R.id.gridview);
		gridView.setAdapter(gridAdapter);

		ratingBar = (RatingBar) root.findViewById(R.id.ratingbar);
		// This default rating is shown, and it is sent if the user does not change it.
		ratingBar.setRating(4.0f);

		root.findViewById(R.id.submit).setOnClickListener(this);
	}

	private void loadItems() {
		if (loadTask != null) {
			return;
		}
		loadTask = new ServiceOrderDetailQueryThread(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult taskResult, Object... outValues) {
				final ArrayList list = (ArrayList) outValues[0];
				// Cleared before posting, so a later show can reload the items.
				loadTask = null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (taskResult.statusCode == 200) {
							// The adapter gets the new list and is then told to redraw the grid.
							gridAdapter.setEmployees(list);
							gridAdapter.notifyDataSetChanged();
						} else {
							FragmentActivity activity = getActivity();
							if (activity == null) {
								return;
							}
							taskResult.handleStatusCode(activity);
						}
					}
				});
			}
		}, order.guid);
		loadTask.start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity.getApplicationContext();
		// Created here rather than in initViews, so it exists before the grid is bound. It uses
		// the application context.
		gridAdapter = new ServiceItemAdapter(context);

		Intent intent = activity.getIntent();
		if (intent == null) {
			return;
		}
		// The extra holds marshalled Parcel bytes. The read position is reset to 0 after
		// unmarshall so that readFromParcel starts at the beginning.
		byte[] bytes = intent.getByteArrayExtra("extra_order_data");
		Parcel in = Parcel.obtain();
		in.unmarshall(bytes, 0, bytes.length);
		in.setDataPosition(0);
		order = new ServiceOrder();
		order.readFromParcel(in);
		in.recycle();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.plate_num: {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			Intent intent = new Intent(activity, CarInfoActivity.class);
			// Passes the raw plate_num, not the formatted text shown in the view.
			intent.putExtra("extra_plate_number", order.carInfo.plate_num);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
		}
		break;
		case R.id.submit: {
			submit();
		}
		break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_service_order, container, false);
		initViews(root);
		// Registering lets onPlateNumChange receive events. The registration is undone in
		// onDestroy.
		EventBus.getDefault().register(this);
		mCreated = true;
		if (mShowing) {
			onShowPage();
		}
		return root;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	@Subscribe
	public void onPlateNumChange(MsgEvent event) {
		// Only events with what 204 are handled, and their data is cast to String as the new
		// plate. No thread mode is given, so EventBus calls this on the posting thread. The view
		// is updated only once initViews has set plateNumView.
		if (event.getWhat() != 204) {
			return;
		}
		order.carInfo.plate_num = (String) event.getData();
		if (plateNumView != null) {
			plateNumView.setText(order.carInfo.plateNumberToString());
		}
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
		// loadItems reports errors against the activity and fills the grid, so it waits until the
		// view exists.
		if (mCreated) {
			loadItems();
		}
	}

}
