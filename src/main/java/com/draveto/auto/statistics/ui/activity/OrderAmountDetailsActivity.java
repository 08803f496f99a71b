/*
 * Shows three tabbed pages of order data for one date and loads their lists in the background.
 * onCreate reads "extra_date", builds the tabs and pager in initView, then starts three query
 * tasks. Each task result refills one public list on the UI thread: amountList, countList or
 * detailList. On success it re-calls onShowPage on the visible fragment, which reads those lists
 * through the getters. Tab clicks and page swipes both route into showTab, which keeps the
 * fragments' show/hide calls, the tab highlight and the pager position in step.
 */
package com.draveto.auto.statistics.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.order.OrderAmountListFragment;
import app.order.OrderAmountRecordFragment;
import app.order.OrderDebtFragment;
import app.task2.QueryDebtOrderTask;
import app.task2.QueryRecordOrderTask;
import app.task2.QueryTempOrderTask;

public class OrderAmountDetailsActivity extends BaseActivity {

	/**
	 * Key for this activity's ProcessExitManager entry, added in onCreate and removed in
	 * onDestroy.
	 */
	private static final String TAG = OrderAmountDetailsActivity.class.getSimpleName();

	private Context context;

	/**
	 * From "extra_date". It is passed to all three tasks and used as the title, and is null if the
	 * extra is missing.
	 */
	private String date;
	/**
	 * Each task field is non-null while its query runs. The load methods use this to skip a second
	 * start, and onResult clears it.
	 */
	private QueryDebtOrderTask amountTask;
	private QueryRecordOrderTask countTask;
	private QueryTempOrderTask detailTask;

	/**
	 * A holder's index in this list equals its tab view's tag and its pager position.
	 */
	private ArrayList<TabHolder> tabs = new ArrayList<TabHolder>();
	/**
	 * -1 means no tab has been shown yet. It is read by showTab and by the lifecycle and result
	 * hooks.
	 */
	private int currentIndex = -1;
	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == null) {
				return;
			}
			// initView sets the tags to 0, 1 and 2; a view with no tag is ignored.
			Integer index = (Integer) v.getTag();
			if (index == null) {
				return;
			}
			showTab(index);
		}
	};
	private TabPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private ViewPager.SimpleOnPageChangeListener pageChangeListener =
			new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int item) {
					super.onPageSelected(item);
					showTab(item);
				}
			};

	/**
	 * The fragments read these through the getters. Each is refilled in place with clear and
	 * addAll on the UI thread, so the list object itself never changes.
	 */
	public List amountList = new ArrayList();
	public List countList = new ArrayList();
	public List detailList = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context, not the activity, is given to ProcessExitManager and to the
		// three tasks.
		this.context = getApplicationContext();

		ProcessExitManager.getInstance(context).addEntry(TAG);

		setContentView(R.layout.activity_order_amount_details);

		Intent data = getIntent();
		// Without an intent nothing is built, so tabs stays empty. Later get(currentIndex) calls
		// then throw and are caught.
		if (data == null) {
			finish();
			return;
		}
		date = data.getStringExtra("extra_date");

		// The tabs must exist before the loads start, because each result refreshes the current
		// tab's fragment.
		initView();
		loadAmounts();
		loadCounts();
		loadDetails();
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Re-shows the current page when the activity becomes visible. If tabs is empty, get
		// throws and the catch swallows it.
		try {
			TabHolder item = tabs.get(currentIndex);
			item.fragment.onShowPage();
		} catch (Exception ignored) {}
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			TabHolder item = tabs.get(currentIndex);
			item.fragment.onHidePage();
		} catch (Exception ignored) {}
	}



	private void loadAmounts() {
		if (amountTask != null) {
			return;
		}
		amountTask = new QueryDebtOrderTask(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {}

			@Override
			public void onResult(final TaskResult result, Object... data) {
				// data[0] is taken as the list whatever the outcome. The task field is cleared
				// here, before the UI runnable, so a new load can start.
				final List list = (List) data[0];
				amountTask = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						amountList.clear();
						amountList.addAll(list);
						// On status 200 the visible fragment's onShowPage runs again so it redraws
						// from the refilled list; any other code goes to handleStatusCode with
						// this activity.
						if (result.statusCode == 200) {
							try {
								TabHolder item = tabs.get(currentIndex);
								item.fragment.onShowPage();
							} catch (Exception ignored) {}
						} else {
							result.handleStatusCode(OrderAmountDetailsActivity.this);
						}
					}
				});
			}
		}, date);
		amountTask.start();
	}

	/**
	 * Same flow as loadAmounts, filling countList from QueryRecordOrderTask.
	 */
	private void loadCounts() {
		if (countTask != null) {
			return;
		}
		countTask = new QueryRecordOrderTask(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {}

			@Override
			public void onResult(final TaskResult result, Object... data) {
				final List list = (List) data[0];
				countTask = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						countList.clear();
						countList.addAll(list);
						if (result.statusCode == 200) {
							try {
								TabHolder item = tabs.get(currentIndex);
								item.fragment.onShowPage();
							} catch (Exception ignored) {}
						} else {
							result.handleStatusCode(OrderAmountDetailsActivity.this);
						}
					}
				});
			}
		}, date);
		countTask.start();
	}

	/**
	 * Same flow as loadAmounts, filling detailList from QueryTempOrderTask.
	 */
	private void loadDetails() {
		if (detailTask != null) {
			return;
		}
		detailTask = new QueryTempOrderTask(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {}

			@Override
			public void onResult(final TaskResult result, Object... data) {
				final List list = (List) data[0];
				detailTask = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						detailList.clear();
						detailList.addAll(list);
						if (result.statusCode == 200) {
							try {
								TabHolder item = tabs.get(currentIndex);
								item.fragment.onShowPage();
							} catch (Exception ignored) {}
						} else {
							result.handleStatusCode(OrderAmountDetailsActivity.this);
						}
					}
				});
			}
		}, date);
		detailTask.start();
	}

	private void showTab(int index) {
		if (currentIndex == index) {
			return;
		}
		// Example: going from currentIndex 0 to index 2, tab 2 gets onShowPage and is selected,
		// tab 0 gets onHidePage and is deselected, and tab 1 is only deselected. On the first call
		// currentIndex is -1, so no page is hidden.
		for (int i = 0; i < tabs.size(); i++) {
			TabHolder item = tabs.get(i);
			if (i == index) {
				item.fragment.onShowPage();
				item.tabView.setSelected(true);
			} else {
				if (i == currentIndex) {
					item.fragment.onHidePage();
				}
				item.tabView.setSelected(false);
			}
		}
		this.viewPager.setCurrentItem(index);
		currentIndex = index;
	}

	private void initView() {
		ActionBar actionBar = findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		});
		actionBar.titleView.setText(date);

		viewPager = findViewById(R.id.view_pager);
		// The adapter reads tabs, which is still empty here. The notifyDataSetChanged at the end
		// makes the pager pick up the three entries.
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

		{

			TabHolder item = new TabHolder();
			item.fragment = findPage(viewPager, 0, new OrderAmountListFragment());
			item.tabView = findViewById(R.id.tab_order_amount);
			item.tabView.setOnClickListener(tabClickListener);
			item.tabView.setTag(0);
			// Explicit positions keep list index, tag and pager page equal; here page 1 is
			// OrderDebtFragment behind tab_order_count.
			tabs.add(0, item);
		}
		{
			TabHolder item = new TabHolder();
			item.fragment = findPage(viewPager, 1, new OrderDebtFragment());
			item.tabView = findViewById(R.id.tab_order_count);
			item.tabView.setOnClickListener(tabClickListener);
			item.tabView.setTag(1);
			tabs.add(1, item);
		}
		{
			TabHolder item = new TabHolder();
			item.fragment = findPage(viewPager, 2, new OrderAmountRecordFragment());
			item.tabView = findViewById(R.id.tab_order_detail);
			item.tabView.setOnClickListener(tabClickListener);
			item.tabView.setTag(2);
			tabs.add(2, item);
		}

		// Shows the first tab before any data arrives; each later result calls onShowPage on it
		// again.
		showTab(0);

		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Read by the tab fragments; each returns the live list that the load callbacks refill.
	 */
	public List getAmountList() {
		return amountList;
	}

	public List getCountList() {
		return countList;
	}

	public List getDetailList() {
		return detailList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results go to the visible fragment first, then to the superclass. With no tab shown,
			// the exception is swallowed and only super runs.
			TabHolder item = tabs.get(currentIndex);
			item.fragment.onActivityResult(requestCode, resultCode, data);
		} catch (Exception ignored) {}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Serves the pre-built fragments from tabs instead of creating new ones, so both getItem and
	 * getCount depend on tabs being filled.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// returns the fragment of the tab at the given position
		@Override
		public Fragment getItem(int i) {
			TabHolder item = tabs.get(i);
			return item.fragment;
		}

		@Override
		public int getCount() {
			return tabs.size();
		}
	}

	/**
	 * Pairs a tab header view with the fragment shown when that tab is selected.
	 */
	private class TabHolder {

		RelativeLayout tabView;

		BaseFragment fragment;
	}
}
