/*
 * Shows the split expenses for a time window given by the launching activity, with their sum above
 * the list. onAttach reads the window from the intent and builds the adapter over the records
 * list. onCreateView wires the action bar and list and prints the window. Each time the page is
 * shown or refresh is tapped, loadData runs a QueryDividedExpendTask. Its callback moves to the UI
 * thread, refills records and recomputes the total. While a query is pending, further requests are
 * dropped.
 */
package app.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.task2.QueryDividedExpendTask;
import vip.ExpendRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplitListFragment extends BaseFragment {
	private Context appContext;
	private Activity activity;
	private TextView emptyView;
	private TextView totalText;
	private SplitItemAdapter adapter;
	private ListView listView;
	/**
	 * Kept as one object for the fragment's life: onAttach hands it to the adapter, and results
	 * are copied into it rather than replacing it.
	 */
	private List<ExpendRecord> records = new ArrayList();
	private ImageButton actionButton;

	/**
	 * Millisecond timestamps from the intent extras; both stay 0 when the extras or the intent
	 * itself are absent.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Non-null while a query is in flight; loadData returns early then, and the result callback
	 * clears it.
	 */
	private QueryDividedExpendTask loadTask = null;

	private void initViews(View root) {
		final ActionBar bar = (ActionBar) root.findViewById(R.id.action_bar);
		bar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Activity a = getActivity();
				if (a != null) {
					a.finish();
					a.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
			}
		});
		actionButton = bar.addImageButton(R.drawable.ic_menu_refresh, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		listView = (ListView) root.findViewById(android.R.id.list);
		emptyView = (TextView) root.findViewById(R.id.empty);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);

		TextView dateText = root.findViewById(R.id.date);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// The display uses dashes, while loadData formats the same timestamps with slashes for the
		// query.
		String start = sf.format(startTime);
		String end = sf.format(endTime);
		dateText.setText(start + " ~ " + end);

		totalText = root.findViewById(R.id.total);
	}

	private void loadData() {
		if (loadTask != null) {
			return;
		}
		// The refresh icon spins until the result is applied on the UI thread, where
		// clearAnimation stops it.
		View actionView = actionButton;
		if (actionView != null) {
			Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.refresh_animation);
			actionView.startAnimation(anim);
		}

		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
		String start = sf.format(startTime);
		String end = sf.format(endTime);
		loadTask = new QueryDividedExpendTask(getActivity(), new ConfirmCallback() {
			@Override
			public void onResult(TaskResult result, final Object... objects) {
				final ArrayList<ExpendRecord> list = (ArrayList<ExpendRecord>) objects[0];
				// Cleared on the callback's thread before the finishing check, so a later loadData
				// can start even when this result is discarded.
				loadTask = null;

				final Activity activity = getActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (actionButton != null) {
							actionButton.clearAnimation();
						}

						// Clearing and refilling keeps the list object the adapter was built with,
						// and notifyDataSetChanged then redraws the rows.
						records.clear();
						records.addAll(list);
						adapter.notifyDataSetChanged();

						double totalDividedExpend = 0;
						// The total is summed from the new list; for example, split expenses of
						// 12.5 and 7.5 show the currency sign followed by the formatted 20.
						for (ExpendRecord r : list) {
							totalDividedExpend += r.dividedExpend;
						}
						totalText.setText("￥" + Utils.formatNumber(totalDividedExpend));
					}
				});
			}

			@Override
			public void onTaskStarted() {

			}
		}, start, end);
		loadTask.start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		adapter = new SplitItemAdapter(appContext, records, R.layout.split_list_item);

		Intent intent = activity.getIntent();
		if (intent == null) {
			return;
		}
		startTime = intent.getLongExtra("extra_query_start_ts", 0);
		endTime = intent.getLongExtra("extra_query_end_ts", 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_fragment, container, false);
		initViews(view);
		mCreated = true;
		if (mShowing) {
			onShowPage();
		}
		return view;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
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
	public void onResume() {
		super.onResume();
		// Reloads on every resume; onShowPage loads only once onCreateView has set mCreated, so a
		// call before the views exist does nothing.
		onShowPage();
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
		if (mCreated) {
			loadData();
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
