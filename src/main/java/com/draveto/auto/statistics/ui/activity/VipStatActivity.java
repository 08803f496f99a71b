/*
 * Shows three tabbed pages of VIP statistics for one date, all fed by a single background query.
 * onCreate reads "extra_date" and the start page "extra_viewpager_pos", builds the tabs in
 * initView, then calls startLoad. The refresh button calls startLoad again. Each result replaces
 * statData, and on success the visible fragment's onShowPage runs again. The fragments read
 * statData's three lists through the getters. Tab clicks and swipes both go through showTab, which
 * keeps the show/hide calls, the highlight and the pager aligned.
 */
package com.draveto.auto.statistics.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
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

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.order.VipStatFragment;
import app.order.VipStatFragment2;
import app.order.VipStatFragment3;
import app.task2.QueryVipStatTask;
import vip.VipHistory;

public class VipStatActivity extends BaseActivity {

	private static final String TAG = VipStatActivity.class.getSimpleName();

	private Context context;
	private ImageButton refreshButton;
	private String date;
	/**
	 * Tab to open first; it defaults to 0.
	 */
	private int startIndex;

	/**
	 * Starts as an empty VipHistory so the getters can return its lists before the first load
	 * finishes. Each result replaces the whole object.
	 */
	private VipHistory statData = new VipHistory();
	private QueryVipStatTask loadTask;


	private ArrayList<TabHolder> tabs = new ArrayList<>();
	private int currentIndex = -1;
	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == null) {
				return;
			}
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = getApplicationContext();

		ProcessExitManager.getInstance(context).addEntry(TAG);

		setContentView(R.layout.activity_vip_history_stat);

		Intent data = getIntent();
		if (data == null) {
			finish();
			return;
		}
		date = data.getStringExtra("extra_date");
		startIndex = data.getIntExtra("extra_viewpager_pos", 0);

		initView();
		startLoad();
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

	/**
	 * Re-shows the current page when the activity becomes visible. If onCreate finished early,
	 * tabs is empty and the thrown exception is swallowed.
	 */
	@Override
	protected void onStart() {
		super.onStart();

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

	private void startLoad() {
		// A load already running makes this a no-op, so repeated refresh taps during a query start
		// nothing new.
		if (loadTask != null) {
			return;
		}
		loadTask = new QueryVipStatTask(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
				// Spins the refresh icon while the query runs. The call is posted to the UI thread
				// because the callback's thread is not guaranteed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (refreshButton != null) {
							refreshButton.startAnimation(
									AnimationUtils.loadAnimation(context, R.anim.rotate_anim));
						}
					}
				});
			}

			@Override
			public void onResult(final TaskResult result, Object... data) {
				VipHistory list = (VipHistory) data[0];
				loadTask = null;
				// statData is swapped on the callback's thread, before the UI runnable runs. The
				// getters therefore return the new lists even when the status is not 200.
				statData = list;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (refreshButton != null) {
							// The spin stops on both success and failure.
							refreshButton.clearAnimation();
						}
						if (result.statusCode == 200) {
							try {
								TabHolder item = tabs.get(currentIndex);
								item.fragment.onShowPage();
							} catch (Exception ignored) {}
						} else {
							result.handleStatusCode(VipStatActivity.this);
						}
					}
				});
			}
		}, date);
		loadTask.start();
	}

	/**
	 * Same contract as the other tab screens. For example, from 0 to 1, fragment 1 is shown and
	 * selected, and fragment 0 is hidden and deselected; from -1, nothing is hidden.
	 */
	private void showTab(int index) {
		if (currentIndex == index) {
			return;
		}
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

		// 刷新
		refreshButton = actionBar.addImageButton(R.drawable.btn_refresh, new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});

		// tabs is still empty when the adapter is attached; notifyDataSetChanged at the end of
		// initView makes the pager see the three pages.
		viewPager = findViewById(R.id.view_pager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

		{
			TabHolder item = new TabHolder();
			item.fragment = findPage(viewPager, 0, new VipStatFragment2());
			item.tabView = findViewById(R.id.tab_order_count);
			item.tabView.setOnClickListener(tabClickListener);
			item.tabView.setTag(0);
			tabs.add(0, item);
		}
		{
			TabHolder item = new TabHolder();
			item.fragment = findPage(viewPager, 1, new VipStatFragment3());
			item.tabView = findViewById(R.id.tab_order_detail);
			item.tabView.setOnClickListener(tabClickListener);
			item.tabView.setTag(1);
			tabs.add(1, item);
		}
		{

			TabHolder item = new TabHolder();
			item.fragment = findPage(viewPager, 2, new VipStatFragment());
			item.tabView = findViewById(R.id.tab_order_amount);
			item.tabView.setOnClickListener(tabClickListener);
			item.tabView.setTag(2);
			tabs.add(2, item);
		}

		// Example: extra_viewpager_pos 2 shows VipStatFragment and highlights tab_order_amount;
		// the default 0 shows VipStatFragment2.
		showTab(startIndex);

		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * The getters map consumes, newVips and recharges of the latest VipHistory, read by the tab
	 * fragments.
	 */
	public ArrayList getAmountList() {
		return statData.consumes;
	}

	public ArrayList getCountList() {
		return statData.newVips;
	}

	public ArrayList getDetailList() {
		return statData.recharges;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the visible fragment first, then to the superclass.
		try {
			TabHolder item = tabs.get(currentIndex);
			item.fragment.onActivityResult(requestCode, resultCode, data);
		} catch (Exception ignored) {}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the fragments already held in tabs, so its count and items follow that list.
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
	 * Pairs a tab header view with its page fragment; its index in tabs equals the tag and pager
	 * position.
	 */
	private class TabHolder {

		RelativeLayout tabView;

		BaseFragment fragment;
	}
}
