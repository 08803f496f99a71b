/*
 * Shows a list of purchased coupons. Unless the fragment was opened view-only, a tapped coupon
 * becomes a payment item handed to the hosting order activity. The factory methods serialize the
 * coupons into a Parcel byte array stored in the arguments Bundle. onCreateView rebuilds the list
 * from those bytes each time the view is created and binds it through a multi-type adapter. The
 * base-class flags mCreated and mShowing decide whether onShowPage runs once the view exists.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.business.data.model.PurchasedCoupon;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.fragment.BaseFragment;

public class CouponListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * This is read from the arguments in onCreateView. When it is true, no item click listener is
	 * installed, so rows cannot start a payment.
	 */
	private boolean viewOnly = false;

	/**
	 * This is set only when the host is a CollectOrderDetailsActivity. onItemClick calls into it
	 * to start the payment and to close the dialog.
	 */
	private CollectOrderDetailsActivity collectOrderActivity;

	private Context appContext;

	private ListView listView;

	/**
	 * The adapter is built on this same list instance, so refilling it in onCreateView is what the
	 * rows display.
	 */
	private List coupons = new ArrayList();

	private TextView emptyView;

	private MultiTypeAdapter adapter;

	private void initListView(View container) {
		listView = container.findViewById(android.R.id.list);
		emptyView = container.findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);

		if (!viewOnly) {
			listView.setOnItemClickListener(this);
		}
		adapter = new MultiTypeAdapter(getActivity(), coupons, R.layout.list_item_coupon) {
			public void bindCoupon(ViewHolder holder, PurchasedCoupon item) {
				TextView cPrice = (TextView) holder.findViewById(R.id.price);
				TextView cName = (TextView) holder.findViewById(R.id.name);
				TextView cTime = (TextView) holder.findViewById(R.id.time);

				String price = Utils.formatNumber(item.price);
				cPrice.setText(price);
				// The timestamp is multiplied by 1000L to turn seconds into milliseconds, for
				// example 1500000000 becomes 1500000000000. The long literal keeps the product
				// from overflowing int.
				cTime.setText("过期时间：" +  DateUtils2.formatDotDate(item.expire_timestmap * 1000L));
				cName.setText(item.name);
			}

			@Override
			public void convert(ViewHolder holder, Object item) {
				bindCoupon(holder, (PurchasedCoupon) item);
			}
		};

		listView.setAdapter(adapter);
	}

	public static CouponListFragment newInstance(List coupons) {
		return newInstanceWithViewOnly(coupons, false/*viewOnly*/);
	}

	public static CouponListFragment newInstanceWithViewOnly(List coupons, boolean viewOnly) {
		Bundle args = new Bundle();
		args.putBoolean("extra_view_only", viewOnly);
		if (coupons != null) {
			Parcel p = Parcel.obtain();
			// The count is written first so that onCreateView knows how many coupon records to
			// read. Each writeToParcel call must mirror PurchasedCoupon.readFromParcel.
			p.writeInt(coupons.size());
			for (int i = 0; i < coupons.size(); ++i) {
				((PurchasedCoupon) coupons.get(i)).writeToParcel(p);
			}
			p.setDataPosition(0);
			// The raw parcel bytes go into the Bundle. If coupons is null, no key is stored, and
			// onCreateView then shows an empty list.
			args.putByteArray("extra_list_data", p.marshall());
		}
		CouponListFragment fragment = new CouponListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof CollectOrderDetailsActivity) {
			collectOrderActivity = (CollectOrderDetailsActivity) activity;
		}
		appContext = activity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// This assumes getArguments is non-null, which holds when the fragment is made through
		// newInstance or newInstanceWithViewOnly.
		viewOnly = args.getBoolean("extra_view_only", false);
		byte[] data = args.getByteArray("extra_list_data");

		// The list is cleared first so that re-creating the view does not append the coupons a
		// second time.
		coupons.clear();
		if (data != null) {
			Parcel p = Parcel.obtain();
			p.unmarshall(data, 0, data.length);
			// unmarshall leaves the read position at the end of the data, so it is rewound before
			// readInt.
			p.setDataPosition(0);

			int size = p.readInt();
			for (int i = 0; i < size; ++i) {
				PurchasedCoupon c = new PurchasedCoupon();
				c.readFromParcel(p);
				coupons.add(c);
			}
			p.recycle();
		}

		View view = inflater.inflate(R.layout.fragment_coupon_list, container, false);
		initListView(view);

		// If the page was marked as showing before its view existed, the deferred onShowPage runs
		// now that the list is ready.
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
		// The flag is cleared before super so that mCreated reflects only the lifetime of the view
		// built in onCreateView.
		mCreated = false;

		super.onDestroyView();
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes coupons directly because the adapter is backed by the same list.
		PurchasedCoupon coupon = (PurchasedCoupon) coupons.get(position);
		PayItem item = new PayItem();
		// The payment item carries a zero pay type, the coupon price as the amount, and the coupon
		// id and name.
		item.pay_type_guid = 0L;
		item.pay_amount = coupon.price;

		item.coupon_id = coupon.id;
		item.entity_name = coupon.name;

		collectOrderActivity.startPayment(item);
		// The dialog holding this list is dismissed after the payment has been handed to the
		// activity.
		collectOrderActivity.getDialogFragment().dismiss();
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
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
