/*
 * Shows mechanic maintenance reminders fetched in the background, lets the user narrow them by
 * keyword and by two reply-state checkboxes, and offers a popup menu on each row. requestTasks
 * runs a MechanicTaskListFetcher, sorts the returned tasks by next_ts, refills the shared tasks
 * list, hands it to the ReminderFilter and pushes the filtered or full list into ReminderAdapter
 * on the UI thread. Keyword edits and checkbox clicks filter that same list again, and keyword
 * edits wait 500 ms first. The row menu's ReminderMenuListener acts on the tapped task: it can
 * ignore the reminder, check a WeChat binding before opening a detail page, or open a mechanic
 * info screen whose OK result reloads the list. The fields loadTask, ignoreTask and plateCheckTask
 * are set while their worker runs and cleared in its callback, and each starter returns early
 * while its field is set, so only one job of each kind runs at a time.
 */
package app.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;
import app.dialog.TextDialog;
import app.fragment.BaseFragment;
import app.task3.FinishMechanicTaskThread;
import app.task3.MechanicTaskListFetcher;
import app.task3.QueryBindWechatByPlateThread;
import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.business.ui.activity.MechanicInfoActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MechanicTask;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.DateTimeUtils;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MechanicReminderFragment extends BaseFragment
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Application context taken in onAttach, passed to the worker threads and used for toasts,
	 * animations and dp conversion.
	 */
	private Context context;
	/**
	 * Host activity set in onAttach, used to post results to the UI thread, start screens and show
	 * dialogs; it is package-private because PlateCheckCallback and PlateCheckResultRunnable reach
	 * it.
	 */
	Activity activity;

	private ListView listView;
	private TextView emptyView;
	private ReminderAdapter adapter;
	/**
	 * Master list of loaded tasks; each successful load clears and refills it in place rather than
	 * assigning a new list to the field.
	 */
	private List tasks = new ArrayList();
	/**
	 * Non-null while a fetch is running, which makes requestTasks return without starting another.
	 */
	private MechanicTaskListFetcher loadTask;

	private ImageButton refreshButton;
	private PopupWindow menuPopup;
	private int popupX;
	private int popupY;

	/**
	 * onActivityResult reloads only for this code with RESULT_OK, and it is the code used to
	 * launch MechanicInfoActivity.
	 */
	private int requestCode = 200;
	private ReminderMenuListener menuClickListener;

	private EditText searchInput;
	private CheckBox unreplyFilter;
	private CheckBox repliedFilter;
	/**
	 * Stays null until the first edit; isFilterActive treats null and empty alike as no keyword.
	 */
	private String keyword;
	/**
	 * Created once and reused so removeCallbacks can find and cancel the pending run.
	 */
	private Runnable searchRunnable;
	private ReminderFilter taskFilter;

	private LoadingDialog loadingDialog;
	private FinishMechanicTaskThread ignoreTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.context = activity.getApplicationContext();
		// The filter exists before onCreateView, so the listeners wired in initViews can always
		// use it.
		taskFilter = new ReminderFilter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mechanic_reminder, container, false);
		initViews(rootView);

		// onShowPage may have run before the view existed and skipped loading because mCreated was
		// false, so a page already showing is loaded here.
		mCreated = true;
		if (mShowing) {
			onShowPage();
		}
		return rootView;
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
		if (mCreated) {
			requestTasks();
		}
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	private void initViews(View rootView) {
		ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the whole host activity, not only this fragment.
				activity.finish();
				activity.overridePendingTransition(R.anim.fragment_close_enter, R.anim.fragment_close_exit);
			}
		});

		refreshButton = actionBar.addImageButton(R.drawable.icon_refresh, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestTasks();
			}
		});

		listView = (ListView) rootView.findViewById(android.R.id.list);
		emptyView = (TextView) rootView.findViewById(R.id.empty_text);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);

		// The adapter starts on the tasks field itself, so the first load fills the rows it
		// already shows.
		adapter = new ReminderAdapter(getActivity(), tasks, R.layout.item_mechanic_reminder);
		listView.setAdapter(adapter);

		searchInput = (EditText) rootView.findViewById(R.id.tv_keyword_input);
		unreplyFilter = (CheckBox) rootView.findViewById(R.id.cb_unreplied);
		unreplyFilter.setOnClickListener(this);
		repliedFilter = (CheckBox) rootView.findViewById(R.id.cb_replied);
		repliedFilter.setOnClickListener(this);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any open row menu is closed before the list is filtered again.
				dismissMenu();
				keyword = s.toString();
				scheduleRefresh();
			}
		});
	}

	/**
	 * Decides after a reload whether the adapter gets the filter's output or the full list.
	 */
	private boolean isFilterActive() {
		return !TextUtils.isEmpty(keyword) ||
				unreplyFilter.isChecked() ||
				repliedFilter.isChecked();
	}

	/**
	 * Debounces filtering: each edit cancels the pending run and posts it again 500 ms later, so
	 * typing three letters quickly filters once, 500 ms after the last letter. The post goes
	 * through the input view's queue, so the run happens on the UI thread and reads keyword as it
	 * is at that moment.
	 */
	private void scheduleRefresh() {
		if (searchRunnable == null) {
			searchRunnable = new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						adapter.setData(taskFilter.filter(keyword));
					}
				}
			};
		}
		searchInput.removeCallbacks(searchRunnable);
		searchInput.postDelayed(searchRunnable, 500);
	}

	private void requestTasks() {
		if (loadTask != null) {
			return;
		}

		loadTask = new MechanicTaskListFetcher(context, new ConfirmCallback() {
			@Override
			public void handleResult(TaskResult taskResult, Object... datum) {
				final List tasks = (List) datum[0];
				// Cleared on the worker thread before the UI post, so a new request may start
				// before this result is shown.
				loadTask = null;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshButton.clearAnimation();
						// Set on success and on failure, so the empty view never stays on the
						// loading text after a reply.
						emptyView.setText("无");
						if (taskResult.statusCode == 200) {
							// Ascending by next_ts, so the earliest reminder comes first: values
							// 300, 100 and 200 end up as 100, 200, 300.
							Collections.sort(tasks, new Comparator() {
								@Override
								public int compare(Object lhs, Object rhs) {
									return compareTasks((MechanicTask) lhs, (MechanicTask) rhs);
								}
							});
							MechanicReminderFragment.this.tasks.clear();
							MechanicReminderFragment.this.tasks.addAll(tasks);
							if (taskFilter != null) {
								taskFilter.setItems(MechanicReminderFragment.this.tasks);
							}
							// Filters the fresh list again so a reload keeps the user's current
							// keyword and checkbox choice.
							if (isFilterActive()) {
								adapter.setData(taskFilter.filter(keyword));
							} else {
								adapter.setData(MechanicReminderFragment.this.tasks);
							}
						} else {
							// On a failed load the list keeps its previous rows and the status
							// handling is left to TaskResult.
							taskResult.handleStatusCode(activity);
						}
					}
				});
			}

			@Override
			public void onTaskStarted() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_refresh));
						emptyView.setText("正在加载中...");
					}
				});
			}

			// Compares with > and == instead of subtracting, so large next_ts values cannot
			// overflow the result; it returns only -1, 0 or 1.
			public int compareTasks(MechanicTask task1, MechanicTask task2) {
				if (task1.next_ts == task2.next_ts) {
					return 0;
				}
				return task1.next_ts > task2.next_ts ? 1 : -1;
			}
		});
		loadTask.start();
	}

	/**
	 * Writes the task into a Parcel and sends its raw bytes as an extra, together with the class
	 * name of the fragment SmartFragmentActivity should host.
	 */
	void openTaskDetail(MechanicTask task) {
		Parcel data = Parcel.obtain();
		task.writeToParcel(data);
		data.setDataPosition(0);

		Intent intent = new Intent(activity, SmartFragmentActivity.class);
		intent.putExtra("extra_fragment_class_name", MechanicReminderFragment2.class.getName());
		intent.putExtra("extra_data", data.marshall());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.fragment_open_enter, R.anim.fragment_open_exit);
	}

	/**
	 * The popup is built on the first call and reused; its listener gets the new task on every
	 * call, so the menu always acts on the row last tapped.
	 */
	public void showMenu(final MechanicTask task, View anchor) {
		if (menuPopup == null) {
			View content = LayoutInflater.from(activity).inflate(R.layout.layout_pop_reminder_menu, null, false);
			menuClickListener = new ReminderMenuListener();
			content.findViewById(R.id.view_order_plate_num).setOnClickListener(menuClickListener);
			content.findViewById(R.id.send_order_plate_num).setOnClickListener(menuClickListener);
			content.findViewById(R.id.live_btn).setOnClickListener(menuClickListener);
			menuPopup = new PopupWindow(content,
					WindowManager.LayoutParams.WRAP_CONTENT, Utils.dp2px(context, 35),
					true);
			// A background drawable is set so that outside-touch dismissal works with the
			// focusable popup.
			menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			menuPopup.setFocusable(true);
			menuPopup.setTouchable(true);
			menuPopup.setOutsideTouchable(true);
		}

		menuClickListener.setTask(task);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		popupY = location[1];
		// The popup's top lines up with the anchor's top and its left edge sits 266 dp to the
		// left: on a 3x screen, an anchor at x = 1000 px gives 1000 - 798 = 202 px.
		popupX = location[0] - Utils.dp2px(context, 266);

		menuPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
	}

	/**
	 * Reads the adapter's current data set, which may be the filtered list, so the position
	 * matches the row shown; a task whose collect_order_guid is zero or less only shows a toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List dataSet = adapter.getDataSet();
		MechanicTask task = null;
		if (dataSet.size() > position) {
			task = (MechanicTask) dataSet.get(position);
		}
		if (task != null) {
			if (task.collect_order_guid <= 0) {
				Utils.showToast("该条保养记录无关联订单");
			} else {
				Intent intent = new Intent(getActivity(), CollectOrderDetailsActivity.class);
				intent.putExtra("extra_order_guid", task.collect_order_guid);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.fragment_open_enter, R.anim.fragment_open_exit);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered between onStart and onStop, so sticky events posted while stopped reach
		// replySuccess at the next registration.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MechanicReminderFragment.this.requestCode && resultCode == Activity.RESULT_OK) {
			requestTasks();
		}
	}

	/**
	 * Makes the two checkboxes exclusive: checking one sets the filter's replied mode, filters,
	 * and unchecks the other, while unchecking one goes to refreshFilteredList. setChecked does
	 * not fire the click listener, so unchecking the other box does not start a second filter
	 * pass.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cb_unreplied:
				if (unreplyFilter.isChecked()) {
					taskFilter.setRepliedOnly(false);
					if (adapter != null) {
						adapter.setData(taskFilter.filter(keyword));
					}
					repliedFilter.setChecked(false);
				} else {
					refreshFilteredList();
				}
				break;
			case R.id.cb_replied:
				if (repliedFilter.isChecked()) {
					taskFilter.setRepliedOnly(true);
					if (adapter != null) {
						adapter.setData(taskFilter.filter(keyword));
					}
					unreplyFilter.setChecked(false);
				} else {
					refreshFilteredList();
				}
				break;
		}
	}

	/**
	 * Binds MechanicTask rows; convert delegates each row to bindItem.
	 */
	class ReminderAdapter extends MultiTypeAdapter {

		public ReminderAdapter(Context context, List datumSet, int layoutId) {
			super(context, datumSet, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, Object datum) {
			bindItem(holder, (MechanicTask) datum);
		}

		/**
		 * A null list is ignored and the previous rows stay.
		 */
		public void setData(List data) {
			if (data == null) {
				return;
			}
			setmDataSet(data);
			adapter.notifyDataSetChanged();
		}

		public void bindItem(ViewHolder holder, final MechanicTask task) {
			final TextView plateNumTV = (TextView) holder.findViewById(R.id.tv_plate_num);
			TextView ownerNameTV = (TextView) holder.findViewById(R.id.tv_owner_name);
			TextView ownerPhoneTV = (TextView) holder.findViewById(R.id.tv_owner_phone);
			TextView carModelTV = (TextView) holder.findViewById(R.id.tv_car_model);
			TextView reminderDateTV = (TextView) holder.findViewById(R.id.tv_reminder_date);
			TextView remarkTV = (TextView) holder.findViewById(R.id.tv_remark);
			TextView replyTV = (TextView) holder.findViewById(R.id.tv_reply);

			// Plates starting with "t_" show a fixed label instead of the raw number.
			String plateNumDesc = task.plate_num.startsWith("t_") ? "临牌" : task.plate_num;
			plateNumTV.setText(plateNumDesc);
			ownerNameTV.setText(task.owner_name);
			ownerPhoneTV.setText(task.owner_phone);
			// The outer trim drops the joining space when one part is empty: brand "Audi" and a
			// blank model give "Audi".
			String carModel = task.brand.trim() + " " + task.model.trim();
			carModelTV.setText(carModel.trim());
			// next_ts is in seconds and the long multiply turns it into milliseconds without int
			// overflow: 1,000 becomes 1,000,000.
			reminderDateTV.setText(DateTimeUtils.formatDate(task.next_ts * 1000L));
			remarkTV.setText(task.remark);
			String replyHint;
			// Visibility is set in both branches because rows are recycled and may carry a count
			// from an earlier task.
			if (task.reply_count == 0) {
				replyTV.setVisibility(View.GONE);
			} else {
				replyTV.setVisibility(View.VISIBLE);
				replyHint = "已提醒" + task.reply_count + "次";
				replyTV.setText(replyHint);
			}

			final ImageView moreButton = (ImageView) holder.findViewById(R.id.iv_more);
			// Bound again on every bind so a recycled row's button opens the menu for its current
			// task.
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu(task, moreButton);
				}
			});
		}
	}

	/**
	 * One instance serves all three popup buttons; showMenu sets the task it acts on.
	 */
	class ReminderMenuListener implements View.OnClickListener {
		private MechanicTask task;

		public void setTask(MechanicTask task) {
			this.task = task;
		}

		@Override
		public void onClick(View v) {
			if (task == null) {
				Utils.showToast("数据为空");
				Logger.error("task is null");
				return;
			}
			switch (v.getId()) {
				// Shows a confirmation titled with the plate number, and its negative button sends
				// the ignore request for the task's guid.
				case R.id.view_order_plate_num: {
					if (TextUtils.isEmpty(task.plate_num)) {
						Utils.showToast("车牌号不可为空");
						return;
					}
					dismissMenu();
					final TextDialog dialog = new TextDialog(activity, String.format("%s", task.plate_num));
					dialog.setMessage("确定忽略此提醒？");
					dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendIgnore(task.guid);
							dialog.dismiss();
						}
					});

					if (!activity.isFinishing()) {
						dialog.show();
					}
					break;
				}
				// An empty plate shows a result dialog instead of the check; otherwise
				// checkPlateNum runs the binding query.
				case R.id.send_order_plate_num:
					if (TextUtils.isEmpty(task.plate_num)) {
						BaseDialog dialog = new TaskResultDialog(activity, "用户不是会员或没有绑定微信");
						if (!activity.isFinishing()) {
							dialog.show();
						}
						return;
					}
					dismissMenu();
					checkPlateNum(task);
					break;
				// The screen is opened for a result with this fragment's request code, so an OK
				// result reloads the list.
				case R.id.live_btn: {
					if (task == null || TextUtils.isEmpty(task.plate_num)) {
						Utils.showToast(context, "车牌号不可为空");
						return;
					}
					dismissMenu();
					Intent intent = new Intent(activity, MechanicInfoActivity.class);
					intent.putExtra("extra_plate_num", task.plate_num);
					intent.putExtra("extra_mechanic_type", 1);
					startActivityForResult(intent, requestCode);
					activity.overridePendingTransition(R.anim.fragment_open_enter, R.anim.fragment_open_exit);
				}
				break;
			}
		}
	}

	/**
	 * While a check is running a second tap does nothing; the loading dialog shown here is passed
	 * to the callback and cancelled in PlateCheckResultRunnable.
	 */
	private void checkPlateNum(MechanicTask task) {
		if (plateCheckTask != null) {
			return;
		}

		LoadingDialog dialog = new LoadingDialog(activity);
		dialog.show();

		plateCheckTask = new QueryBindWechatByPlateThread(context, new PlateCheckCallback(this, dialog, task), task.plate_num);
		plateCheckTask.start();
	}

	/**
	 * Non-null while a binding check is running; PlateCheckCallback clears it from the worker
	 * thread.
	 */
	QueryBindWechatByPlateThread plateCheckTask;

	/**
	 * A second ignore is refused while one is in flight; a 200 result shows a toast and reloads
	 * the list.
	 */
	private void sendIgnore(long guid) {
		if (ignoreTask != null) {
			return;
		}
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();

		ignoreTask = new FinishMechanicTaskThread(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {

			}

			@Override
			public void handleResult(TaskResult taskResult, Object... datum) {
				// Cleared on the worker thread before the UI work, like loadTask in requestTasks.
				ignoreTask = null;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						if (taskResult.statusCode == 200) {
							Utils.showToast(context, "已关闭该提醒！");
							requestTasks();
						} else {
							taskResult.handleStatusCode(activity);
						}
					}
				});
			}
		}, guid);
		ignoreTask.start();
	}

	/**
	 * Only events whose getWhat() is 10 reload; other codes are ignored.
	 */
	@Subscribe(sticky = true)
	public void replySuccess(MsgEvent event) {
		if (event.getWhat() == 10) {
			requestTasks();
		}
	}

	/**
	 * Turns the filter's flag off, then shows the filter's output for the current keyword.
	 */
	private void refreshFilteredList() {
		taskFilter.setFilterEnabled(false);
		if (adapter != null) {
			adapter.setData(taskFilter.filter(keyword));
		}
	}

	/**
	 * Does nothing when the popup was never built or is already hidden.
	 */
	private void dismissMenu() {
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
	}

	/**
	 * Handles the result of the WeChat-binding check for one plate. It clears the fragment's in-flight
	 * marker on the worker thread, then posts the UI handling to the activity. (The file
	 * PlateCheckCallback.2.java held this class under the same name as InviteFragment's callback.)
	 */
	static class PlateCheckCallback extends ConfirmCallback {
		/**
		 * The fragment reaches the in-flight field and activity, the dialog is closed on every
		 * result, and the task is opened on success.
		 */
		final MechanicReminderFragment fragment;
		final LoadingDialog dialog;
		final MechanicTask task;

		PlateCheckCallback(MechanicReminderFragment fragment, LoadingDialog dialog, MechanicTask task) {
			this.fragment = fragment;
			this.dialog = dialog;
			this.task = task;
		}

		@Override
		public void handleResult(TaskResult taskResult, Object... datum) {
			this.fragment.plateCheckTask = null;
			this.fragment.activity.runOnUiThread(new PlateCheckResultRunnable(this, taskResult));
		}

		@Override
		public void onTaskStarted() {
		}
	}

	/**
	 * Runs on the UI thread. It closes the loading dialog first, so the dialog goes away on every
	 * outcome, then branches on the status code. (From PlateCheckResultRunnable.2.java.)
	 */
	static class PlateCheckResultRunnable implements Runnable {
		final PlateCheckCallback callback;
		final TaskResult taskResult;

		PlateCheckResultRunnable(PlateCheckCallback callback, TaskResult taskResult) {
			this.callback = callback;
			this.taskResult = taskResult;
		}

		@Override
		public void run() {
			this.callback.dialog.cancel();
			if (this.taskResult.statusCode == 200) {
				this.callback.fragment.openTaskDetail(this.callback.task);
			} else if (this.taskResult.statusCode == 202) {
				BaseDialog dialog = new TaskResultDialog(this.callback.fragment.activity,
						TextUtils.isEmpty(this.taskResult.desc) ? "用户不是会员或没有绑定微信" : this.taskResult.desc);
				if (!this.callback.fragment.activity.isFinishing()) {
					dialog.show();
				}
			} else {
				// Any other status goes to TaskResult's common handling.
				this.taskResult.handleStatusCode(this.callback.fragment.activity);
			}
		}
	}
}
