/*
 * Shows vouchers in a list and passes the tapped one to the recharge screen that hosts this
 * fragment. Each showing with a built view starts a VoucherListTask unless one is already running.
 * The result refills the adapter's list in place, checks the voucher the host already holds, and
 * posts the UI refresh through HttpManager's handler. The host is found by casting the
 * SmartFragmentActivity's fragment to RechargeFragment or PackageRechargeFragment, and each
 * attempt's exceptions are swallowed so a host of the other type is passed over.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.fragment.BaseFragment;
import app.task.VoucherListTask;

import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.Voucher;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VoucherSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private Context appContext;
	private Activity activity;

	/**
	 * The same list object the adapter is built on; loads clear and refill it.
	 */
	private List vouchers = new ArrayList();
	private MultiTypeAdapter adapter;
	private ListView listView;
	private TextView emptyView;

	private VoucherListTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		appContext = activity.getApplicationContext();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_voucher_select,
				container, false);
		initViews(view);

		mCreated = true;

		// If the page was marked as showing before the view existed, the load starts here, since
		// onShowPage needs mCreated.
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

		adapter = new MultiTypeAdapter(getActivity(), vouchers,
				R.layout.item_voucher_select) {
			@Override
			public void convert(ViewHolder holder, Object obj) {
				Voucher item = (Voucher) obj;
				bind(holder, item);
			}

			public void bind(ViewHolder holder, Voucher item) {
				TextView price = (TextView) holder.findViewById(R.id.voucher_price);
				TextView name = (TextView) holder.findViewById(R.id.name);
				TextView validDays = (TextView) holder.findViewById(R.id.voucher_valid_days);
				TextView desc = (TextView) holder.findViewById(R.id.voucher_desc);

				ImageView check = (ImageView) holder.findViewById(R.id.iv_check);
				// The check mark follows the isSelected flag set during load.
				check.setVisibility(item.isSelected ? View.VISIBLE:View.GONE);

				price.setText(Utils.formatNumber(item.price));
				name.setText(item.name);

				// Each row also shows its usage notes and its valid-day count, each with a label.
				desc.setText("使用说明：" + item.desc);
				validDays.setText("有效天数：" + item.validDays);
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

	private void loadVouchers() {
		// Guards against a load in flight; it is cleared in onResult once a usable result arrives.
		if (loadTask != null) {
			return;
		}

		emptyView.setText("加载中...");
		loadTask = new VoucherListTask(activity, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(TaskResult tr, Object... params) {
				List vouchers = (List) params[0];

				// A finishing or missing activity returns early with loadTask still set, so later
				// showings start no new load.
				if (activity == null || activity.isFinishing()) {
					return;
				}

				loadTask = null;

				VoucherSelectFragment.this.vouchers.clear();

				Voucher selectedVoucher = null;
				// The two lookups run in order. A cast or call that fails leaves the earlier
				// value, so the voucher comes from whichever host type fits.
				try {
					selectedVoucher = ((RechargeFragment) ((SmartFragmentActivity) activity).getFragment()).getVoucher();
				} catch (Exception ignore) {
				}

				try {
					selectedVoucher = ((PackageRechargeFragment) ((SmartFragmentActivity) activity).getFragment()).getVoucher();
				} catch (Exception ignore) {
				}

				if (selectedVoucher == null) {
					VoucherSelectFragment.this.vouchers.addAll(vouchers);
				} else {
					// With a host selection, each flag is rewritten by id; for example, selected
					// id 12 with items 5 and 12 checks only 12. With no selection, the flags stay
					// as loaded.
					for (Object o : vouchers) {
						Voucher item = (Voucher) o;
						item.isSelected = item.id == selectedVoucher.id;
						VoucherSelectFragment.this.vouchers.add(item);
					}
				}

				// The refresh is posted through HttpManager's handler; the empty text changes from
				// the loading message to the no-data one.
				HttpManager.getInstance().getHandler().post(new Runnable() {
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
		// A RechargeFragment host gets setVoucher and closes its picker, and a
		// PackageRechargeFragment host gets applyVoucher and closes its dialog; a failing step in
		// either block is swallowed.
		try {
			RechargeFragment fragment = (RechargeFragment) ((SmartFragmentActivity) activity).getFragment();
			fragment.setVoucher((Voucher) vouchers.get(position));
			fragment.getVoucherPicker().dismiss();
		} catch (Exception ignore) {
		}

		try {
			PackageRechargeFragment fragment = (PackageRechargeFragment) ((SmartFragmentActivity) activity).getFragment();
			fragment.applyVoucher((Voucher) vouchers.get(position));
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
		// Cleared first, so later onShowPage calls skip loading while no view exists.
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
