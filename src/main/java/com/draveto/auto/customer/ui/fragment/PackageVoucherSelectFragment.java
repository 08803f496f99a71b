/*
 * Shows package vouchers in a list and passes the tapped one to the recharge screen that hosts
 * this fragment. When the page is shown with its view built, a PackageVoucherListTask loads the
 * vouchers. The result fills the shared list in place, marks the voucher the host already holds,
 * and refreshes the adapter on the UI thread. The host is reached by casting the
 * SmartFragmentActivity's fragment to RechargeFragment or PackageRechargeFragment, and each
 * attempt is wrapped so a mismatched type is ignored.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.task.PackageVoucherListTask;

import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.PackageVoucher;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PackageVoucherSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private Activity activity;

	/**
	 * Backing list handed to the adapter; loads clear and refill this same object instead of
	 * replacing it.
	 */
	private List packageVouchers = new ArrayList();
	private MultiTypeAdapter adapter;
	private ListView listView;
	private TextView emptyView;

	private PackageVoucherListTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_package_voucher_select,
				container, false);
		initViews(view);

		mCreated = true;

		// A page marked as showing before its view existed gets its load here, because onShowPage
		// loads only once mCreated is true.
		if (mShowing) {
			onShowPage();
		}

		return view;
	}

	private void initViews(View view) {
		listView = view.findViewById(android.R.id.list);
		emptyView = view.findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);

		adapter = new MultiTypeAdapter(getActivity(), packageVouchers,
				R.layout.item_package_voucher_select) {
			@Override
			public void convert(ViewHolder holder, Object obj) {
				PackageVoucher item = (PackageVoucher) obj;
				bind(holder, item);
			}

			public void bind(ViewHolder holder, PackageVoucher item) {
				TextView price = (TextView) holder.findViewById(R.id.voucher_price);
				TextView name = (TextView) holder.findViewById(R.id.name);
				TextView desc = (TextView) holder.findViewById(R.id.voucher_desc);

				ImageView check = (ImageView) holder.findViewById(R.id.iv_check);
				check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);

				price.setText(Utils.formatNumber(item.totalPrice));
				name.setText(item.name);
				desc.setText("备注：" + item.remark);
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
		if (mCreated) {
			loadVouchers();
		}
	}

	// 加载套餐代金券
	private void loadVouchers() {
		// Guards against a load already in flight: while a task exists, repeated onShowPage calls
		// start nothing.
		if (loadTask != null) {
			return;
		}

		emptyView.setText("加载中...");
		loadTask = new PackageVoucherListTask(getActivity(), new ConfirmCallback() {
			@Override
			public void onTaskStarted() {

			}

			@Override
			public void onResult(TaskResult tr, Object... params) {
				List packageVouchers = (List) params[0];

				// Returning here leaves loadTask set, so later loads on this fragment are skipped.
				if (activity == null || activity.isFinishing()) {
					return;
				}

				loadTask = null;

				PackageVoucherSelectFragment.this.packageVouchers.clear();

				PackageVoucher selectedPackageVoucher = null;
				// Two lookups run in order. Whichever cast fits the host supplies the current
				// voucher, and a failing cast leaves the earlier value in place.
				try {
					selectedPackageVoucher = ((RechargeFragment) ((SmartFragmentActivity) activity).getFragment()).getPackageVoucher();
				} catch (Exception ignore) {
				}

				try {
					selectedPackageVoucher = ((PackageRechargeFragment) ((SmartFragmentActivity) activity).getFragment()).getPackageVoucher();
				} catch (Exception ignore) {
				}

				if (selectedPackageVoucher == null) {
					PackageVoucherSelectFragment.this.packageVouchers.addAll(packageVouchers);
				} else {
					// With a selection, each item's flag is reset by id match; for example,
					// selected id 7 with items 3, 7 and 9 leaves only 7 checked. Without a
					// selection, the flags stay as loaded.
					for (Object o : packageVouchers) {
						PackageVoucher item = (PackageVoucher) o;
						item.isSelected = item.id == selectedPackageVoucher.id;
						PackageVoucherSelectFragment.this.packageVouchers.add(item);
					}
				}

				// The empty text switches from the loading message to the no-data one, and the
				// adapter refreshes, both through runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						emptyView.setText("无");
						refreshAdapter();
					}
				});
			}
		});
		loadTask.start();
	}

	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Tries a RechargeFragment host first and a PackageRechargeFragment host second. For each,
		// a cast that does not fit throws and is swallowed, and a host that fits receives the
		// voucher and closes its picker.
		try {
			RechargeFragment fragment = (RechargeFragment) ((SmartFragmentActivity) activity).getFragment();
			fragment.setPackageVoucher((PackageVoucher) packageVouchers.get(position));
			fragment.getVoucherPicker().dismiss();
		} catch (Exception ignore) {
		}

		try {
			PackageRechargeFragment fragment = (PackageRechargeFragment) ((SmartFragmentActivity) activity).getFragment();
			fragment.applyPackageVoucher((PackageVoucher) packageVouchers.get(position));
			fragment.getVoucherDialog().dismiss();
		} catch (Exception ignore) {
		}
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	@Override
	public void onDestroyView() {
		// Cleared before the view goes away, so onShowPage will not load into a destroyed view.
		mCreated = false;
		super.onDestroyView();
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
