/*
 * Lets the user pick one voucher, enter the amount to deduct, and pass a payment item to
 * CollectOrderDetailsActivity. The factory methods pack the vouchers into a parcel byte array in
 * the fragment arguments, and onCreateView unpacks them into the list the adapter shows. Selection
 * lives in each voucher's isSelected flag, which shows or hides the row's stamp and deduction
 * field. A TextWatcher on the deduction field writes the typed amount back into the voucher's
 * usePrice. In view-only mode rows cannot be selected and the use button is hidden.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.customer.data.model.MyVoucher;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;
import app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoucherSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private CollectOrderDetailsActivity collectActivity;

    private ListView listView;
    private TextView emptyView;

    private Context appContext;
    /**
     * The adapter is built over this same list, so selection flags and usePrice changes are
     * visible to both.
     */
    private List vouchers = new ArrayList();

    private MultiTypeAdapter adapter;

    private boolean viewOnly = false;

    public static VoucherSelectFragment newInstance(List data) {
        // The plain factory builds a selectable list, not a view-only one.
        return newInstanceWithVouchers(data, false);
    }

    public static VoucherSelectFragment newInstanceWithVouchers(List data, boolean viewOnly) {
        VoucherSelectFragment fragment = new VoucherSelectFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra_view_only", viewOnly);
        // With null data no byte array is stored, and onCreateView then shows an empty list.
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            // The count is written first so the reader knows how many records follow; for example,
            // three vouchers are written as the int 3 followed by three records.
            parcel.writeInt(data.size());

            MyVoucher voucher;
            Iterator it = data.iterator();
            while (it.hasNext()) {
                voucher = (MyVoucher) it.next();
                voucher.writeToParcel(parcel);
            }
            parcel.setDataPosition(0);

            args.putByteArray("extra_list_data", parcel.marshall());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments are read without a null check, so instances must come from the factory
        // methods.
        viewOnly = args.getBoolean("extra_view_only", false);

        byte[] data = args.getByteArray("extra_list_data");
        // Cleared so a recreated view does not add the vouchers a second time.
        vouchers.clear();
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);

            // Records are read back in the same order and count in which newInstanceWithVouchers
            // wrote them.
            int size = parcel.readInt();
            MyVoucher voucher;
            for (int i = 0; i < size; i++) {
                voucher = new MyVoucher();
                voucher.readFromParcel(parcel);
                vouchers.add(voucher);
            }
            parcel.recycle();
        }

        View v = inflater.inflate(R.layout.fragment_select_voucher, container, false);

        initViews(v);

        mCreated = true;

        if (mShowing) {
            onShowPage();
        }
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // collectActivity stays null under any other host, and the use button calls into it.
        if (activity instanceof CollectOrderDetailsActivity) {
            collectActivity = (CollectOrderDetailsActivity) activity;
        }
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initViews(View v) {
        listView = (ListView) v.findViewById(android.R.id.list);
        emptyView = (TextView) v.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        // Without an item click listener, view-only rows cannot change the selection.
        if (!viewOnly) {
            listView.setOnItemClickListener(this);
        }

        adapter = new MultiTypeAdapter(getActivity(), vouchers, R.layout.item_vip_voucher) {

            private SparseArray watchers = new SparseArray();

            @Override
            public void convert(ViewHolder holder, Object item) {
                bindVoucher(holder, (MyVoucher) item);
            }

            public void bindVoucher(ViewHolder holder, MyVoucher voucher) {
                TextView purchasePrice = (TextView) holder.findViewById(R.id.id_purchase_price);
                TextView voucherPrice = (TextView) holder.findViewById(R.id.id_voucher_price);
                TextView vipVoucherName = (TextView) holder.findViewById(R.id.id_vip_voucher_name);
                TextView validDate = (TextView) holder.findViewById(R.id.id_voucher_valid_time);
                TextView voucherDesc = (TextView) holder.findViewById(R.id.id_voucher_desc);

                ImageView stamp = (ImageView) holder.findViewById(R.id.id_expired_stamp);
                // The stamp and the deduction layout both follow isSelected, so only the selected
                // row shows the amount field.
                stamp.setVisibility(voucher.isSelected ? View.VISIBLE : View.GONE);

                purchasePrice.setText(Utils.formatNumber(voucher.price));
                voucherPrice.setText("原始金额" + Utils.formatNumber(voucher.voucher_price) + "元");
                vipVoucherName.setText(voucher.voucher_name);
                voucherDesc.setText("使用说明：" + voucher.voucher_desc);
                // Creation and expiry timestamps are in seconds and are multiplied by 1000 before
                // formatting.
                validDate.setText("有效时间：" + DateUtils2.formatDotDate(voucher.create_ts * 1000L) + "-" + DateUtils2.formatDotDate(voucher.expire_ts * 1000L));
                TextView voucherMoney = (TextView) holder.findViewById(R.id.id_voucher_money);
                voucherMoney.setText("该抵用券剩余价值" + Utils.formatNumber(voucher.price) + "元，本次抵用");


                View deductionLayout = holder.findViewById(R.id.id_voucher_deduction_layout);
                deductionLayout.setVisibility(voucher.isSelected ? View.VISIBLE : View.GONE);

                TextView deductionPrice = (TextView) holder.findViewById(R.id.id_voucher_deduction_price);
                deductionPrice.setText(Utils.formatNumber(voucher.usePrice));

                // Watchers are looked up by row position; a watcher that is found is detached
                // first so the field never carries it twice.
                TextWatcher watcher = (TextWatcher) watchers.get(holder.getPosition());
                if (watcher == null) {
                    watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Text that is empty or not a number leaves the amount at 0; for
                            // example "12.5" gives 12.5 and "" gives 0.
                            double price = 0;
                            try {
                                price = Double.valueOf(s.toString());
                            } catch (Exception e) {
                            }

                            // The amount is stored on the voucher at the holder's current position
                            // in the adapter's data set.
                            MyVoucher voucher = (MyVoucher) mDataSet.get(holder.getPosition());
                            voucher.usePrice = price;
                        }
                    };
                } else {
                    deductionPrice.removeTextChangedListener(watcher);
                }
                deductionPrice.addTextChangedListener(watcher);

            }
        };
        listView.setAdapter(adapter);

        // The use button is hidden in view-only mode and when there are no vouchers.
        v.findViewById(R.id.id_voucher_use).setVisibility(viewOnly || vouchers.size() <= 0 ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.id_voucher_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This takes the first selected voucher; onItemClick lets at most one be selected.
                MyVoucher useable = null;
                Iterator it = vouchers.iterator();
                MyVoucher voucher;
                while (it.hasNext()) {
                    voucher = (MyVoucher) it.next();
                    if (voucher.isSelected) {
                        useable = voucher;
                        break;
                    }
                }

                if (useable == null) {
                    Utils.showMessage(collectActivity, "请选择代金券");
                    return;
                }

                // The amount must be above 0.01 and no more than the voucher's remaining price.
                // For example, with a price of 50, 0.01 is rejected, 50 is accepted and 50.5 is
                // rejected.
                if (useable.usePrice <= 0.01 || useable.usePrice > useable.price) {
                    Utils.showMessage(collectActivity, "请输入正确的消费金额");
                    return;
                }

                PayItem item = new PayItem();
                // The payment is built with a fixed pay type of -1, the voucher's purchase id and
                // the member card number as the account.
                item.pay_type_guid = -1L;
                item.pay_amount = useable.usePrice;
                item.vip_voucher_id = useable.purchase_id;
                // The host's order must carry vipInfoBrief, or this line throws.
                item.pay_account = collectActivity.order.vipInfoBrief.vip_card_num;
                collectActivity.startPayment(item);
                // The dialog is closed only after the payment has been started.
                collectActivity.getDialogFragment().dismiss();
                return;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyVoucher voucher = (MyVoucher) vouchers.get(position);

        Iterator it = vouchers.iterator();
        MyVoucher temp;
        while (it.hasNext()) {
            temp = (MyVoucher) it.next();
            // Reference equality selects exactly the tapped voucher and clears all the others; the
            // redraw then shows the deduction field for that row alone.
            if (temp == voucher) {
                temp.isSelected = true;
            } else {
                temp.isSelected = false;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
