package app.ui;

import app.ad.AdInfoModel;
import app.ad.PermissionHelper;
import app.fragment.BaseFragment;
import app.reminder.BookTaskFragment;
import app.reminder.InviteFragment;
import app.reminder.MechanicReminderFragment;
import app.reminder.ReminderListFragment;
import app.reminder.ReminderListFragment2;
import app.reminder.TaskListFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.model.ActivityInfo;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.ViewStatusHelper;

/**
 * 活动卡片的 Fragment
 */

public class ActivityCardFragment extends BaseFragment implements View.OnClickListener {
	
	private Context appContext;
	private Activity hostActivity;

	private TextView tvTitle;
	private TextView tvSubtitle;
	private TextView tvCountOne, tvCountTwo, tvCountThree, tvCountFour, tvCountFive;
	private View entryView;
	private ActivityInfo.Activity_infoEntity activityInfo;
	private ViewStatusHelper statsHelper;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity.getApplicationContext();
		hostActivity = activity;
		statsHelper = new ViewStatusHelper(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_card, container, false);
		bindViews(rootView);
		mCreated = true;
		if (mShowing) {
			onShowPage();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mCreated = true;
		refreshActivityStats();
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
		if (mCreated) {
			refreshActivityStats();
			updateCardVisibility();
		}
	}
	
	private void updateCardVisibility() {
		// 获取活动信息
		if (activityInfo == null) {
			activityInfo = AdInfoModel.getInstance().getCachedActivity();
		}
		// 处理UI
		if (entryView == null) {
			return;
		}
		if (activityInfo != null && activityInfo.isValidActivity()) {
			entryView.setVisibility(View.VISIBLE);
		} else {
			entryView.setVisibility(View.GONE);
		}
	}

	private void bindViews(View rootView) {
		tvTitle = (TextView) rootView.findViewById(R.id.adv_title_tv);
		tvSubtitle = (TextView) rootView.findViewById(R.id.adv_subtitle_tv);
		tvCountOne = (TextView) rootView.findViewById(R.id.activity_count_place_order_tv);
		tvCountTwo = (TextView) rootView.findViewById(R.id.activity_count_book_tv);
		tvCountThree = (TextView) rootView.findViewById(R.id.activity_count_reminder_tv);
		tvCountFour = (TextView) rootView.findViewById(R.id.activity_count_reserve_tv);
		tvCountFive = (TextView) rootView.findViewById(R.id.activity_count_invite_tv);

		rootView.findViewById(R.id.activity_book_ll).setOnClickListener(this);
		rootView.findViewById(R.id.activity_invite_ll).setOnClickListener(this);
		rootView.findViewById(R.id.activity_pm_reminder_ll).setOnClickListener(this);
		rootView.findViewById(R.id.activity_reminder_ll).setOnClickListener(this);
		rootView.findViewById(R.id.activity_reserve_ll).setOnClickListener(this);
		rootView.findViewById(R.id.activity_reserve_4s_ll).setOnClickListener(this);
		rootView.findViewById(R.id.activity_task_ll).setOnClickListener(this);

		entryView = rootView.findViewById(R.id.activity_entry_rl);
		entryView.setOnClickListener(this);
	}

	private void refreshActivityStats() {
		try {
			MainActivity mainActivity = (MainActivity) getActivity();
			statsHelper.refreshStats(
					mainActivity.getAdView(),
					tvTitle,
					tvSubtitle,
					tvCountOne,
					tvCountTwo,
					tvCountThree,
					tvCountFour,
					tvCountFive
			);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		switch (v.getId()) {
			case R.id.activity_entry_rl: {
				AdInfoModel.getInstance().showAdDialog(hostActivity);
				break;
			}

			case R.id.activity_task_ll: {
				Intent reminderIntent = new Intent(getActivity(), SmartFragmentActivity.class);
				reminderIntent.putExtra("extra_fragment_class_name", TaskListFragment.class.getName());
				startActivityByAnim(reminderIntent);
				break;
			}

			case R.id.activity_book_ll: {
				Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
				intent.putExtra("extra_fragment_class_name", BookTaskFragment.class.getName());
				startActivityByAnim(intent);
				break;
			}
			case R.id.activity_invite_ll: {
				Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
				intent.putExtra("extra_fragment_class_name", InviteFragment.class.getName());
				startActivityByAnim(intent);
				break;
			}
			case R.id.activity_pm_reminder_ll: {
				Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
				intent.putExtra("extra_fragment_class_name", MechanicReminderFragment.class.getName());
				startActivityByAnim(intent);
				break;
			}
			case R.id.activity_reminder_ll: {
				PermissionHelper.requestNotificationPermission(new TaskListener() {
					@Override
					public void onProgress(Object progress) {
						Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
						intent.putExtra("extra_fragment_class_name", SysTipsFragment.class.getName());
						startActivityByAnim(intent);
					}

					@Override
					public void onResult(Object... result) {
						Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
						intent.putExtra("extra_fragment_class_name", SysTipsFragment.class.getName());
						startActivityByAnim(intent);
					}
				}, getActivity());
				break;
			}
			case R.id.activity_reserve_ll: {
				Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
				intent.putExtra("extra_fragment_class_name", ReminderListFragment.class.getName());
				startActivityByAnim(intent);
				break;
			}
			case R.id.activity_reserve_4s_ll: {
				Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
				intent.putExtra("extra_fragment_class_name", ReminderListFragment2.class.getName());
				startActivityByAnim(intent);
				break;
			}
			default:
				break;
		}
	}

}
