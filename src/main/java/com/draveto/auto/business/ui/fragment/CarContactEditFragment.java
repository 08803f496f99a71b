/*
 * Adds, edits or deletes a vehicle contact, with the mode read from the host intent. Mode 1 starts
 * from an empty CarContact and a plate number, and mode 2 unpacks an existing contact from parcel
 * bytes. initViews wires the form; in mode 2 it also prefills the fields and adds a delete button
 * behind a confirm dialog. Submitting validates both fields, copies them into the shared contact
 * and starts the add or modify thread. Each result finishes the activity on status 200 and
 * otherwise reports the error. Each request type has its own task field, so a repeat tap while
 * that request is running does nothing.
 */
package com.draveto.auto.business.ui.fragment;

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
import android.widget.EditText;

import app.fragment.BaseFragment;
import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarContact;
import com.draveto.auto.business.data.thread.AddCarContactThread;
import com.draveto.auto.business.data.thread.CarContactDeleteThread;
import com.draveto.auto.business.data.thread.CarContactModifyThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

public class CarContactEditFragment extends BaseFragment implements View.OnClickListener {

	private Context context;
	private Activity activity;
	/**
	 * 1 means add and 2 means edit, as read in onAttach. With any other value the form is built,
	 * but submit starts no request.
	 */
	private int mode;
	private ActionBar actionBar;
	private String plateNum;
	private EditText nameEdit;
	private EditText phoneEdit;
	/**
	 * The single contact instance that the form writes into and that every request thread
	 * receives.
	 */
	private CarContact contact = new CarContact();
	private Button submitButton;
	private AddCarContactThread addTask;
	private CarContactModifyThread modifyTask;
	private CarContactDeleteThread deleteTask;

	public CarContactEditFragment() {
	}

	private void requestDelete() {
		// A non-null task means a delete is still running. The field is reset when its result
		// comes back.
		if (deleteTask != null) {
			return;
		}

		deleteTask = new CarContactDeleteThread(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult taskResult, Object... outValues) {
				deleteTask = null;

				// The result is applied on the UI thread, because it shows a toast and finishes
				// the activity.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (taskResult.statusCode == 200) {
							Utils.showToast(context, "删除成功！");
							activity.finish();
							activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
						} else {
							taskResult.handleStatusCode(activity);
						}
					}
				});
			}
		}, contact);
		deleteTask.start();
	}

	private void requestAdd() {
		if (addTask != null) {
			return;
		}

		addTask = new AddCarContactThread(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult taskResult, Object... outValues) {
				addTask = null;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (taskResult.statusCode == 200) {
							Utils.showToast(context, "添加成功！");
							activity.finish();
							activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
						} else {
							// Status 203 gets its own toast, which prefers the desc text from the
							// result over the built-in message. Every other failure goes to
							// handleStatusCode.
							if (taskResult.statusCode == 203) {
								Utils.showToast(context, !TextUtils.isEmpty(taskResult.desc) ? taskResult.desc : "最多只能添加两位联系人");
							} else {
								taskResult.handleStatusCode(activity);
							}
						}
					}
				});
			}
		}, contact, plateNum);

		addTask.start();
	}

	private void requestModify() {
		if (modifyTask != null) {
			return;
		}

		modifyTask = new CarContactModifyThread(context, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult taskResult, Object... outValues) {
				modifyTask = null;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (taskResult.statusCode == 200) {
							Utils.showToast(context, "修改成功！");
							activity.finish();
							activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
						} else {
							taskResult.handleStatusCode(activity);
						}
					}
				});
			}
		}, contact);
		modifyTask.start();
	}

	private void initViews(View root) {
		actionBar = (ActionBar) root.findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
			}
		});

		nameEdit = (EditText) root.findViewById(R.id.name);
		phoneEdit = (EditText) root.findViewById(R.id.phone_edit);
		submitButton = (Button) root.findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		// Only edit mode prefills the fields from the unpacked contact and offers deletion.
		if (mode == 2) {
			nameEdit.setText(contact.contact_name);
			phoneEdit.setText(contact.contact_phone);

			actionBar.addTextButton("删除", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final BaseDialog dialog = new BaseDialog(activity);
					dialog.setMessage("确认删除？");
					dialog.getPositiveButton().setText("取消");
					// The positive button carries the cancel label and only dismisses. The
					// negative button carries the confirm label and starts the delete.
					dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.getNegativeButton().setText("确定");
					dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestDelete();
							dialog.dismiss();
						}
					});
					// Skipped while the activity is finishing, so no dialog is attached to a
					// closing window.
					if (!activity.isFinishing()) {
						dialog.show();
					}
				}
			});
		}
	}

	private void updateTitles() {
		// Any mode other than 1 or 2 leaves the titles defined in the layout.
		switch (mode) {
		case 1: {
			actionBar.titleView.setText("添加车辆联系人");
			submitButton.setText("确认添加");
		}
		break;
		case 2: {
			actionBar.titleView.setText("修改车辆联系人");
			submitButton.setText("确认修改");
		}
		break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.context = activity.getApplicationContext();
		Intent intent = activity.getIntent();
		if (intent == null) {
			return;
		}
		// Defaults to add mode when the extra is missing.
		mode = intent.getIntExtra("extra_mode", 1);

		switch (mode) {
		case 1: {
			plateNum = intent.getStringExtra("extra_plate_num");
		}
		break;
		case 2: {
			// The extra holds marshalled Parcel bytes. unmarshall leaves the read position at the
			// end, so it must be reset to 0 before readFromParcel. recycle then returns the Parcel
			// to the pool.
			byte[] bytes = intent.getByteArrayExtra("extra_data");
			Parcel in = Parcel.obtain();
			in.unmarshall(bytes, 0, bytes.length);
			in.setDataPosition(0);
			contact.readFromParcel(in);
			in.recycle();
		}
		break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.submit: {
			// Both fields are trimmed, so whitespace-only input counts as empty. The name is
			// stored before the phone is checked, so a failed phone check still leaves the new
			// name in contact.
			String name = nameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Utils.showToast(context, "联系人名称不能为空");
				return;
			}
			contact.contact_name = name;
			String phone = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Utils.showToast(context, "联系人电话不能为空");
				return;
			}
			contact.contact_phone = phone;

			// The mode picks the request. Both requests receive the same contact object, which
			// already holds the edited fields.
			switch (mode) {
			case 1: {
				requestAdd();
			}
			break;
			case 2: {
				requestModify();
			}
			break;
			default:
				break;
			}
		}
		break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_car_contact_edit, container, false);
		initViews(root);
		// If the page was shown before the view existed, the titles are applied now that actionBar
		// and submitButton are built.
		mCreated = true;
		if (mShowing) {
			onShowPage();
		}
		return root;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Cleared before the view is torn down, so a later onShowPage does not touch the released
		// action bar and button.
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
		// updateTitles needs actionBar and submitButton, which exist only after initViews.
		if (mCreated) {
			updateTitles();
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
