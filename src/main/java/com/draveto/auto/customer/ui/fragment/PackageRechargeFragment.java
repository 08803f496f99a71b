/*
 * Lets a user recharge a member card with a VIP service package: pick a package and pay type,
 * adjust price and expiry, optionally link a plate, a commission employee and a voucher, then
 * submit. Pay types and packages load asynchronously the first time the page is shown. Results are
 * applied on the UI thread and announced by local broadcasts, which the picker dialogs listen for
 * when they open before data has arrived. Picking a package starts a details request whose
 * response fills the price, total value, commission default, expiry and voucher. Confirm validates
 * the form into a PackageRechargeInfo and submits it, except for one pay type, which first opens a
 * barcode scan; the scan result returns through onActivityResult and then triggers the submission.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.purchase.ui.ItemListAdapter;
import app.fragment.BaseFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callback.ConfirmCallback;
import com.draveto.auto.R;
import com.draveto.auto.StatusMessages;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.ui.fragment.DeductAdapter;
import com.draveto.auto.customer.data.model.PackageRechargeInfo;
import com.draveto.auto.customer.data.model.PackageVoucher;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.customer.data.model.VipPackage;
import com.draveto.auto.customer.data.model.VipPackageDetails;
import com.draveto.auto.customer.data.model.Voucher;
import com.draveto.auto.customer.ui.ExpiryYearDialog;
import com.draveto.auto.customer.ui.LimitedCarListDialog;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.model.LimitedCarInfo;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import app.dialog.MessageDialog;
import app.dialog.TaskResultDialog;
import app.dialog.TextDialog;
import app.reminder.CommissionEmployeeFragment;
import app.ui.widget.LoadingDialog;
import app.ui2.PartyInfo;
import app.purchase.task.QueryStorefrontPayTypeTask;
import app.task.PackageRechargeTask;
import app.task.VipPackageDetailsTask;
import app.task.VipPackageListTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for its own rows and buttons and as the item-click listener for the
 * commission list; every task callback and dialog relies on hostActivity and appContext having
 * been set in onAttach.
 */
public class PackageRechargeFragment extends BaseFragment implements
		OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Task callbacks switch to the UI thread with hostActivity.runOnUiThread before they touch
	 * views or fields.
	 */
	private Activity hostActivity;
	private Context appContext;

	private TextView payTypeView;
	private TextView packageView;
	private TextView expireView;
	private TextView carView;
	private TextView descriptionView2;
	private TextView totalPriceView;
	private EditText priceEdit;
	private AtMostListView deductList;
	private View addDeductButton;
	private TextView voucherView;

	private LinearLayout deductLayout;
	private TextView deductText;

	private ExpiryYearDialog datePicker;
	private LimitedCarListDialog carDialog;
	private VoucherDialogFragment voucherDialog;

	/**
	 * The two list loaders double as in-flight guards: each is non-null while its request is
	 * pending and is reset to null in onResult, so repeated calls do nothing until that reset.
	 */
	private QueryStorefrontPayTypeTask payTypeLoader;
	private VipPackageListTask packageListTask = null;
	private VipPackageDetailsTask packageDetailTask;
	/**
	 * Filled from the launching intent in onAttach; its card_num goes into the recharge request
	 * and into the car list dialog.
	 */
	private VipDetails vipDetails = new VipDetails();
	private ArrayList payTypes;
	/**
	 * Starts as an empty PartyInfo, so confirm and submitPayment can read its fields before any
	 * pay type has loaded.
	 */
	private PartyInfo payType = new PartyInfo();
	private ArrayList packages;
	/**
	 * Becomes null when the loaded package list is empty, which confirm rejects with a toast.
	 */
	private VipPackage vipPackage = new VipPackage();
	/**
	 * Expiry in epoch milliseconds; 0 means unset, and confirm refuses any value of 0 or less.
	 */
	private long expireTime;
	private PackageRechargeTask payTask;
	private DeductAdapter deductAdapter;
	/**
	 * Backing list handed to deductAdapter in initViews and cleared there, so a recreated view
	 * starts with no commission entries.
	 */
	private ArrayList deductInfos = new ArrayList();

	/**
	 * Commission amount suggested by the selected package's details; it becomes the default amount
	 * for a newly added commission employee.
	 */
	private double sellDeductPrice;
	/**
	 * Plate chosen in the car dialog, reset to an empty string by its onProgress callback and
	 * passed to the payment task as the bound plate.
	 */
	private String plate;
	/**
	 * Built on each confirm and read later by submitPayment, including when submission waits for a
	 * scan to return.
	 */
	private PackageRechargeInfo rechargeInfo;
	/**
	 * At most one of these two is non-null: applyVoucher and applyPackageVoucher each clear the
	 * other, and every clearing path resets both.
	 */
	private PackageVoucher packageVoucher = null;
	private Voucher voucher = null;

	/**
	 * Requests the storefront pay types unless a request is already running; the first returned
	 * type becomes the default selection.
	 */
	private void loadPayTypes() {
		if (payTypeLoader != null) {
			return;
		}
		payTypeLoader = new QueryStorefrontPayTypeTask(appContext, new QueryStorefrontPayTypeTask.StorefrontPayTypeCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(TaskResult result, Object... args) {
				final ArrayList items = (ArrayList) args[0];
				// The guard is cleared before the UI work is posted, so a later call can start a
				// fresh request.
				payTypeLoader = null;
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						payTypes = items;
						// An empty result leaves the current pay type unchanged.
						if (payTypes.size() > 0) {
							setPayType((PartyInfo) items.get(0));
						}

						// Sent whether or not any items came back, so an open PayTypeDialog can
						// refresh its list or keep showing its empty view.
						Intent intent = new Intent(ACTION_PAYTYPE_LOADED);
						LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
					}
				});
			}
		});
		payTypeLoader.start();
	}

	/**
	 * Loads the package list in up to two steps: a cached list that only previews the first
	 * package, then the fresh result, which selects the first package, requests its details and
	 * broadcasts ACTION_PACKAGE_LOADED.
	 */
	private void loadPackages() {
		if (packageListTask != null) {
			return;
		}
		packageListTask = new VipPackageListTask(appContext, new VipPackageListTask.VipPackageListCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onCachedListLoaded(final ArrayList cachedItems) {
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The cached list selects a package but requests no details and sends no
						// broadcast, so price and expiry stay unchanged until the fresh result
						// arrives.
						packages = cachedItems;
						if (packages.size() > 0) {
							setVipPackage((VipPackage) cachedItems.get(0));
						} else {
							setVipPackage(null);
						}
					}
				});
			}

			@Override
			public void onResult(TaskResult result, Object... args) {
				final ArrayList items = (ArrayList) args[0];
				packageListTask = null;
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						packages = items;
						if (packages.size() > 0) {
							setVipPackage((VipPackage) items.get(0));
							// Passes the object just given to setVipPackage, so the identity check
							// in loadPackageDetails accepts the response unless the user picks
							// another package first.
							loadPackageDetails((VipPackage) items.get(0));
						} else {
							setVipPackage(null);
						}

						Intent intent = new Intent(ACTION_PACKAGE_LOADED);
						LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
					}
				});
			}
		});
		packageListTask.start();
	}

	/**
	 * Fetches the details of vp by its guid and writes them into the price, total value,
	 * commission, expiry and voucher views.
	 */
	private void loadPackageDetails(final VipPackage vp) {
		// Every pick starts its own details request; a result for a package that is no longer
		// selected is ignored.
		packageDetailTask = new VipPackageDetailsTask(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult result, Object... args) {
				final VipPackageDetails packageDetails = (VipPackageDetails) args[0];
				// This task is not used as a guard: every call replaces it, and overlapping
				// requests are sorted out by the check below.
				packageDetailTask = null;
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Compares object identity: if package A is picked, then package B, and
						// A's response arrives last, vp is A while vipPackage is B, so the
						// response is dropped.
						if (vp != vipPackage) {
							return;
						}
						// Fields are updated only on status 200; on any other status the price,
						// expiry and voucher are cleared and the status is reported.
						if (result.statusCode != 200) {
							result.handleStatusCode(hostActivity);
							priceEdit.setText("");
							expireTime = 0;
							expireView.setText("");
							packageVoucher = null;
							voucher = null;
							voucherView.setText("");
						} else {
							descriptionView2.setText(packageDetails.getDescription());
							totalPriceView.setText(String.format("总价值: %s", Utils.formatNumber(packageDetails.total_price)));
							priceEdit.setText(Utils.formatNumber(packageDetails.price));

							sellDeductPrice = packageDetails.sell_deduct_price;
							// A positive commission shows the commission row with its amount;
							// confirm then requires a commission employee while that text is
							// non-empty.
							if (sellDeductPrice > 0) {
								deductLayout.setVisibility(View.VISIBLE);
								deductText.setText("" + sellDeductPrice);
							} else {
								deductLayout.setVisibility(View.GONE);
								deductText.setText("");
							}

							// Commission entries from an earlier pick are removed every time
							// details load successfully.
							if (deductAdapter != null) {
								deductAdapter.getItems().clear();
								deductAdapter.notifyDataSetChanged();
							}

							// With valid_days 30, expireTime becomes the current moment plus 30
							// calendar days, displayed as yyyy-MM-dd; zero or negative days leave
							// expireTime at 0, so the user must pick a date before confirm passes.
							int days = packageDetails.valid_days;
							if (days > 0) {
								expireTime = computeExpireTime(days);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
								expireView.setText(sdf.format(expireTime));
							} else {
								expireTime = 0;
							}

							// A plain voucher takes precedence when the details carry both kinds.
							if (packageDetails.voucher != null) {
								applyVoucher(packageDetails.voucher);
							} else if (packageDetails.packageVoucher != null) {
								applyPackageVoucher(packageDetails.packageVoucher);
							} else {
								packageVoucher = null;
								voucher = null;
								voucherView.setText("");
							}
						}
					}
				});
			}
		}, vp.guid);
		packageDetailTask.start();
	}

	/**
	 * Submits the recharge once at a time, guarded by payTask, and shows a loading dialog until
	 * the result arrives; it reads rechargeInfo, payType and both voucher fields as they stand at
	 * call time.
	 */
	private void submitPayment() {
		if (payTask != null) {
			return;
		}
		LoadingDialog loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();
		// Only the first commission entry is sent; the add button allows a single entry, and when
		// the list yields null an empty DeductInfo is sent instead.
		DeductInfo deductInfo = deductAdapter.getDeductInfo(0);
		if (deductInfo == null) {
			deductInfo = new DeductInfo();
		}
		payTask = new PackageRechargeTask(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {

			}

			@Override
			public void onResult(final TaskResult taskResult, Object... args) {
				payTask = null;
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.dismissDialog(loadingDialog);
						// For the scanned pay type, status 400 goes to the generic status handler;
						// every other status shows a result dialog, and only status 200 closes the
						// page, once that dialog is dismissed.
						if (payType.interId == 100222L) {
							if (taskResult.statusCode == 400) {
								taskResult.handleStatusCode(getActivity());
								return;
							}
							TaskResultDialog dialog = new TaskResultDialog(getActivity());
							if (taskResult.statusCode == 200) {
								dialog.setMessage("支付成功");
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialogInterface) {
										hostActivity.setResult(Activity.RESULT_OK);
										hostActivity.finish();
										hostActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
									}
								});
							} else if (taskResult.statusCode == 251) {
								String msg = TextUtils.isEmpty(taskResult.desc) ? "支付失败" : "支付失败（" + taskResult.desc + "）";
								dialog.setMessage(msg);
							} else if (taskResult.statusCode == 252){
								String msg = TextUtils.isEmpty(taskResult.desc) ? "支付取消" : "支付取消（" + taskResult.desc + "）";
								dialog.setMessage(msg);
							}else {
								// With status 500 and an empty desc, the message puts
								// StatusMessages' text for 500 inside the parentheses; a non-empty
								// desc is always shown in their place.
								String msg = TextUtils.isEmpty(taskResult.desc) ? "支付失败（" + StatusMessages.getMessage(getActivity().getApplicationContext(), taskResult.statusCode) + "）" : "支付失败（" + taskResult.desc + "）";
								dialog.setMessage(msg);
							}

							dialog.show();
						} else {
							// For other pay types success finishes at once with RESULT_OK; a
							// failure leaves the form as it is, so the user can retry.
							if (taskResult.statusCode == 200) {
								Utils.showToast(appContext, "购买成功!");
								hostActivity.setResult(Activity.RESULT_OK);
								hostActivity.finish();
								hostActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
							} else {
								taskResult.handleStatusCode(hostActivity);
							}
						}
					}
				});
			}
		}, rechargeInfo, deductInfo, payType, packageVoucher, voucher);
		// plate is still null here if the car dialog was never used.
		payTask.setBindPlateNum(plate);
		payTask.start();
	}

	/**
	 * Binds the form views, routes row and button clicks to onClick and sets up the commission
	 * list with delete confirmation; it must run before any loader callback, since those write to
	 * these views.
	 */
	private void initViews(View view) {
		ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
					activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
			}
		});
		payTypeView = view.findViewById(R.id.pay_type);
		packageView = view.findViewById(R.id.vip_package);
		expireView = view.findViewById(R.id.expiry_date);
		expireView.setOnClickListener(this);
		carView = view.findViewById(R.id.related_car_number);
		carView.setOnClickListener(this);
		descriptionView2 = view.findViewById(R.id.description_text2);
		totalPriceView = view.findViewById(R.id.total_price_text);
		priceEdit = view.findViewById(R.id.cost_amount_edit);

		view.findViewById(R.id.vip_package_row).setOnClickListener(this);
		view.findViewById(R.id.pay_type_row).setOnClickListener(this);

		view.findViewById(R.id.confirm_button).setOnClickListener(this);
		deductAdapter = new DeductAdapter(appContext);
		deductInfos.clear();
		deductAdapter.setItems(deductInfos);
		deductList = view.findViewById(R.id.deduct_list);
		// The dummy view stands in while the commission list is empty.
		deductList.setEmptyView(view.findViewById(R.id.dummy));
		deductList.setAdapter(deductAdapter);
		deductList.setOnItemClickListener(this);
		deductAdapter.setAllowDelete(true);
		deductAdapter.setListener(new DeductAdapter.OnDeductDeleteListener() {
			@Override
			public void onDeductDelete(final DeductInfo deductInfo) {
				// The confirmation dialog shows the employee's name, and its negative button
				// performs the removal.
				final TextDialog dialog = new TextDialog(hostActivity, deductInfo.employee_name);
				dialog.getNegativeButton().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						deductAdapter.removeDeduct(deductInfo);
						dialog.dismiss();
					}
				});
				// Each dialog show in this class is skipped while the host activity is finishing.
				if (!hostActivity.isFinishing()) {
					dialog.show();
				}
			}
		});
		addDeductButton = view.findViewById(R.id.add_deduct_button);
		addDeductButton.setOnClickListener(this);

		voucherView = view.findViewById(R.id.restrict_text);

		deductLayout = view.findViewById(R.id.consume_deduct_layout);
		deductText = view.findViewById(R.id.restrict_check_text);
		// Deleting the package commission hides its row and clears its text, which also lifts
		// confirm's need for a commission employee.
		view.findViewById(R.id.delete_gas_staff_deduct).setOnClickListener(this);
		view.findViewById(R.id.select_voucher).setOnClickListener(this);
		view.findViewById(R.id.delete_voucher).setOnClickListener(this);
	}

	private void setPayType(PartyInfo payType) {
		this.payType = payType;
		payTypeView.setText(payType.name);
	}

	/**
	 * A null package clears the label and leaves vipPackage null, which confirm rejects.
	 */
	private void setVipPackage(VipPackage vipPackage) {
		if (vipPackage == null) {
			this.vipPackage = null;
			packageView.setText("");
		} else {
			this.vipPackage = vipPackage;
			packageView.setText(vipPackage.name);
		}
	}

	/**
	 * Calendar handles month and year rollover: 30 days added on the 15th of a 31-day month lands
	 * on the 14th of the next month, at the same time of day.
	 */
	public long computeExpireTime(int validDays) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.DAY_OF_YEAR, validDays);
		return calendar.getTimeInMillis();
	}

	/**
	 * Returns the dialog created by the latest select-voucher tap, or null before the first tap.
	 */
	public VoucherDialogFragment getVoucherDialog() {
		return voucherDialog;
	}

	public PackageVoucher getPackageVoucher() {
		return packageVoucher;
	}

	public Voucher getVoucher() {
		return voucher;
	}

	/**
	 * Selecting a package voucher drops any plain voucher, keeping the two fields mutually
	 * exclusive.
	 */
	public void applyPackageVoucher(PackageVoucher packageVoucher) {
		this.voucher = null;
		this.packageVoucher = packageVoucher;
		voucherView.setText(packageVoucher.name);
	}

	public void applyVoucher(Voucher voucher) {
		this.packageVoucher = null;
		this.voucher = voucher;
		voucherView.setText(voucher.name);
	}

	/**
	 * Handles the employee picker and barcode scanner results; each unpacks a Parcel from byte
	 * extras and assumes data is present whenever the result code is RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		byte[] byteArray;
		Parcel p;
		switch (requestCode) {
			case REQUEST_CODE_ADD_DEDUCT_EMPLOYEE:
				if (resultCode == Activity.RESULT_OK) {
					byteArray = data.getByteArrayExtra("extra_data");
					// The bytes are unmarshalled, the read position is rewound to 0 before
					// reading, and the parcel is recycled afterwards.
					p = Parcel.obtain();
					p.unmarshall(byteArray, 0, byteArray.length);
					p.setDataPosition(0);
					Employee employee = new Employee();
					employee.readFromParcel(p);
					p.recycle();

					// 检查有没有重复
					ArrayList<DeductInfo> items = deductAdapter.getItems();
					for (DeductInfo info : items) {
						if (info.employee_guid == employee.guid) {
							Utils.showToast(hostActivity, "员工已存在，不能重复添加");
							return;
						}
					}

					DeductInfo info = new DeductInfo();
					info.employee_guid = employee.guid;
					info.employee_name = employee.name;
					// The new entry starts with the package's suggested commission, and the dialog
					// opened with isAdd true lets the user confirm or change the amount before it
					// is added.
					info.deduct = sellDeductPrice;

					DeductDialog dialog = new DeductDialog(hostActivity, info, deductAdapter, true);
					if (!hostActivity.isFinishing()) {
						dialog.show();
					}
				}
				break;
			// extra_default holds the employee being replaced and extra_data the newly picked one.
			case REQUEST_CODE_EDIT_DEDUCT_EMPLOYEE:
				if (resultCode == Activity.RESULT_OK) {
					byteArray = data.getByteArrayExtra("extra_data");
					p = Parcel.obtain();
					p.unmarshall(byteArray, 0, byteArray.length);
					p.setDataPosition(0);
					Employee employee = new Employee();
					employee.readFromParcel(p);
					p.recycle();

					byte[] defaultByteArray = data.getByteArrayExtra("extra_default");
					p = Parcel.obtain();
					p.unmarshall(defaultByteArray, 0, defaultByteArray.length);
					p.setDataPosition(0);
					Employee defaultEmployee = new Employee();
					defaultEmployee.readFromParcel(p);
					p.recycle();

					// 检查有没有重复
					ArrayList<DeductInfo> items = deductAdapter.getItems();
					for (DeductInfo info : items) {
						// Picking the same employee again is allowed: with employee and default
						// both equal to G, the match is G and the loop just breaks; picking G
						// while another entry already holds G and the default is H gives the
						// toast.
						if (info.employee_guid == employee.guid) {
							if (employee.guid != defaultEmployee.guid) {
								Utils.showToast(hostActivity, "员工已存在，不能重复添加");
								return;
							}
							break;
						}
					}
					deductAdapter.replaceEmployee(defaultEmployee, employee);
				}
				break;
			// Reads the scan result into the existing payType object, overwriting its fields; a
			// non-empty remark counts as a successful scan and triggers submission.
			case REQUEST_CODE_LOAD_PAYCODE:
				if (resultCode == Activity.RESULT_OK) {
					byteArray = data.getByteArrayExtra("extra_data");
					p = Parcel.obtain();
					p.unmarshall(byteArray, 0, byteArray.length);
					p.setDataPosition(0);
					payType.readFromParcel(p);
					p.recycle();
					if (!TextUtils.isEmpty(payType.remark)) {
						submitPayment();
					} else {
						new TaskResultDialog(getActivity(), "扫码失败").show();
					}
				}
				break;
		}
	}

	/**
	 * Captures the host activity and application context, then reads the member details from the
	 * launching intent's extra_data bytes.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
		appContext = activity.getApplicationContext();
		Intent intent = activity.getIntent();
		// Without an intent, vipDetails keeps its default empty values.
		if (intent == null) {
			return;
		}
		byte[] byteArray = intent.getByteArrayExtra("extra_data");
		Parcel p = Parcel.obtain();
		p.unmarshall(byteArray, 0, byteArray.length);
		p.setDataPosition(0);
		vipDetails.readFromParcel(p);
		p.recycle();
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}

		// Dispatches on the id of the tapped view; the row, expiry, car, confirm, commission and
		// voucher controls all route here.
		switch (view.getId()) {
			case R.id.vip_package_row: {
				Dialog dialog = new PackageDialog(hostActivity);
				if (!hostActivity.isFinishing()) {
					dialog.show();
				}
				break;
			}
			case R.id.pay_type_row: {
				Dialog dialog = new PayTypeDialog(hostActivity);
				if (!hostActivity.isFinishing()) {
					dialog.show();
				}
				break;
			}
			case R.id.expiry_date:
				// The date picker is created once and reused on later taps.
				if (datePicker == null) {
					datePicker = new ExpiryYearDialog(hostActivity, new TaskListener() {
						@Override
						public void onResult(Object... args) {
							String[] array = (String[]) args;
							onDatePicked(array);
						}

						public void onDatePicked(String... args) {
							String text = args[0];
							if (TextUtils.isEmpty(text)) {
								return;
							}
							// Text that DateUtils2 cannot parse leaves expireTime and the label
							// unchanged.
							Date date = DateUtils2.parseDate(text);
							if (date != null) {
								PackageRechargeFragment.this.expireTime = date.getTime();
								expireView.setText(text);
							}
						}

					});
				}
				datePicker.show();
				break;
			case R.id.related_car_number:
				// The car dialog is created once, with the card number as it stands at that
				// moment.
				if (carDialog == null) {
					carDialog = new LimitedCarListDialog(hostActivity, vipDetails.card_num, new TaskListener() {
						@Override
						public void onResult(Object... args) {
							LimitedCarInfo[] array = (LimitedCarInfo[]) args;
							onCarPicked(array);
						}

						@Override
						public void onProgress(Object arg) {
							// Resets the plate and restores the default label from the string
							// resource.
							plate = "";
							carView.setText(R.string.related_car_fragment);
						}

						public void onCarPicked(LimitedCarInfo... args) {
							LimitedCarInfo info = args[0];
							if (info != null) {
								plate = info.plateToStr();
								carView.setText(plate);
							}
						}
					});
				}
				Utils.showDialog(carDialog);
				break;
			case R.id.confirm_button: {
				// The checks run in order: package, commission employee, price, package name, pay
				// type name, expiry; the first failing check shows a toast and returns.
				if (vipPackage == null) {
					Utils.showToast(appContext, "请选择一个套餐！");
					return;
				}

				// A visible commission amount (non-empty deductText) requires at least one
				// employee in the list.
				if (!TextUtils.isEmpty(deductText.getText()) && (deductAdapter == null || deductAdapter.getItems().size() <= 0)) {
					Utils.showToast("请选择提成员工");
					return;
				}

				// rechargeInfo is replaced on every confirm, even when a later check returns
				// early.
				rechargeInfo = new PackageRechargeInfo();
				rechargeInfo.card_num = vipDetails.card_num;
				rechargeInfo.pay_type_guid = payType.guid;
				rechargeInfo.service_package_guid = vipPackage.guid;
				try {
					// A price that cannot be parsed aborts with a toast instead of sending a bad
					// amount.
					rechargeInfo.price = Utils.parseDouble(priceEdit.getText().toString());
				} catch (Exception e) {
					Utils.showToast(appContext, "消耗金额填写错误！");
					return;
				}
				if (TextUtils.isEmpty(vipPackage.name)) {
					Utils.showToast(appContext, "请选择一个套餐！");
					return;
				}

				if (TextUtils.isEmpty(payType.name)) {
					Utils.showToast(appContext, "付款方式不能为空！");
					return;
				}

				if (expireTime <= 0) {
					Utils.showToast("请选择过期时间!");
					return;
				}

				// The request uses yyyy/MM/dd with slashes, unlike the yyyy-MM-dd shown in
				// expireView.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
				rechargeInfo.expire_dt = sdf.format(expireTime);

				// this pay type needs a scanned pay code before the payment is submitted
				if (payType.interId == 100222L) {
					// Relabels the negative button to start scanning. The fragment's own
					// startActivityForResult is used so that REQUEST_CODE_LOAD_PAYCODE comes back
					// to this fragment's onActivityResult, which then calls submitPayment.
					final MessageDialog payCodeDialog = new MessageDialog(getActivity(), "未确认支付结果之前，请勿重复执行！");
					payCodeDialog.getNegativeButton().setText("扫码");
					payCodeDialog.getNegativeButton().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Parcel p = Parcel.obtain();
							payType.writeToParcel(p);
							p.setDataPosition(0);
							Intent intent = new Intent(getActivity(), SmartFragmentActivity.class);
							intent.putExtra("extra_fragment_class_name", BarcodeScanFragment.class.getName());
							intent.putExtra("extra_data", p.marshall());
							startActivityForResult(intent, REQUEST_CODE_LOAD_PAYCODE);
							getActivity().overridePendingTransition(R.anim.slide_left, R.anim.slide_right_in);
							payCodeDialog.dismiss();
						}
					});
					payCodeDialog.show();
					// Leaves the switch so that payment is not submitted before the scan returns.
					break;
				}
				submitPayment();
				break;
			}
			case R.id.add_deduct_button:
				// Only one commission employee is allowed, so the list can hold at most one entry.
				if (deductAdapter.getItems().size() > 0) {
					Utils.showToast(hostActivity, "最多只能给一位员工设置提成");
					return;
				}
				Intent intent = new Intent(hostActivity, SmartFragmentActivity.class);
				intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
				hostActivity.startActivityForResult(intent, REQUEST_CODE_ADD_DEDUCT_EMPLOYEE);
				hostActivity.overridePendingTransition(R.anim.slide_left, R.anim.slide_right_in);
				break;
			case R.id.delete_gas_staff_deduct:
				deductLayout.setVisibility(View.GONE);
				deductText.setText("");
				break;
			case R.id.select_voucher: {
				// A new dialog fragment is created on each tap and kept in voucherDialog for
				// getVoucherDialog.
				voucherDialog = VoucherDialogFragment.newInstance();
				voucherDialog.show(getFragmentManager(), voucherDialog.getClass().getSimpleName());
				break;
			}
			case R.id.delete_voucher: {
				// Clears both voucher kinds, so the request carries no voucher.
				voucherView.setText("");
				packageVoucher = null;
				voucher = null;
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mCreated and mShowing come from BaseFragment: if the page was shown before its view
		// existed, the loads start now, once the views they write to are in place.
		View view = inflater.inflate(R.layout.fragment_package_detail, container, false);
		initViews(view);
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
		// Marks the views as gone, so onShowPage will not start loads that would write to detached
		// views.
		mCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent == null) {
			return;
		}
		switch (parent.getId()) {
			case R.id.deduct_list:
				DeductInfo info = deductAdapter.getDeductInfo(position);
				if (info == null) {
					return;
				}

				Dialog dialog = new DeductDialog(hostActivity, info, deductAdapter, false);
				if (!hostActivity.isFinishing()) {
					dialog.show();
				}
				break;
		}
	}

	/**
	 * Starts both list loads each time the page is shown with its view in place; the loaders' own
	 * guards stop duplicate requests.
	 */
	@Override
	public void onShowPage() {
		super.onShowPage();
		if (mCreated) {
			loadPayTypes();
			loadPackages();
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
	 * Request codes for the employee picker (add or edit) and the pay-code scanner, matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_ADD_DEDUCT_EMPLOYEE = 41;
	private static final int REQUEST_CODE_EDIT_DEDUCT_EMPLOYEE = 42;
	private static final int REQUEST_CODE_LOAD_PAYCODE = 45;

	/**
	 * Local broadcast actions sent once pay types or packages finish loading; the picker dialogs
	 * register for them.
	 */
	public static final String ACTION_PAYTYPE_LOADED = "action_paytype_loaded";
	public static final String ACTION_PACKAGE_LOADED = "action_package_loaded";

	/**
	 * Full-screen list of pay types. If none have loaded yet, it starts a load and registers a
	 * receiver that fills the list on ACTION_PAYTYPE_LOADED, and it unregisters that receiver on
	 * dismiss; tapping an item selects that pay type and closes the dialog.
	 */
	private class PayTypeDialog extends Dialog implements OnClickListener, DialogInterface.OnKeyListener {
		private ItemListAdapter adapter;
		private ListView listView;
		private BroadcastReceiver receiver;

		public PayTypeDialog(Context context) {
			super(context, R.style.FullScreenDialog);
			setContentView(R.layout.dialog_pay_type);
			// Back does not cancel the dialog by default, while a touch outside still does; back
			// is handled in onKey instead.
			setCancelable(false);
			setCanceledOnTouchOutside(true);
			setOnKeyListener(this);

			adapter = new ItemListAdapter(appContext);
			if (payTypes == null || payTypes.size() <= 0) {
				loadPayTypes();

				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (payTypes != null && payTypes.size() > 0) {
							adapter.setItems(payTypes);
							adapter.notifyDataSetChanged();
						}
					}
				};
				LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter(ACTION_PAYTYPE_LOADED));
				setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
					}
				});
			} else {
				adapter.setItems(payTypes);
			}

			listView = findViewById(R.id.item_list);
			listView.setAdapter(adapter);
			listView.setEmptyView(findViewById(R.id.empty));
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView adapterView, View view, int i, long l) {
					PartyInfo info = adapter.getItemAt(i);
					if (info != null) {
						setPayType(info);
					}
					// The dialog closes even when the tapped position holds no item.
					dismiss();
				}
			});
			findViewById(R.id.title).setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (view == null) {
				return;
			}

			switch (view.getId()) {
				case R.id.title:
					dismiss();
					break;
			}
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Every key-down event is consumed, and back dismisses the dialog only on key-up.
			if (event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}

			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dismiss();
					return true;
				default:
					return false;
			}
		}
	}

	/**
	 * Works like PayTypeDialog for packages, but also shows an empty-list message when the load
	 * returns no packages, and a pick starts that package's details request.
	 */
	private class PackageDialog extends Dialog implements OnClickListener, DialogInterface.OnKeyListener {
		private TextView emptyView;
		private ListView listView;
		private VipPackageAdapter adapter;
		private BroadcastReceiver receiver;

		public PackageDialog(Context context) {
			super(context, R.style.FullScreenDialog);
			setContentView(R.layout.dialog_vip_package);
			setCancelable(false);
			setCanceledOnTouchOutside(true);
			setOnKeyListener(this);

			emptyView = findViewById(R.id.empty);
			adapter = new VipPackageAdapter(appContext);
			if (packages == null || packages.size() <= 0) {
				loadPackages();

				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (packages != null && packages.size() > 0) {
							adapter.setPackages(packages);
							adapter.notifyDataSetChanged();
						} else {
							// Reached when the broadcast arrives with an empty list, so the empty
							// view shows text instead of staying blank.
							emptyView.setText("暂无套餐");
						}
					}
				};
				LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter(ACTION_PACKAGE_LOADED));
				setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
					}
				});
			} else {
				adapter.setPackages(packages);
			}

			listView = findViewById(R.id.item_list);
			listView.setAdapter(adapter);
			listView.setEmptyView(emptyView);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView adapterView, View view, int i, long l) {
					VipPackage vp = adapter.getPackage(i);
					if (vp != null) {
						setVipPackage(vp);
						// The details request runs after selection, so the identity check in
						// loadPackageDetails accepts its response.
						loadPackageDetails(vp);
					}
					dismiss();
				}
			});
			findViewById(R.id.title).setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (view == null) {
				return;
			}

			switch (view.getId()) {
				case R.id.title:
					dismiss();
					break;
			}
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}

			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dismiss();
					return true;
				default:
					return false;
			}
		}
	}

	/**
	 * Edits one commission entry. Tapping the name reopens the employee picker with the current
	 * employee as extra_default, while tapping the title saves the amount into the adapter.
	 */
	public class DeductDialog extends Dialog implements OnClickListener {
		private TextView nameView;
		private EditText amountEdit;
		private final boolean isAdd;
		private final DeductInfo deductInfo;
		private final DeductAdapter deductAdapter;

		public DeductDialog(Context context, DeductInfo deductInfo, DeductAdapter deductAdapter, boolean isAdd) {
			super(context, R.style.FullScreenDialog);
			setContentView(R.layout.deduct_dialog);
			setCancelable(false);
			setCanceledOnTouchOutside(true);

			this.deductInfo = deductInfo;
			this.deductAdapter = deductAdapter;
			this.isAdd = isAdd;
			nameView = findViewById(R.id.employee_name);
			nameView.setText(deductInfo.employee_name);
			amountEdit = findViewById(R.id.deduct_amount_edit);
			amountEdit.setText(Utils.formatNumber(deductInfo.deduct));

			findViewById(R.id.employee_name).setOnClickListener(this);
			findViewById(R.id.title).setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (view == null) {
				return;
			}

			switch (view.getId()) {
				case R.id.employee_name:
					Employee employee = new Employee();
					employee.guid = deductInfo.employee_guid;
					employee.name = deductInfo.employee_name;
					Parcel p = Parcel.obtain();
					employee.writeToParcel(p);
					p.setDataPosition(0);
					Intent intent = new Intent(hostActivity, SmartFragmentActivity.class);
					intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
					intent.putExtra("extra_default", p.marshall());
					// With isAdd, the result goes through the add path, which reads only
					// extra_data; otherwise the edit path also reads extra_default to know which
					// employee to replace.
					hostActivity.startActivityForResult(intent, isAdd ? REQUEST_CODE_ADD_DEDUCT_EMPLOYEE : REQUEST_CODE_EDIT_DEDUCT_EMPLOYEE);
					hostActivity.overridePendingTransition(R.anim.slide_left, R.anim.slide_right_in);
					dismiss();
					break;
				case R.id.title:
					// The entry is saved as a copy, so the adapter's current entry is not changed
					// unless validation passes.
					DeductInfo deductInfo = new DeductInfo();
					deductInfo.employee_guid = this.deductInfo.employee_guid;
					deductInfo.employee_name = this.deductInfo.employee_name;
					// Text that cannot be parsed leaves deduct at the value DeductInfo starts
					// with, and the minimum check below then judges it.
					try {
						deductInfo.deduct = Utils.parseDouble(amountEdit.getText().toString());
					} catch (Exception e) {

					}

					// For example, 0.005 is rejected with a toast, while 12.5 passes.
					if (deductInfo.deduct < 0.01) {
						Utils.showToast(getContext(), "提成金额不能小于0.01元");
						return;
					}

					// Saving hides the package commission row but keeps its text, so confirm still
					// requires the list to be non-empty.
					deductLayout.setVisibility(View.GONE);

					this.deductAdapter.updateOrAddDeduct(deductInfo);
					dismiss();
					break;
			}
		}
	}

	/**
	 * A bottom sheet three quarters of the screen tall, with two tabs in a ViewPager: plain
	 * vouchers and package vouchers. In onAttach it looks up the recharge fragment through the
	 * host SmartFragmentActivity.
	 */
	public static class VoucherDialogFragment extends DialogFragment implements OnClickListener, DialogInterface.OnKeyListener {

		private TextView titleView;
		private PackageRechargeFragment rechargeFragment;

		private ViewPager viewPager;
		private TabPagerAdapter pagerAdapter;

		/**
		 * Holds the TabHolder entries; each entry's list index is also its page position and its
		 * tab view tag.
		 */
		private List tabs = new ArrayList();
		/**
		 * Starts at -1, so the initial selectTab(0) is not skipped as already current.
		 */
		private int currentTab = -1;

		private OnClickListener tabClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view == null) {
					return;
				}
				// The tag set in onViewCreated is the tab index.
				Integer tab = (Integer) view.getTag();
				if (tab != null) {
					selectTab(tab);
				}
			}
		};

		private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				selectTab(position);
			}
		};

		private class TabHolder {
			BaseFragment fragment;
			RelativeLayout tabView;
		}

		/**
		 * Shows the target tab's fragment, hides only the previously current one, marks the tab
		 * views and moves the pager; it returns early when the position is already current.
		 */
		private void selectTab(int position) {
			if (currentTab == position) {
				return;
			}

			for (int i = 0; i < tabs.size(); i++) {
				TabHolder holder = (TabHolder) tabs.get(i);
				if (i == position) {
					holder.fragment.onShowPage();
					holder.tabView.setSelected(true);
				} else {
					if (i == currentTab) {
						holder.fragment.onHidePage();
					}
					holder.tabView.setSelected(false);
				}
			}
			viewPager.setCurrentItem(position);
			currentTab = position;
			updateTitle(position);
		}

		/**
		 * Tab 0 gets the plain-voucher title and tab 1 the package-voucher title; any other index
		 * clears it.
		 */
		private void updateTitle(int tab) {
			switch (tab) {
				case 0:
					titleView.setText("请选择代金券");
					break;
				case 1:
					titleView.setText("请选择券包");
					break;
				default:
					titleView.setText("");
					break;
			}
		}

		/**
		 * Serves pages straight from tabs, so the page count follows the holders added in
		 * onViewCreated.
		 */
		public class TabPagerAdapter extends FragmentPagerAdapter {

			public TabPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public int getCount() {
				return tabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return ((TabHolder) tabs.get(position)).fragment;
			}
		}

		public static VoucherDialogFragment newInstance() {
			Bundle args = new Bundle();
			VoucherDialogFragment fragment = new VoucherDialogFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			// Requires the host to be a SmartFragmentActivity whose getFragment returns a
			// PackageRechargeFragment; any other host makes this cast throw.
			rechargeFragment = (PackageRechargeFragment) ((SmartFragmentActivity) context).getFragment();
		}

		@Override
		public void onClick(View view) {
			if (view == null) {
				return;
			}

			switch (view.getId()) {
				case R.id.cancel_button:
					dismiss();
					break;
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(STYLE_NO_TITLE, 0);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.voucher_dialog_fragment, container, false);
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}

			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dismiss();
					return true;
				default:
					break;
			}
			return false;
		}

		@Override
		public void onStart() {
			super.onStart();
			// These settings are applied in onStart because the dialog and its window exist by
			// then.
			getDialog().setCancelable(false);
			getDialog().setCanceledOnTouchOutside(true);
			getDialog().setOnKeyListener(this);

			Window window = getDialog().getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.BottomDialogAnimation);
			window.getDecorView().setPadding(0, 0, 0, 0);

			WindowManager.LayoutParams attrs = window.getAttributes();
			attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
			// For example, a display 1920 pixels tall gives a sheet height of 1440 pixels.
			attrs.height = getActivity().getResources().getDisplayMetrics().heightPixels * 3 / 4;
			window.setAttributes(attrs);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			view.findViewById(R.id.cancel_button).setOnClickListener(this);
			titleView = view.findViewById(R.id.dialog_title);
			viewPager = view.findViewById(R.id.view_pager);
			pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(pageChangeListener);

			// Tab 0 is the plain-voucher page, with tag 0 matching its index in tabs.
			TabHolder holder = new TabHolder();
			holder.fragment = new VoucherSelectFragment();
			holder.tabView = view.findViewById(R.id.tab_1);
			holder.tabView.setOnClickListener(tabClickListener);
			holder.tabView.setTag(0);
			tabs.add(0, holder);

			holder = new TabHolder();
			holder.fragment = new PackageVoucherSelectFragment();
			holder.tabView = view.findViewById(R.id.tab_2);
			holder.tabView.setOnClickListener(tabClickListener);
			holder.tabView.setTag(1);
			tabs.add(1, holder);

			// Selects the first tab before notifying the adapter of the two pages just added.
			selectTab(0);
			pagerAdapter.notifyDataSetChanged();
		}
	}

}
