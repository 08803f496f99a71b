/*
 * Shows a coupon that the launching screen passed in as marshalled Parcel bytes, and sends it.
 * onAttach rebuilds the SendCoupon from the intent before onCreateView runs, so bindViews can fill
 * the labels from it. The send button runs one SendCouponTask at a time. Its result callback moves
 * to the UI thread, dismisses the loading dialog and shows either a success dialog or the error.
 * Success dialogs close the activity with RESULT_OK, and for targets other than vehicles they also
 * offer to share the link returned by the task.
 */
package com.draveto.auto.customer.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.ConfirmCallback;
import app.dialog.ShareDialog;
import app.dialog.TaskResultDialog;
import app.fragment.BaseFragment;
import app.task.SendCouponTask;
import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.QRInfo;
import com.draveto.auto.customer.data.model.SendCoupon;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;
import app.ui.widget.LoadingDialog;
import app.location.ImageSaver;

@SuppressLint("NonConstantResourceId")
public class CouponDetailFragment2 extends BaseFragment implements View.OnClickListener {

	private Activity activity;

	private Context context;

	/**
	 * Starts as an empty SendCoupon and keeps its defaults if the activity has no intent;
	 * otherwise onAttach overwrites it from the extra_data bytes.
	 */
	private SendCoupon coupon = new SendCoupon();
	/**
	 * Handed to the ShareDialog opened from the success dialog.
	 */
	private final ImageSaver sendCallback = new ImageSaver(this);
	/**
	 * Non-null while a send is in flight; sendCoupon returns early in that state, so a double tap
	 * cannot start a second request.
	 */
	private SendCouponTask sendTask = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
		this.context = activity.getApplicationContext();

		final Intent intent = activity.getIntent();
		if (intent == null) {
			return;
		}
		byte[] data = intent.getByteArrayExtra("extra_data");
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(data, 0, data.length);
		// unmarshall leaves the read position at the end of the data, so it must be rewound before
		// readFromParcel can see the fields.
		parcel.setDataPosition(0);

		coupon.readFromParcel(parcel);

		// The parcel is not used after reading, so it goes back to the pool here.
		parcel.recycle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void bindViews(final View view) {
		ActionBar actionBar = view.findViewById(R.id.action_bar);
		// Back closes the activity with the close animation and sets no result here, unlike the
		// success dialogs below.
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
					activity.overridePendingTransition(R.anim.nav_close_enter,
							R.anim.nav_close_exit);
				}
			}
		});

		view.findViewById(R.id.tv_send).setOnClickListener(this); // 发送优惠券按钮

		View btn_hint_right = view.findViewById(R.id.btn_hint_right);

		TextView targetTitle = view.findViewById(R.id.tv_target_title);

		// 发送对象类型：0 全部会员，1 会员类型，2 单个会员，3 目标车辆
		switch (coupon.target_type) {
			// Each title shows the target summary in brackets; for example, target_type 3 with
			// four plates reads 目标车辆（4）. The right hint button is hidden only for vehicle targets,
			// and a target_type outside 0 to 3 leaves the layout's default title and hint
			// visibility.
			case 0:
				targetTitle.setText("全部会员（" + coupon.allMemberCount + "）");
				btn_hint_right.setVisibility(View.VISIBLE);
				break;
			case 1:
				targetTitle.setText("会员类型（" + coupon.categoryName + "）");
				btn_hint_right.setVisibility(View.VISIBLE);
				break;
			case 2:
				targetTitle.setText("单个会员（" + coupon.memberName + "）");
				btn_hint_right.setVisibility(View.VISIBLE);
				break;
			case 3:
				targetTitle.setText("目标车辆（" + coupon.plate_num_list.size() + "）");
				btn_hint_right.setVisibility(View.GONE);
				break;
		}

		TextView tv_name = view.findViewById(R.id.tv_name);
		tv_name.setText(coupon.name);

		TextView tv_price = view.findViewById(R.id.tv_price);
		tv_price.setText(Utils.formatNumber(coupon.price));

		TextView tv_count = view.findViewById(R.id.tv_count);
		// String.valueOf matters here: passing the int straight to setText would be taken as a
		// string resource id.
		tv_count.setText(String.valueOf(coupon.count));

		TextView tv_remark = view.findViewById(R.id.tv_remark);
		tv_remark.setText(coupon.remark);

		TextView tv_expire_dt = view.findViewById(R.id.tv_expire_dt);
		tv_expire_dt.setText(coupon.expire_dt);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon_detail_fragment2, container, false);
		bindViews(view);
		// mCreated and mShowing come from BaseFragment; if the page was marked showing before the
		// view existed, onShowPage is replayed now that the views are bound.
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
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.tv_send:

				sendCoupon();

				break;
			default:
				break;
		}
	}

	private void sendCoupon() {
		if (sendTask != null) {
			return;
		}

		// Shown before the task starts and dismissed in the UI-thread part of the result callback.
		final LoadingDialog loadingDialog = new LoadingDialog(activity);
		loadingDialog.show();

		sendTask = new SendCouponTask(activity, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {

			}

			@Override
			public void onResult(final TaskResult taskResult, Object... results) {
				// Cleared first so a later tap can send again, even when the activity is finishing
				// and the rest is skipped.
				sendTask = null;
				if (activity.isFinishing()) {
					return;
				}
				// UI work is posted through runOnUiThread so the dialogs are touched on the main
				// thread, whichever thread delivers the result.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();

						// Only status 200 counts as success; any other code goes to the error
						// branch.
						if (taskResult.statusCode == 200) {
							// qr_url=results[0]
							if (coupon.target_type == 3) {
								// Vehicle targets get a single-button dialog: its negative button
								// closes it and finishes the activity with RESULT_OK.
								final TaskResultDialog dialog = new TaskResultDialog(activity, "发送成功");
								dialog.setCancelable(false);
								dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();

										// RESULT_OK tells the launching screen that the coupon was
										// sent.
										activity.setResult(Activity.RESULT_OK);
										activity.finish();
										activity.overridePendingTransition(R.anim.nav_close_enter,
												R.anim.nav_close_exit);
									}
								});
								dialog.show();
							} else {
								final TaskResultDialog dialog = new TaskResultDialog(activity, "发送成功");
								dialog.setCancelable(false);
								// Other targets get a close button on the positive side and a
								// share button on the negative side.
								dialog.getPositiveButton().setVisibility(View.VISIBLE);
								dialog.getPositiveButton().setText("关闭");
								dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();

										activity.setResult(Activity.RESULT_OK);
										activity.finish();
										activity.overridePendingTransition(R.anim.nav_close_enter,
												R.anim.nav_close_exit);
									}
								});
								// The first task result is cast to a String and captured once here
								// for the share button.
								final String shareUrl = (String) results[0];
								dialog.getNegativeButton().setText("分享");
								dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A fresh QRInfo is built on every tap from the link and
										// the coupon's count and name.
										QRInfo info = new QRInfo();
										info.setUrl(shareUrl);
										info.setCount(coupon.count);
										info.setName(coupon.name);

										Dialog shareDialog = new ShareDialog(activity, info, sendCallback);
										// The share dialog is only shown while the fragment is
										// still attached to an activity that is not finishing.
										if (getActivity() != null && !getActivity().isFinishing()) {
											shareDialog.show();
										}
									}
								});
								dialog.show();
							}
						} else {
							// The server's description is preferred when present; otherwise
							// TaskResult.handleStatusCode decides how to report the code.
							if (!TextUtils.isEmpty(taskResult.desc)) {
								TaskResultDialog dlg = new TaskResultDialog(activity, taskResult.desc);
								dlg.show();
							} else {
								taskResult.handleStatusCode(activity);
							}
						}
					}
				});
			}
		}, coupon);
		sendTask.start();
	}

}
