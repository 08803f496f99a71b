/*
 * Builds the business home screen: a header with shop and employee names, count badges over the
 * order buttons, an optional queue entry, a prompt banner, and a two-tab pager of
 * DailyBusinessFragment pages. Whenever the page resumes, or is shown after its view exists,
 * loadMainStatInfo starts one QueryMainStatTask. Its callback moves to the UI thread, fills the
 * views, stores several values in preferences, and then schedules the first-run guide over the
 * shop name. The onClick switch sends each button to an activity, mostly SmartFragmentActivity
 * with a fragment class name extra. The host activity and application context are cached in
 * onAttach, and every launch uses them.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.ui3.UrlOpenListener;
import app.fragment.BaseFragment;
import app.callback.HttpManager;
import app.callback.ConfirmCallback;
import com.google.android.material.tabs.TabLayout;
import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.data.model.MainStatInfo;
import com.draveto.auto.business.data.thread.QueryMainStatTask;
import com.draveto.auto.business.ui.activity.CollectOrderListActivity;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import com.draveto.auto.business.ui.activity.QueueListActivity;
import com.draveto.auto.business.ui.activity.ServiceOrderListActivity;
import com.draveto.auto.customer.ui.fragment.CouponSelectFragment;
import com.draveto.auto.customer.ui.fragment.CouponSendFragment;
import com.draveto.auto.customer.ui.fragment.VipCardFragment;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.activity.UserPageActivity;
import com.draveto.auto.recog.plate.PlateRecogActivity;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;
import app.ad.AdInfoModel;
import app.ad.PermissionHelper;
import guide.GuideHelper;
import guide.GuideListener;
import guide.GuidePage;
import guide.HighlightOptions;
import app.prefs.PreferenceHelper;

/**
 * Implements View.OnClickListener itself, so one onClick switch on the view id serves the header
 * names, the action buttons and the queue view registered in initViews.
 */
public class BusinessHomeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Badge views for the four order counts. Each shows its number when the count is above zero;
	 * otherwise it is set INVISIBLE, so the layout keeps its space.
	 */
	public TextView orderedCountView;
	public TextView dispatchedCountView;
	public TextView collectOrderCountView;
	public TextView debtOrderCountView;
	/**
	 * Banner for the server prompt text. It is also the view whose postDelayed schedules the guide
	 * after each successful load.
	 */
	public TextView promptView;

	private TabLayout tabLayout;
	/**
	 * A fixed two-element array built in setupViewPager. Indexes 0 and 1 match both the
	 * newInstance arguments and the pager positions.
	 */
	private DailyBusinessFragment[] tabFragments;
	private DailyBusinessPagerAdapter pagerAdapter;
	/**
	 * Click listener for the prompt banner. It is created on the first in-range prompt and dropped
	 * when no prompt applies, and its URL is replaced on every successful load.
	 */
	private UrlOpenListener adController;
	/**
	 * Set only when the guide is actually shown, so it stays null until then; onClick checks for
	 * null before dismissing.
	 */
	private GuideHelper mGuideHelper;

	private Activity activity;
	private Context appContext;

	/**
	 * Only name is written here, from each successful load. It is read when opening the user page.
	 */
	private Employee employee = new Employee();
	private TextView employeeNameView;
	private TextView shopNameView;
	private TextView queueCountView;
	private View queueView;
	/**
	 * Non-null while a query is in flight. loadMainStatInfo returns early while it is set, and the
	 * callback clears it, so overlapping resume and show events start a single query. It is
	 * volatile because it is cleared inside the task callback, which hands UI work to
	 * runOnUiThread.
	 */
	private volatile QueryMainStatTask loadTask;
	/**
	 * Starts at 1, so the pager first opens on the second tab. It is updated on every page
	 * selection and reused when the view is rebuilt and on each load.
	 */
	private int currentTab = 1;

	/**
	 * Replaced only by a result with status 200; after any other result the earlier values stay.
	 */
	private MainStatInfo statInfo = new MainStatInfo();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_business_home, container, false);
		initViews(view);

		mCreated = true;
		if (mShowing) {
			onShowPage();
		}

		return view;
	}

	/**
	 * Binds every view field and registers this fragment as the click handler. The three
	 * long-click listeners all return false, so a long press is not consumed and the normal click
	 * also fires when the finger lifts.
	 */
	private void initViews(View view) {
		ViewPager viewPager = view.findViewById(R.id.viewPager);
		tabLayout = view.findViewById(R.id.tabLayout);
		setupViewPager(viewPager);

		View createOrderView;
		employeeNameView = (TextView) view.findViewById(R.id.employeeNameView);
		// Shows the name cached by the last successful load right away, before the network result
		// arrives; on first run it is empty.
		employeeNameView.setText(PreferenceHelper.getString2(getActivity(), "employee_name", ""));
		shopNameView = (TextView) view.findViewById(R.id.shopNameView);
		shopNameView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 捕获长按事件，重置广告加载记录
				PreferenceHelper.putLong(getHostActivity(BusinessHomeFragment.this), "KEY_LOAD_AD", 0L);
				return false;
			}
		});

		employeeNameView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 捕获长按事件，完成引导逻辑重置
				resetGuideFlagsFromLongClick(BusinessHomeFragment.this);
				return false;
			}
		});

		orderedCountView = (TextView) view.findViewById(R.id.orderedCountView);
		dispatchedCountView = (TextView) view.findViewById(R.id.dispatchedCountView);
		collectOrderCountView = (TextView) view
				.findViewById(R.id.collectOrderCountView);
		debtOrderCountView = (TextView) view.findViewById(R.id.debtOrderCountView);

		promptView = (TextView) view.findViewById(R.id.promptView);

		queueCountView = (TextView) view.findViewById(R.id.queueCountView);
		shopNameView.setOnClickListener(this);
		employeeNameView.setOnClickListener(this);

		createOrderView = view.findViewById(R.id.createOrderBtn);
		createOrderView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 捕获长按事件，在后台触发广告加载
				HttpManager.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						AdInfoModel.getInstance().checkAndLoad();
					}
				});
				return false;
			}
		});
		createOrderView.setOnClickListener(this);
		view.findViewById(R.id.dispatchBtn).setOnClickListener(this);
		view.findViewById(R.id.qualityCheckBtn).setOnClickListener(this);
		view.findViewById(R.id.orderBtn).setOnClickListener(this);
		view.findViewById(R.id.debtBtn).setOnClickListener(this);
		view.findViewById(R.id.addCardBtn).setOnClickListener(this);
		view.findViewById(R.id.vipRechargeBtn).setOnClickListener(this);
		view.findViewById(R.id.quickSearchBtn).setOnClickListener(this);
		view.findViewById(R.id.couponSendBtn).setOnClickListener(this);
		view.findViewById(R.id.couponSelectBtn).setOnClickListener(this);

		queueView = view.findViewById(R.id.queueView);
		queueView.setOnClickListener(this);
	}

	/**
	 * tabLayout must be assigned before this call because setupWithViewPager uses it, which is why
	 * initViews finds it first.
	 */
	private void setupViewPager(ViewPager viewPager){
		tabFragments = new DailyBusinessFragment[2];
		tabFragments[0] = DailyBusinessFragment.newInstance(0);
		tabFragments[1] = DailyBusinessFragment.newInstance(1);
		pagerAdapter = new DailyBusinessPagerAdapter(getChildFragmentManager(), tabFragments);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// Restores the remembered tab. The listener is added after this call, so the initial
		// selection does not pass through onPageSelected.
		viewPager.setCurrentItem(currentTab);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentTab = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Marks only the given tab as user-visible and pushes the array back to the adapter. The
	 * length check skips positions past the two fragments, as well as calls made before
	 * setupViewPager has built the array.
	 */
	private void notifyTabSelected(int position){
		if(tabFragments != null && tabFragments.length > position) {
			tabFragments[position].setUserVisibleHint(true);
			pagerAdapter.updateFragments(tabFragments);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mCreated = true;

		loadMainStatInfo();
	}

	@Override
	public void onShowPage() {
		super.onShowPage();

		Logger.debug("onResume,loadMainStatInfo,mCreated:" + mCreated);
		if (mCreated) {
			loadMainStatInfo();
		}
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	/**
	 * Refreshes the visible tab first on every call, even while a query runs. It then starts a new
	 * query only if none is in flight.
	 */
	private void loadMainStatInfo() {
		Logger.debug("loadMainStatInfo");

		notifyTabSelected(currentTab);

		if (loadTask != null) {
			return;
		}

		// 异步加载统计信息
		loadTask = new QueryMainStatTask(appContext, new ConfirmCallback() {
			@Override
			public void onResult(final TaskResult taskResult, Object... results) {
				// The stat object is taken before the status check, but it is applied to the views
				// only when statusCode is 200.
				final MainStatInfo stat = (MainStatInfo) results[0];

				// Cleared before the activity check, so a later call can start a new query even
				// when this result is dropped because the host is gone or finishing.
				loadTask = null;
				final Activity current = BusinessHomeFragment.this.getActivity();
				if (current == null || current.isFinishing()) {
					return;
				}
				// View updates must run on the main thread. Everything below reads the final stat
				// and taskResult captured above.
				current.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (taskResult.statusCode == 200) {
							statInfo = stat;

							shopNameView.setText(statInfo.shopName);
							// The shop name, employee name, admin flag and chain count are saved
							// for other readers. employee_name is what initViews shows before the
							// next load finishes. The shop name is written through the host
							// activity; the other values go through the application context.
							PreferenceHelper.putString(getHostActivity(BusinessHomeFragment.this),
									PreferenceHelper.shopNameKey,
									statInfo.shopName);

							employee.name = statInfo.employeeName;
							employeeNameView.setText(statInfo.employeeName);
							PreferenceHelper.putString(getAppContext(BusinessHomeFragment.this),
									"employee_name",
									statInfo.employeeName);
							PreferenceHelper.putInt(getAppContext(BusinessHomeFragment.this),
									"is_admin",
									statInfo.is_admin);

							PreferenceHelper.putInt(getAppContext(BusinessHomeFragment.this),
									"enabled_chain_count",
									statInfo.enabled_chain_count);

							// Example: orderedCount 3 shows the badge with "3", while 0 makes it
							// INVISIBLE. The queue badge below uses GONE instead.
							if (stat.orderedCount > 0) {
								orderedCountView
										.setVisibility(View.VISIBLE);
								orderedCountView
										.setText(String
												.valueOf(stat.orderedCount));
							} else {
								orderedCountView
										.setVisibility(View.INVISIBLE);
							}

							if (stat.dispatchedCount > 0) {
								dispatchedCountView
										.setVisibility(View.VISIBLE);
								dispatchedCountView
										.setText(String
												.valueOf(stat.dispatchedCount));
							} else {
								dispatchedCountView
										.setVisibility(View.INVISIBLE);
							}

							if (stat.collectOrderCount > 0) {
								collectOrderCountView
										.setVisibility(View.VISIBLE);
								collectOrderCountView
										.setText(String
												.valueOf(stat.collectOrderCount));
							} else {
								collectOrderCountView
										.setVisibility(View.INVISIBLE);
							}

							if (stat.debtOrderCount > 0) {
								debtOrderCountView
										.setVisibility(View.VISIBLE);
								debtOrderCountView
										.setText(String
												.valueOf(stat.debtOrderCount));
							} else {
								debtOrderCountView
										.setVisibility(View.INVISIBLE);
							}

							// queue_enable must equal exactly 1 for the queue entry to appear; any
							// other value hides it with GONE. Inside the entry, the count badge
							// shows only for counts above zero.
							if (statInfo.queue_enable == 1) {
								queueView.setVisibility(View.VISIBLE);
								if (statInfo.queue_count > 0) {
									queueCountView.setText(statInfo.queue_count + "");
									queueCountView
											.setVisibility(View.VISIBLE);
								} else {
									queueCountView.setVisibility(View.GONE);
								}
							} else {
								queueView.setVisibility(View.GONE);
							}

							// Two more flags from the result are stored as ints under
							// PreferenceHelper keys, for readers outside this screen.
							PreferenceHelper.putInt(getAppContext(BusinessHomeFragment.this),
									PreferenceHelper.customerPrivacyProtectionKey,
									statInfo.enable_customer_privacy_protection);
							PreferenceHelper.putInt(getAppContext(BusinessHomeFragment.this),
									PreferenceHelper.procurementWarehousingCheckPriceKey,
									statInfo.has_purchase_query);

							//处理提示信息
							if (statInfo.promptType >= 0 && statInfo.promptType < 9) {
								promptView.setText(statInfo.promptTips);
								promptView.setVisibility(View.VISIBLE);

								if (adController == null) {
									adController = new UrlOpenListener(getHostActivity(BusinessHomeFragment.this));
								}

								promptView.setOnClickListener(adController);

								// The URL is set on every load, so a reused listener opens the
								// newest address. stat and statInfo are the same object at this
								// point.
								adController.setUrl(stat.url);
							} else {
								promptView.setVisibility(View.GONE);
								promptView.setText("");
								adController = null;
								promptView.setOnClickListener(null);
							}

							// 展示流程引导
							promptView.postDelayed(new Runnable() {
								@Override
								public void run() {
									showBusinessGuideDelayed(BusinessHomeFragment.this);
								}
							}, 500L);
						} else {
							// Non-200 results go to TaskResult with the activity captured above.
							// No view or preference changes in this case.
							taskResult.handleStatusCode(current);
						}
					}
				});
			}

			@Override
			public void onTaskStarted() {
			}
		});
		loadTask.start();
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}

		Intent intent;

		switch (view.getId()) {
			case R.id.shopNameView:
				// Dismisses the guide first if it exists, since the guide highlights this same
				// view, then leaves the screen.
				GuideHelper helper = mGuideHelper;
				if (helper != null) {
					helper.dismiss();
				}

				MobclickAgent.onEvent(appContext,"hits_business_right_top");
				intent = new Intent(activity, SmartFragmentActivity.class);
				intent.putExtra(
						"extra_fragment_class_name",
						ShopSettingsFragment.class.getName());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.anim_enter,
						R.anim.anim_exit);
				break;
			case R.id.employeeNameView:
				MobclickAgent.onEvent(appContext,"hits_business_left_top");
				intent = new Intent(activity, UserPageActivity.class);
				// Passes the name from the last successful load held in employee, not the cached
				// preference text shown in the header.
				intent.putExtra("extra_user_name",
						employee.name);

				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.anim_enter,R.anim.anim_exit);
				break;
			case R.id.dispatchBtn:
				MobclickAgent.onEvent(appContext,"hits_business_dispatch");
				intent = new Intent(activity, ServiceOrderListActivity.class);
				// The dispatch and quality-check buttons open the same list activity. They differ
				// only in this value: 1001 here and 1002 below.
				intent.putExtra("extra_collector_limited",
						1001);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.anim_enter,
						R.anim.anim_exit);
				break;
			case R.id.createOrderBtn:
				MobclickAgent.onEvent(appContext,"hits_business_create_order");
				// The mode defaults to 1 when unset. Mode 1 opens manual plate entry, and mode 2
				// requests camera permission and then opens recognition. Any other stored value
				// does nothing beyond the analytics event.
				int gainMode = PreferenceHelper.getInt2(appContext, "plate_num_gain_mode", 1);
				switch (gainMode) {
					case 1:
						intent = new Intent(
								activity,
								PlateNumberActivity.class);
						intent
								.putExtra(
										"extra_number_usefor",
										1);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.anim_enter,
								R.anim.anim_exit);
						break;
					case 2:
						// The callback ignores its results and always opens recognition.
						PermissionHelper.requestCameraPermission(new TaskListener() {
							@Override
							public void onResult(Object... results) {
								openPlateRecognition();
							}
						}, requireActivity());
						break;
				}
				break;
			case R.id.qualityCheckBtn:
				MobclickAgent.onEvent(appContext,"hits_business_quality");
				intent = new Intent(activity,
						ServiceOrderListActivity.class);
				intent
						.putExtra(
								"extra_collector_limited",
								1002);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.anim_enter,
						R.anim.anim_exit);
				break;
			case R.id.orderBtn:
				MobclickAgent.onEvent(appContext,"hits_business_order_list");
				intent = new Intent(activity,
						CollectOrderListActivity.class);
				intent.putExtra("extra_title",
						"订单列表");
				intent.putExtra("extra_recorded_list",
						false);
				intent.putExtra("disable_statistics",
						true);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.anim_enter,
						R.anim.anim_exit);
				break;
			case R.id.debtBtn:
				MobclickAgent.onEvent(appContext,"hits_business_debt_list");
				// Opens the same activity as the order list with the same recorded and statistics
				// flags. It differs by adding extra_debt_list and using its own title.
				intent = new Intent(activity,
						CollectOrderListActivity.class);
				intent.putExtra("extra_recorded_list",
						false);
				intent.putExtra("extra_title",
						"挂账订单");
				intent.putExtra("extra_debt_list",
						true);
				intent.putExtra("disable_statistics",
						true);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.anim_enter,
						R.anim.anim_exit);
				break;
			case R.id.quickSearchBtn:
				MobclickAgent.onEvent(appContext,"hits_business_quick_search");
				intent = new Intent(activity,
						SmartFragmentActivity.class);
				intent.putExtra(
						"extra_fragment_class_name",
						PlateSearchFragment.class
								.getName());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.anim_enter,
						R.anim.anim_exit);
				break;

			case R.id.vipRechargeBtn:
				MobclickAgent.onEvent(appContext,"hits_business_vip_recharge");
				intent = new Intent(activity,
						SmartFragmentActivity.class);
				intent
						.putExtra(
								"extra_fragment_class_name",
								VipSearchFragment.class
										.getName());
				// extra_action 3 is passed to the VIP search fragment's host. The plate
				// recognition launch uses 2 for the same key.
				intent.putExtra("extra_action",
						3);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.anim_enter,
						R.anim.anim_exit);
				break;
			case R.id.addCardBtn:
				MobclickAgent.onEvent(appContext, "hits_business_add_card");
				intent = new Intent(activity, SmartFragmentActivity.class);
				intent.putExtra(
						"extra_fragment_class_name",
						VipCardFragment.class.getName());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.anim_enter,
						R.anim.anim_exit);
				break;

			case R.id.queueView:
				intent = new Intent(activity, QueueListActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.anim_enter,
						R.anim.anim_exit);
				break;
			case R.id.couponSendBtn:
				Intent couponIntent = new Intent(activity, SmartFragmentActivity.class);
				couponIntent.putExtra(
						"extra_fragment_class_name",
						CouponSendFragment.class.getName());
				activity.startActivity(couponIntent);
				activity.overridePendingTransition(R.anim.anim_enter,
						R.anim.anim_exit);
				break;
			case R.id.couponSelectBtn:
				Intent couponSelectIntent = new Intent(activity, SmartFragmentActivity.class);
				couponSelectIntent.putExtra(
						"extra_fragment_class_name",
						CouponSelectFragment.class.getName());
				activity.startActivity(couponSelectIntent);
				activity.overridePendingTransition(R.anim.anim_enter,
						R.anim.anim_exit);
				break;
		}
	}

	/**
	 * Runs only from the camera permission callback in the createOrderBtn branch.
	 */
	private void openPlateRecognition() {
		Intent intent = new Intent(activity, PlateRecogActivity.class);
		intent.putExtra("extra_action", 2);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.anim_enter,
				R.anim.anim_exit);
	}

	/**
	 * Shows a one-page, non-cancelable guide that highlights the shop name with a rounded
	 * rectangle; tapping the highlight dismisses it. The flag defaults to true, so a fresh install
	 * sees the guide. It is cleared right after show, so the guide appears once until
	 * resetGuideFlags sets it back to true.
	 */
	private void showBusinessGuide(){
		boolean isShowGuide = PreferenceHelper.getBoolean2(InitApp.getInstance(), "KEY_SHOW_BUSINESS_GUIDE", true);
		if (!isShowGuide) {
			return;
		}
		// 引导主体 覆盖右上角-进店设置
		RelativeLayout viewStep1 = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.guide_layout1, null, false);
		GuidePage mStep1 = new GuidePage();
		mStep1.setCancelable(false);
		mStep1.setContentView(viewStep1);

		mGuideHelper = GuideHelper.with(activity)
				.setListener(new GuideListener())
				.addPage(mStep1);

		HighlightOptions highlight = new HighlightOptions(false,
				ContextCompat.getColor(appContext, R.color.colorTransLucent),
				HighlightOptions.Shape.Rectangle);
		float cornerradius = Utils.dp2px(appContext, 30.0F);
		highlight.setRadius(cornerradius);
		highlight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGuideHelper(BusinessHomeFragment.this).dismiss();
			}
		});

		mGuideHelper.setHighlight(highlight);
		mGuideHelper.show(shopNameView);

		PreferenceHelper.putBoolean(InitApp.getInstance(), "KEY_SHOW_BUSINESS_GUIDE", false);
	}

	/**
	 * Triggered by long-pressing the employee name. Re-enables this guide and the create-order tip
	 * for the next successful load, and overwrites the employee ad record with a fixed string.
	 */
	private void resetGuideFlags() {
		PreferenceHelper.putString(activity, "KEY_EMPLOYEE_IS_SHOWAD", ":");
		PreferenceHelper.putBoolean(InitApp.getInstance(), "KEY_SHOW_BUSINESS_GUIDE", true);
		PreferenceHelper.putBoolean(InitApp.getInstance(), "KEY_SHOW_CREATE_ORDER_TIP", true);
	}

	/**
	 * These static helpers let the anonymous listeners reach instance members through the fragment
	 * passed in. Each one only forwards to a field or method.
	 */
	private static void showBusinessGuideDelayed(BusinessHomeFragment businessHomeFragment) {
		businessHomeFragment.showBusinessGuide();
	}

	private static void resetGuideFlagsFromLongClick(BusinessHomeFragment businessHomeFragment) {
		businessHomeFragment.resetGuideFlags();
	}

	/**
	 * Returns the activity cached in onAttach, not getActivity().
	 */
	private static Activity getHostActivity(BusinessHomeFragment businessHomeFragment) {
		return businessHomeFragment.activity;
	}

	private static Context getAppContext(BusinessHomeFragment businessHomeFragment) {
		return businessHomeFragment.appContext;
	}

	/**
	 * Returns null until showBusinessGuide has run. The highlight click that calls it only exists
	 * after that.
	 */
	private static GuideHelper getGuideHelper(BusinessHomeFragment businessHomeFragment) {
		return businessHomeFragment.mGuideHelper;
	}
}
