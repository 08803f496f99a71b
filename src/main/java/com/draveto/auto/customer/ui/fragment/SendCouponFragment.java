/*
 * Builds a coupon send request. The coupon arrives parceled in the host activity's intent. The
 * user picks a target type with the radio group, and for a category or a single member also picks
 * a value in a picker activity; those results come back through onActivityResult and are copied
 * into coupon. Sending checks the count and the target, re-parcels coupon and opens the detail
 * screen, and an OK result from that screen finishes the host activity. For the all-members
 * target, a confirmation dialog and a server quota query come first, and the member count loaded
 * when the page shows is what validation checks.
 */
package com.draveto.auto.customer.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.dialog.TaskResultDialog;
import app.fragment.BaseFragment;
import app.task.QueryBindUserListTask;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.customer.data.model.SendCoupon;
import com.draveto.auto.customer.data.model.VipCategory;
import app.ui.widget.LoadingDialog;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

/**
 * Form for sending coupons to one of three targets. target_type 0 is all bound members, 1 is one
 * member category and 2 is one member. The chosen target goes into coupon, which is handed on to
 * CouponDetailFragment2.
 */
public class SendCouponFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private Context context;
	private Activity activity;
	/**
	 * Created in onShowPage only once the view exists; loadMemberCount checks it for null before
	 * showing it.
	 */
	private LoadingDialog progressDialog;
	private TextView memberText;
	private RadioGroup typeGroup;
	// set while a click already opens the picker, so the radio check does not open it again
	private boolean _ignore;

	private VipInfo selectedMember;
	private TextView categoryText;
	private VipCategory selectedCategory;
	private EditText countEdit;
	
	/**
	 * Shared request state: onAttach fills it from the intent, onCheckedChanged sets target_type,
	 * the picker results set the category or member fields, and validateAndProceed sets count and
	 * parcels it onward.
	 */
	@SuppressWarnings("deprecation")
	private SendCoupon coupon = new SendCoupon();
	/**
	 * Non-null while a member-count query runs; loadMemberCount returns early while it is set, so
	 * repeated radio checks or page shows start at most one query at a time.
	 */
	private QueryBindUserListTask loadTask;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_send_coupon, container, false);
		bindViews(view);
		// mCreated and mShowing come from BaseFragment; if the page became visible before the view
		// existed, onShowPage runs here, because onShowPage does nothing until mCreated is true.
		mCreated = true;
		if (mShowing) {
			onShowPage();
		}
		return view;
	}

	private void bindViews(View rootView) {
		ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
					activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
				}
			}
		});
		// The send button and both picker labels all route to this fragment's onClick.
		rootView.findViewById(R.id.btn_send).setOnClickListener(this);
		categoryText = (TextView) rootView.findViewById(R.id.txt_vip_category);
		memberText = (TextView) rootView.findViewById(R.id.txt_vip);
		memberText.setOnClickListener(this);
		categoryText.setOnClickListener(this);
		typeGroup = (RadioGroup) rootView.findViewById(R.id.group_type);
		typeGroup.setOnCheckedChangeListener(this);
		countEdit = (EditText) rootView.findViewById(R.id.edt_count);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The application context is what loadMemberCount hands to the query task.
		this.context = activity.getApplicationContext();

		Intent i = activity.getIntent();
		if (i == null) {
			return;
		}
		// The coupon comes as marshalled Parcel bytes under extra_data; unmarshall leaves the
		// position at the end, so it is reset to 0 before readFromParcel.
		byte[] data = i.getByteArrayExtra("extra_data");
		Parcel p = Parcel.obtain();
		p.unmarshall(data, 0, data.length);
		p.setDataPosition(0);
		coupon.readFromParcel(p);
		p.recycle();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the category picker, 2 the member picker and 40 the detail screen
		// opened by validateAndProceed.
		switch (requestCode) {
			case 1: /// category picker
				if (resultCode == Activity.RESULT_OK) {
					byte[] da = data.getByteArrayExtra("extra_data");
					Parcel p = Parcel.obtain();
					p.unmarshall(da, 0, da.length);
					p.setDataPosition(0);
					selectedCategory = new VipCategory();
					selectedCategory.readFromParcel(p);
					p.recycle();
					categoryText.setText(selectedCategory.name);
					// Picking a category clears the member label, so a later target-2 send fails
					// validation until a member is picked again; coupon.card_num keeps its old
					// value.
					memberText.setText("");
					coupon.category_guid = selectedCategory.guid;
					coupon.categoryName = selectedCategory.name;
				}
				break;
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					byte[] da = data.getByteArrayExtra("extra_data");
					Parcel p = Parcel.obtain();
					p.unmarshall(da, 0, da.length);
					p.setDataPosition(0);
					selectedMember = new VipInfo();
                    selectedMember.readFromParcel(p);
                    p.recycle();

                    memberText.setText(selectedMember.name);
                    // Picking a member clears the category label; coupon.category_guid keeps its
                    // old value.
                    categoryText.setText("");
					coupon.card_num = selectedMember.card_num;
					coupon.memberName = selectedMember.name;
				}
				break;
			case 40:
				if (resultCode == Activity.RESULT_OK) {
					// Passes the detail screen's success back to whoever started the host
					// activity.
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
				}
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Sets target_type from the checked button; the two picker types open their picker unless
		// onClick is already doing so, and btn_bind reloads the member count.
		switch(checkedId) {
			case R.id.btn_bind: // 绑定
				coupon.target_type = 0;
				loadMemberCount();
				break;
			case R.id.btn_single_member:
				coupon.target_type = 2;
				if (!_ignore) {
                    pickMember();
                }
				break;
			case R.id.btn_category:
				coupon.target_type = 1;
				if (!_ignore) {
                    pickCategory();
                }
				break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		
		switch(view.getId()) {
			case R.id.btn_send:
				// Target 0 shows a confirmation first; its negative button continues to the quota
				// query, while the positive button only closes the dialog.
				if (coupon.target_type == 0) { /// current bind user
					final TaskResultDialog dialog = new TaskResultDialog(activity, R.string.send_coupon_result_2);
					dialog.getNegativeButton().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.dismissDialog(dialog);
							fetchQuota();
						}
					});
					View btn = dialog.getPositiveButton();
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.dismissDialog(dialog);
						}
					});
					dialog.show();
				}else {
					validateAndProceed();
				}
				break;
			case R.id.txt_vip:
				// check() fires onCheckedChanged synchronously, so _ignore stops that callback
				// from opening the picker a second time; if the button was already checked, no
				// change event fires and only the call below opens it.
				_ignore = true;
				typeGroup.check(R.id.btn_single_member);
				pickMember();
				_ignore = false;
				break;
			case R.id.txt_vip_category:
				_ignore = true;
				typeGroup.check(R.id.btn_category);
				pickCategory();
				_ignore = false;
				break;
		}
	}

	/**
	 * Asks the server whether the all-members send is allowed. Success continues to
	 * validateAndProceed. Status 221 shows the server's description, or a default string when it
	 * is empty. Other non-success statuses show nothing. onTaskStarted shows the loading dialog,
	 * and both success and failure dismiss it.
	 */
	private void fetchQuota() {
		String url = NetUtils.buildCarwashingUrl(ApiPaths.allowSendCouponPath);
		Call call = HttpManager.getInstance().newCall(url, null);
		call.enqueue(new AbstractTaskCallback() {
			@Override
			protected void onSuccess(Call call, TaskResult result) {
				Utils.dismissDialog(progressDialog);
				if (result.isSuccessful()) {
					validateAndProceed();
				}else if (result.statusCode == 221) {
					new TaskResultDialog(activity, TextUtils.isEmpty(result.desc) ? getString(R.string.send_coupon_result) : result.desc).show();
				}
			}

			@Override
			protected boolean onCallBegin(Call call) {
				return false;
			}

			@Override
			protected void onFailure(Call call, Exception e) {
				Utils.dismissDialog(progressDialog);
				Utils.showToast(getActivity(), "网络请求失败，请稍后重试");
			}

			@Override
			public void onTaskStarted() {
				Utils.showDialog(progressDialog);
			}
		});
	}

	private void validateAndProceed() {
		// The count is checked before the target: empty, non-numeric or out-of-int-range input, or
		// a value below 1, stops with a toast. For example, "0" or "-3" is rejected, while " 12 "
		// trims to "12" and sets coupon.count to 12.
		String countStr = countEdit.getText().toString().trim();
		if (TextUtils.isEmpty(countStr)) {
			Utils.showToast(getActivity(), "请填写发送总数");
			return;
		}
		int count;
		try {
			count = Integer.valueOf(countStr);
		} catch (NumberFormatException e) {
			Utils.showToast(getActivity(), "请填写正确的发送总数");
			return;
		}
		if (count < 1) {
			Utils.showToast(getActivity(), "发送总数应大于0");
			return;
		}
		coupon.count = count;
		
		// Target 0 needs a loaded member count above zero; targets 1 and 2 need the picker label
		// to be non-empty, and it is the label text that is tested, not selectedCategory or
		// selectedMember.
		switch(coupon.target_type) {
			case 0:
				if (coupon.allMemberCount == 0) {
					Utils.showToast(getActivity(), "目标会员数量不能为0");
					return;
				}
				break;
			case 1:
				if (TextUtils.isEmpty(categoryText.getText().toString())) {
					Utils.showToast(getActivity(), "请选择一个会员类型");
					return;
				}
				break;
			case 2:
				if (TextUtils.isEmpty(memberText.getText().toString())) {
					Utils.showToast(getActivity(), "请选择一个会员");
					return;
				}
				break;
		}
		
		// coupon goes on as raw parcel bytes under extra_data, the key onAttach reads, with
		// request code 40, which onActivityResult handles.
		Parcel p = Parcel.obtain();
		coupon.writeToParcel(p);
		p.setDataPosition(0);

		Intent i = new Intent(activity, SmartFragmentActivity.class);
		i.putExtra("extra_fragment_class_name", CouponDetailFragment2.class.getName());
		i.putExtra("extra_data", p.marshall());
		activity.startActivityForResult(i, 40);
		activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
	}
	
	/**
	 * Opens VipCategoryPickerFragment inside SmartFragmentActivity; the result arrives as request
	 * code 1.
	 */
	private void pickCategory() {
		Intent i = new Intent(activity, SmartFragmentActivity.class);
		i.putExtra("extra_fragment_class_name", VipCategoryPickerFragment.class.getName());
		activity.startActivityForResult(i, 1);
		activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
	}
	
	/**
	 * Opens VipInfoPickerFragment; the result arrives as request code 2.
	 */
	private void pickMember() {
		Intent i = new Intent(activity, SmartFragmentActivity.class);
		i.putExtra("extra_fragment_class_name", VipInfoPickerFragment.class.getName());
		activity.startActivityForResult(i, 2);
		activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
		if (mCreated) {
			// Every show after view creation replaces the loading dialog with a new one and
			// reloads the member count.
			progressDialog = new LoadingDialog(activity);
			 loadMemberCount();
			}
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	/**
	 * Queries the bound members and, on status 200, writes their number into the btn_bind label
	 * and coupon.allMemberCount. For example, 5 members gives a label ending in "（5）" and
	 * allMemberCount 5.
	 */
	private void loadMemberCount() {
		if (loadTask != null) {
			return;
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		loadTask = new QueryBindUserListTask(context, new ConfirmCallback() {
			@SuppressWarnings("deprecation")
			@Override
			public void onResult(final TaskResult taskResult, Object... result) {
				final ArrayList<VipInfo> members = (ArrayList<VipInfo>) result[0];
				// loadTask is cleared before the UI update is posted, so a new load can start as
				// soon as this one reports; the view and coupon updates are marshalled onto the UI
				// thread with runOnUiThread.
				loadTask = null;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.dismissDialog(progressDialog);
						if (taskResult.statusCode == 200) {
							RadioButton btn = (RadioButton) typeGroup.findViewById(R.id.btn_bind);
							String text = "全部会员（" + members.size() + "）";
							btn.setText(text);
							coupon.allMemberCount = members.size();
						}else {
							// Non-200 statuses go to handleStatusCode, and allMemberCount keeps
							// its previous value.
							taskResult.handleStatusCode(activity);
						}
					}
				});
			}
			@Override
			public void onTaskStarted() {}
		});
		loadTask.start();
	}

}
