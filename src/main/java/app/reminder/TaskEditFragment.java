/*
 * Edits one invitation task. The task's guid comes from a parcel in the host activity's
 * "extra_data" extra, and the full detail is fetched each time the page is shown and copied into
 * the form. The editable fields are the end date and time, the done flag, the name and the remark,
 * and all edits go into taskData. Confirm sends taskData on a background request and, on status
 * 200, finishes the activity with RESULT_OK. Each request runs one at a time: a field holding the
 * running request blocks a second start until its callback clears it.
 */
package app.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import model.ModifyRequest;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.fragment.BaseFragment;
import app.callback.ConfirmCallback;
import app.task3.InvitationDetailFetcher;
import app.task3.ModifyInvitationTaskThread;
import app.ui.widget.LoadingDialog;
import model.InvitationTaskDetail;

public class TaskEditFragment extends BaseFragment implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	private Activity activity;
	private ActionBar actionBar;
	private EditText nameEdit;
	private TextView ownerText;
	private TextView startDateText;
	private TextView startTimeText;
	private TextView endDateText;
	private TextView endTimeText;
	public EditText remarkEdit;
	private CheckBox doneCheck;
	private Button confirmButton;

	private View creatorRow;
	private View stateRow;
	private View doneRow;

	private TextView brandText;
	private TextView plateText;
	private TextView phoneText;
	private TextView modelText;

	/**
	 * Filled from the launching intent in onAttach; only its guid is used here, to request the
	 * detail.
	 */
	private ModifyRequest task = new ModifyRequest();
	/**
	 * The working copy shown in the form and sent on confirm; a successful load replaces it with
	 * the fetched detail.
	 */
	private InvitationTaskDetail taskData = new InvitationTaskDetail();
	/**
	 * Non-null while a load runs; loadDetail returns early until the callback sets it back to
	 * null.
	 */
	private InvitationDetailFetcher loadRequest;
	/**
	 * Non-null while a submit runs; submitUpdate returns early until the callback sets it back to
	 * null.
	 */
	private ModifyInvitationTaskThread updateRequest;
	private Context context;

	/**
	 * 提交修改
	 */
	private void submitUpdate() {
		if (updateRequest != null) {
			return;
		}
		updateRequest = new ModifyInvitationTaskThread(
				context,
				new ConfirmCallback() {
					@Override
					public void onTaskStarted() {

					}

					@Override
					public void onResult(final TaskResult taskResult,
										 Object... result) {
						// Cleared before switching threads, so a new submit is allowed as soon as
						// any result arrives, even a failed one.
						updateRequest = null;
						// The result touches views and finishes the activity, so it is handled on
						// the UI thread via runOnUiThread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (taskResult.statusCode == 200) {
									Utils.showToast(context, "任务修改成功！");
									Intent intent = new Intent();
									// RESULT_OK with an empty intent signals the change to whoever
									// started the activity for a result.
									activity.setResult(Activity.RESULT_OK, intent);
									activity.finish();
									activity.overridePendingTransition(R.anim.anim_fb_start_enter, R.anim.anim_fb_start_exit);
								} else {
									taskResult.handleStatusCode(activity);
								}
							}
						});
					}
				}, taskData);
		updateRequest.start();
	}

	private void loadDetail() {
		if (loadRequest != null) {
			return;
		}
		// The loading dialog stays up until the result is handled on the UI thread.
		final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();

		loadRequest = new InvitationDetailFetcher(
				context,
				new ConfirmCallback() {
					@Override
					public void onTaskStarted() {

					}

					@Override
					public void onResult(final TaskResult taskResult,
										 Object... result) {
						final InvitationTaskDetail detail = (InvitationTaskDetail) result[0];
						loadRequest = null;
						// The activity is fetched again so that no UI work runs once the fragment
						// has no activity or its activity is finishing.
						final Activity activity = getActivity();
						if (activity != null && !activity.isFinishing()) activity
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
										if (taskResult.statusCode == 200) {
											// On success the fetched detail replaces taskData and
											// is copied into the form.
											taskData = detail;
											fillViews();
										} else {
											taskResult.handleStatusCode(TaskEditFragment.this.activity);
										}
									}
								});
					}
				}, String.valueOf(task.guid));
		loadRequest.start();
	}

	/**
	 * Clicks are taken only by the end date and end time texts, the done row, the car row and the
	 * confirm button; the start date and time are display-only.
	 */
	private void bindViews(View v) {
		actionBar = v.findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				activity.overridePendingTransition(R.anim.anim_fb_finish_enter, R.anim.anim_fb_finish_exit);
			}
		});

		nameEdit = v.findViewById(R.id.customer_tv);
		ownerText = v.findViewById(R.id.creator_tv);
		startDateText = v.findViewById(R.id.start_date_tv);
		startTimeText = v.findViewById(R.id.start_time_tv);
		endDateText = v.findViewById(R.id.end_date_tv);
		endTimeText = v.findViewById(R.id.end_time_tv);
		remarkEdit = v.findViewById(R.id.remark_edit);
		doneCheck = v.findViewById(R.id.done_cb);
		confirmButton = v.findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(this);

		creatorRow = v.findViewById(R.id.creator_container);
		stateRow = v.findViewById(R.id.start_date_container);
		doneRow = v.findViewById(R.id.done_row);
		doneRow.setOnClickListener(this);

		endDateText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);

		brandText = v.findViewById(R.id.model_name_tv);
		plateText = v.findViewById(R.id.plate_number_tv);
		phoneText = v.findViewById(R.id.phone_number_tv);
		modelText = v.findViewById(R.id.car_model_tv);
		LinearLayout carLayout = v.findViewById(R.id.car_info_row);
		carLayout.setOnClickListener(this);
	}

	private void fillViews() {
		nameEdit.setText(taskData.name);
		remarkEdit.setText(taskData.remark);
		// A doneFlag of 1 checks the box; any other value leaves it unchecked.
		doneCheck.setChecked(taskData.doneFlag == 1);

		ownerText.setText(taskData.launchEmployee);
		SimpleDateFormat sdfDate;
		SimpleDateFormat sdfTime;
		sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		sdfTime = new SimpleDateFormat("HH:mm", Locale.CHINA);

		// Timestamps are in seconds; the L suffix makes the product by 1000 a long before
		// formatting, so 90 becomes 90000 ms.
		startDateText.setText(sdfDate.format(taskData.createTimestamp * 1000L));
		startTimeText.setText(sdfTime.format(taskData.createTimestamp * 1000L));
		endDateText.setText(sdfDate.format(taskData.tipsTimestamp * 1000L));
		endTimeText.setText(sdfTime.format(taskData.tipsTimestamp * 1000L));

		brandText.setText(taskData.brand);
		phoneText.setText(taskData.ownerPhone);
		plateText.setText(formatPlateNumber(taskData.plateNum));
		modelText.setText(taskData.model);
	}

	/**
	 * Sets the screen up as a detail editor and starts the load; it runs each time the page is
	 * shown while the view exists.
	 */
	private void showEditMode() {
		actionBar.titleView.setText("任务详情");
		creatorRow.setVisibility(View.VISIBLE);
		stateRow.setVisibility(View.VISIBLE);
		doneRow.setVisibility(View.VISIBLE);
		confirmButton.setText("确认修改");
		loadDetail();
	}

	@Override
	public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
		// Keeps the date and the seconds of the current reminder time and replaces the hour and
		// minute; the second argument is not used. For example, 09:15:30 with 14:05 picked gives
		// 14:05:30, stored back in seconds.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(taskData.tipsTimestamp * 1000L);
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		taskData.tipsTimestamp = c.getTimeInMillis() / 1000;

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
		endTimeText.setText(sdf.format(taskData.tipsTimestamp * 1000L));
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		// Keeps the time of day and replaces year, month and day; monthOfYear is zero-based, as
		// Calendar expects, so 0 is January.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(taskData.tipsTimestamp * 1000L);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		taskData.tipsTimestamp = c.getTimeInMillis() / 1000;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		endDateText.setText(sdf.format(taskData.tipsTimestamp * 1000L));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		context = activity.getApplicationContext();

		// The task arrives as raw parcel bytes under "extra_data"; without an intent, task keeps
		// its default values.
		Intent intent = activity.getIntent();
		if (intent == null) {
			return;
		}
		byte[] data = intent.getByteArrayExtra("extra_data");
		Parcel parcel = Parcel.obtain();
		// unmarshall leaves the read position at the end, so it is reset to 0 before
		// readFromParcel, and the parcel is recycled once it has been read.
		parcel.unmarshall(data, 0, data.length);
		parcel.setDataPosition(0);

		task.readFromParcel(parcel);
		parcel.recycle();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.end_time_tv:
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(taskData.tipsTimestamp * 1000L);
			// Both pickers open at the current reminder time and report back through onTimeSet or
			// onDateSet; true selects 24-hour mode.
			TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timePickerDialog.setAccentColor(getActivity().getResources().getColor(R.color.primary));
			timePickerDialog.show(getParentFragmentManager(), "TimePicker");
			break;

		case R.id.end_date_tv:
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTimeInMillis(taskData.tipsTimestamp * 1000L);
			DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
					calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.setAccentColor(getActivity().getResources().getColor(R.color.primary));
			datePickerDialog.show(getParentFragmentManager(),
					"DatePicker");
			break;

		// The whole row toggles the box and keeps taskData.doneFlag in step, 1 for done and 0
		// otherwise.
		case R.id.done_row:
			if (doneCheck.isChecked()) {
				doneCheck.setChecked(false);
				taskData.doneFlag = 0;
			} else {
				doneCheck.setChecked(true);
				taskData.doneFlag = 1;
			}
			break;

		case R.id.confirm_btn:
			// The name is trimmed and must not be empty; the remark is taken as typed, and an
			// empty remark is allowed.
			String name = nameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Utils.showToast(context,"名称不能为空");
				return;
			}
			taskData.name = name;
			taskData.remark = remarkEdit.getText().toString();
			submitUpdate();
			break;

		case R.id.car_info_row:
			// A record without a plate opens nothing.
			final String plateNumber = taskData.plateNum;
			if (TextUtils.isEmpty(plateNumber)) {
				return;
			}
			Intent intent = new Intent(getActivity(), CarInfoActivity.class);
			intent.putExtra("extra_plate_number", plateNumber);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.anim_fb_start_enter, R.anim.anim_fb_start_exit);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_task_edit, container,
				false);
		bindViews(view);

		// mCreated is set after bindViews so that showEditMode runs only once the views exist.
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
	public void onShowPage() {
		super.onShowPage();
		if (mCreated) {
			showEditMode();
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

	/**
	 * Null or empty input gives an empty string, and a "t_" prefix gives the fixed label, matching
	 * the reminder list rows.
	 */
	public String formatPlateNumber(String plateNumber) {
		if (TextUtils.isEmpty(plateNumber)) {
			return "";
		}
		return plateNumber.startsWith("t_") ? "临牌" : plateNumber;
	}
}
