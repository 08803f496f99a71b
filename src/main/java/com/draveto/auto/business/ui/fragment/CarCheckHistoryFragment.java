/*
 * Lists past car checks for one plate and collect order, both read from the host activity's intent
 * in onAttach. initViews builds the list, the empty view and the adapter. Once the page is shown
 * after its view exists, loadHistories runs a QueryCarCheckHistoryThread, and its result replaces
 * the shared histories list on the UI thread. Tapping a row opens that check in read-only mode in
 * a separate activity. Only one query runs at a time, because the task field is cleared only when
 * its result arrives.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.fragment.BaseFragment;
import app.callback.ConfirmCallback;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarCheckHistory;
import com.draveto.auto.business.data.thread.QueryCarCheckHistoryThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CarCheckHistoryFragment extends BaseFragment implements View.OnClickListener {

	private MultiTypeAdapter adapter;
	private Activity activity;
	private Context context;
	/**
	 * Backing list shared with the adapter. It is refilled in place, so the adapter keeps the same
	 * reference.
	 */
	private List histories = new ArrayList();
	private ListView listView;
	private TextView emptyView;
	private String plateNum;
	private long collectOrderGuid;
	/**
	 * Non-null while a query is in flight. loadHistories returns early while it is set.
	 */
	private QueryCarCheckHistoryThread task;

	public CarCheckHistoryFragment() {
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
		listView = (ListView) root.findViewById(android.R.id.list);
		emptyView = (TextView) root.findViewById(R.id.empty_view);
		// The empty view appears whenever histories holds no rows. It first shows the loading text
		// and later the no-result text.
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * Callback method to be invoked when an item in this AdapterView has
			 * been clicked.
			 * <p>
			 * Implementers can call getItemAtPosition(position) if they need
			 * to access the data associated with the selected item.
			 *
			 * @param parent   The AdapterView where the click happened.
			 * @param view     The view within the AdapterView that was clicked (this
			 *                 will be a view provided by the adapter)
			 * @param position The position of the view in the adapter.
			 * @param id       The row id of the item that was clicked.
			 */
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
				intent.putExtra("extra_fragment_class_name", CarCheckFragment.class.getName());
				intent.putExtra("plate_num", plateNum);

				// No header views are added, so the row position indexes histories directly.
				CarCheckHistory history = (CarCheckHistory) histories.get(position);
				// The target fragment gets this row's own collect order and check ids, not the ids
				// this page was opened with.
				intent.putExtra("collect_order_guid", history.collect_order_guid);
				intent.putExtra("read_only", true);
				intent.putExtra("CAR_CHECK_ID", history.car_check_guid);

				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
			}
		});

		adapter = new MultiTypeAdapter(getActivity(), histories, R.layout.item_car_check_history) {

			public void bindHistory(ViewHolder holder, CarCheckHistory history) {
				TextView titleView = (TextView) holder.findViewById(com.bumptech.glide.R.id.title);
				TextView contentView = (TextView) holder.findViewById(R.id.content);

				// The multiplier is a long 1000, so the product is computed in long arithmetic.
				// For example, a check_ts of 1700 becomes 1700000 before formatting.
				titleView.setText(DateUtils2.formatSlashDate(history.check_ts * 1000L));

				String s = "车辆公里数：" + Utils.formatNumber(history.check_km);
				// The conclusion line is added only when a remark exists, so rows without one show
				// just the mileage.
				if (!TextUtils.isEmpty(history.remark)) {
					s += "\n查车单结论：" + history.remark;
				}

				contentView.setText(s);
			}

			/**
			 * convert the item object to view.
			 *
			 * @param holder ViewHolder
			 * @param item   the data object
			 */
			@Override
			public void convert(ViewHolder holder, Object item) {
				bindHistory(holder, (CarCheckHistory) item);
			}
		};
		listView.setAdapter(adapter);
	}

	private void loadHistories() {
		if (task != null) {
			return;
		}

		emptyView.setText("加载中...");
		task = new QueryCarCheckHistoryThread(getActivity(), new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult taskResult, Object... outValues) {
				final ArrayList list = (ArrayList) outValues[0];
				// Cleared before the activity check, so a later show can start a new query even
				// when this result is dropped.
				task = null;
				final Activity activity = getActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// histories and the adapter are changed on the UI thread, because the list view
				// reads them there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (taskResult.statusCode == 200) {
							// This check runs before the clear, so the no-result text is set only
							// when no rows were held before this result.
							if (histories.size() == 0) {
								emptyView.setText("无");
							}
							histories.clear();
							histories.addAll(list);
							adapter.notifyDataSetChanged();
						} else {
							// Any status other than 200 is handed to TaskResult, together with the
							// activity, to report.
							taskResult.handleStatusCode(activity);
						}
					}
				});
			}
		}, plateNum, collectOrderGuid);
		task.start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity.getApplicationContext();
		this.activity = activity;
		Intent intent = activity.getIntent();
		if (intent == null) {
			return;
		}
		// With no intent, both fields stay unset. A missing guid extra defaults to 0, and that
		// value is then passed to the query.
		plateNum = intent.getStringExtra("extra_data_plate_num");
		collectOrderGuid = intent.getLongExtra("extra_data_collect_order_guid", 0);
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_car_check_history, container, false);
		initViews(root);
		// mCreated and mShowing come from BaseFragment. If the page was shown before the view
		// existed, the load starts here, now that emptyView and the adapter are built.
		mCreated = true;
		if (mShowing) {
			onShowPage();
		}
		return root;
	}


	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
		// The guard is needed because loadHistories writes to emptyView, which exists only after
		// onCreateView.
		if (mCreated) {
			loadHistories();
		}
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
