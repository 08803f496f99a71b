package app.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.dialog.TaskResultDialog;
import app.dialog.TextDialog;
import app.fragment.BaseFragment;
import app.task3.FinishInspectionTaskThread;
import app.task3.QueryBindWechatByPlateThread;
import app.task3.QueryInspectionTaskThread;
import app.ui.widget.LoadingDialog;

import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.CarInspectionTask;

/**
 * Annual-inspection reminders (/task/api/query_inspection_task/), soonest expiry first, with the
 * same search and reminded/not-reminded filter as the insurance list (ReminderListFragment2).
 * Each row's menu sends a reminder to the customer (WeChat binding checked first, then
 * ReminderEditFragment), edits the inspection date (PlateInspectionFragment) or closes the
 * reminder (/task/api/finish_inspection_task/).
 */
public class ReminderListFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final int REQUEST_EDIT_DATE = 201;

	private Activity activity;
	private Context context;

	private TextView emptyView;
	private ImageButton refreshButton;
	private EditText searchEdit;
	private CheckBox repliedCheck;
	private CheckBox unrepliedCheck;
	private InspectionAdapter adapter;
	private Runnable pendingFilter;

	private final ReminderFilter filter = new ReminderFilter();
	private final List dataList = new ArrayList();
	private String keyword;

	private QueryInspectionTaskThread loadTask;
	private QueryBindWechatByPlateThread checkTask;
	private FinishInspectionTaskThread closeTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reminder_list2, container, false);
		bindViews(view);
		mCreated = true;
		if (mShowing) {
			onShowPage();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		mCreated = false;
		super.onDestroyView();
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
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/** ReminderEditFragment posts what 10 after a reminder was sent. */
	@Subscribe(sticky = true)
	public void replySuccess(MsgEvent event) {
		if (event.getWhat() == 10) {
			loadData();
		}
	}

	private void bindViews(View v) {
		ActionBar actionBar = v.findViewById(R.id.action_bar);
		actionBar.titleView.setText("年检提醒");
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				activity.overridePendingTransition(R.anim.anim_fb_finish_enter, R.anim.anim_fb_finish_exit);
			}
		});
		refreshButton = actionBar.addImageButton(R.drawable.selector_filter, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});

		ListView listView = v.findViewById(android.R.id.list);
		emptyView = v.findViewById(R.id.empty);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		adapter = new InspectionAdapter(activity, dataList);
		listView.setAdapter(adapter);

		searchEdit = v.findViewById(R.id.search_edit);
		repliedCheck = v.findViewById(R.id.replied_cb);
		repliedCheck.setOnClickListener(this);
		unrepliedCheck = v.findViewById(R.id.unreplied_cb);
		unrepliedCheck.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				keyword = s.toString();
				if (pendingFilter == null) {
					pendingFilter = new Runnable() {
						@Override
						public void run() {
							showFiltered();
						}
					};
				}
				searchEdit.removeCallbacks(pendingFilter);
				searchEdit.postDelayed(pendingFilter, 500);
			}
		});
	}

	private void showFiltered() {
		if (adapter != null) {
			adapter.updateData(filter.filter(keyword));
		}
	}

	private void loadData() {
		if (loadTask != null) {
			return;
		}
		loadTask = new QueryInspectionTaskThread(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotation));
						emptyView.setText("正在加载中...");
					}
				});
			}

			@Override
			public void onResult(final TaskResult taskResult, final Object... values) {
				final List<CarInspectionTask> list = (List<CarInspectionTask>) values[0];
				loadTask = null;
				if (activity == null || activity.isFinishing()) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshButton.clearAnimation();
						emptyView.setText("无");
						if (taskResult.statusCode != 200) {
							taskResult.handleStatusCode(activity);
							return;
						}
						// Soonest expiry first; an unset date (0) sorts last.
						Collections.sort(list, new Comparator<CarInspectionTask>() {
							@Override
							public int compare(CarInspectionTask lhs, CarInspectionTask rhs) {
								long l = lhs.remindTime == 0 ? Long.MAX_VALUE : lhs.remindTime;
								long r = rhs.remindTime == 0 ? Long.MAX_VALUE : rhs.remindTime;
								return l == r ? 0 : (l > r ? 1 : -1);
							}
						});
						dataList.clear();
						dataList.addAll(list);
						filter.setItems(dataList);
						showFiltered();
					}
				});
			}
		});
		loadTask.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.replied_cb:
				if (repliedCheck.isChecked()) {
					filter.setRepliedOnly(true);
					unrepliedCheck.setChecked(false);
				} else {
					filter.setFilterEnabled(false);
				}
				showFiltered();
				break;
			case R.id.unreplied_cb:
				if (unrepliedCheck.isChecked()) {
					filter.setRepliedOnly(false);
					repliedCheck.setChecked(false);
				} else {
					filter.setFilterEnabled(false);
				}
				showFiltered();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List dataSet = adapter.getDataSet();
		if (position >= dataSet.size()) {
			return;
		}
		CarInspectionTask task = (CarInspectionTask) dataSet.get(position);
		Intent intent = new Intent(activity, CarInfoActivity.class);
		intent.putExtra("extra_plate_number", task.plateNum);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.anim_fb_start_enter, R.anim.anim_fb_start_exit);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT_DATE && resultCode == Activity.RESULT_OK) {
			loadData();
		}
	}

	private void showMenu(final CarInspectionTask task, View anchor) {
		PopupMenu menu = new PopupMenu(activity, anchor);
		menu.getMenu().add(0, 1, 0, "提醒客户");
		menu.getMenu().add(0, 2, 1, "修改年检日期");
		menu.getMenu().add(0, 3, 2, "忽略提醒");
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(android.view.MenuItem item) {
				switch (item.getItemId()) {
					case 1:
						checkAndRemind(task);
						break;
					case 2: {
						Intent intent = new Intent(activity, SmartFragmentActivity.class);
						intent.putExtra("extra_fragment_class_name", PlateInspectionFragment.class.getName());
						intent.putExtra("EXTRA_PLATE_NUM", task.plateNum);
						intent.putExtra("EXTRA_DT", task.remindTime);
						startActivityForResult(intent, REQUEST_EDIT_DATE);
						activity.overridePendingTransition(R.anim.anim_fb_start_enter, R.anim.anim_fb_start_exit);
						break;
					}
					case 3:
						confirmClose(task);
						break;
				}
				return true;
			}
		});
		menu.show();
	}

	/** The customer must be a member bound to WeChat (status 202 otherwise) before the edit screen opens. */
	private void checkAndRemind(final CarInspectionTask task) {
		if (TextUtils.isEmpty(task.plateNum)) {
			new TaskResultDialog(activity, "用户不是会员或没有绑定微信").show();
			return;
		}
		if (checkTask != null) {
			return;
		}
		final LoadingDialog loadingDialog = new LoadingDialog(activity);
		loadingDialog.show();
		checkTask = new QueryBindWechatByPlateThread(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult taskResult, Object... values) {
				checkTask = null;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.cancel();
						if (taskResult.statusCode == 200) {
							Parcel parcel = Parcel.obtain();
							task.writeToParcel(parcel);
							parcel.setDataPosition(0);
							Intent intent = new Intent(activity, SmartFragmentActivity.class);
							intent.putExtra("extra_fragment_class_name", ReminderEditFragment.class.getName());
							intent.putExtra("extra_data", parcel.marshall());
							parcel.recycle();
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.anim_fb_start_enter, R.anim.anim_fb_start_exit);
						} else if (taskResult.statusCode == 202) {
							if (!activity.isFinishing()) {
								new TaskResultDialog(activity, TextUtils.isEmpty(taskResult.desc)
										? "用户不是会员或没有绑定微信" : taskResult.desc).show();
							}
						} else {
							taskResult.handleStatusCode(activity);
						}
					}
				});
			}
		}, task.plateNum);
		checkTask.start();
	}

	private void confirmClose(final CarInspectionTask task) {
		final TextDialog dialog = new TextDialog(activity, task.plateNum);
		dialog.setMessage("确定忽略此提醒？");
		dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				closeReminder(task);
			}
		});
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	private void closeReminder(final CarInspectionTask task) {
		if (closeTask != null) {
			return;
		}
		final LoadingDialog loadingDialog = new LoadingDialog(activity);
		loadingDialog.show();
		closeTask = new FinishInspectionTaskThread(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult taskResult, Object... values) {
				closeTask = null;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						if (taskResult.statusCode == 200) {
							Utils.showToast(context, "已关闭该提醒！");
							loadData();
						} else {
							taskResult.handleStatusCode(activity);
						}
					}
				});
			}
		}, task.id);
		closeTask.start();
	}

	class InspectionAdapter extends MultiTypeAdapter {

		InspectionAdapter(Context context, List data) {
			super(context, data, R.layout.item_reminder);
		}

		@Override
		public void convert(ViewHolder holder, Object item1) {
			final CarInspectionTask item = (CarInspectionTask) item1;
			((TextView) holder.findViewById(R.id.plate_number_tv)).setText(
					item.plateNum.startsWith("t_") ? "临牌" : item.plateNum);
			((TextView) holder.findViewById(R.id.customer_tv)).setText(item.ownerName);
			((TextView) holder.findViewById(R.id.phone_tv)).setText(item.ownerPhone);
			((TextView) holder.findViewById(R.id.model_tv)).setText((item.brand.trim() + " " + item.model.trim()).trim());
			((TextView) holder.findViewById(R.id.expired_date_tv)).setText("年检到期: "
					+ (item.remindTime == 0 ? "" : DateUtils2.formatDate(item.remindTime * 1000)));
			// The insurance rows of the shared layout are not used here.
			holder.findViewById(R.id.expired_insurance_tv).setVisibility(View.GONE);
			holder.findViewById(R.id.compulsory_date_tv).setVisibility(View.GONE);
			TextView remarkText = (TextView) holder.findViewById(R.id.remark_edit);
			remarkText.setVisibility(TextUtils.isEmpty(item.remark) ? View.GONE : View.VISIBLE);
			remarkText.setText("备注: " + item.remark);

			TextView pushTimesText = (TextView) holder.findViewById(R.id.push_times_tv);
			if (item.remindCount == 0) {
				pushTimesText.setVisibility(View.GONE);
			} else {
				pushTimesText.setVisibility(View.VISIBLE);
				pushTimesText.setText("已提醒" + item.remindCount + "次");
			}
			final View remindButton = holder.findViewById(R.id.remind_btn);
			remindButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu(item, remindButton);
				}
			});
		}

		void updateData(List records) {
			if (records == null) {
				return;
			}
			setmDataSet(records);
			notifyDataSetChanged();
		}
	}
}
