/*
 * Shows a bottom-anchored dialog with two pages in a ViewPager: vouchers at index 0 and coupons at
 * index 1, each a child fragment. The factory flattens both lists into byte arrays in the
 * arguments Bundle. onCreate rebuilds them, and then onViewCreated builds the tab holders, the
 * count labels and the pager. Tab clicks and pager swipes both go through selectTab, which keeps
 * currentIndex, the tab views' selected state and the pages' show/hide calls in step. The viewOnly
 * flag read from the arguments is handed to both page fragments.
 */
package app.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragment.BaseFragment;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.PurchasedCoupon;
import com.draveto.auto.business.ui.fragment.CouponListFragment;
import com.draveto.auto.business.ui.fragment.VoucherSelectFragment;
import com.draveto.auto.customer.data.model.MyVoucher;

import java.util.ArrayList;
import java.util.List;

public class CouponVoucherDialog extends DialogFragment implements View.OnClickListener {

    private ViewPager pager;

    /**
     * Starts at -1 so the first selectTab(0) from onViewCreated passes the equality check and
     * runs; with -1 no page gets onHidePage on that first call.
     */
    private int currentIndex = -1;

    /**
     * Filled only in onCreate, in the same order the items were written into the arguments;
     * coupons holds PurchasedCoupon items and vouchers holds MyVoucher items.
     */
    private ArrayList coupons = new ArrayList();
    private ArrayList vouchers = new ArrayList();
    /** The pages only show the lists; false where an order is paid with them (CollectOrderDetailsActivity). */
    private boolean viewOnly = true;

    /**
     * TabHolder entries indexed by page position. Each position equals the Integer tag set on that
     * tab's view, which is how a tab click is mapped back to a page.
     */
    private List tabs = new ArrayList();

    /**
     * Reads the Integer tag set in onViewCreated; a null view or a view without a tag is ignored.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            Integer tag = (Integer) view.getTag();
            if (tag == null) {
                return;
            }
            selectTab(tag);
        }
    };

    /**
     * Keeps the tab highlight in step with swipes. When selectTab itself calls setCurrentItem, any
     * resulting onPageSelected carries the same index and returns at once, because currentIndex is
     * updated before the pager moves.
     */
    private ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            super.onPageSelected(i);
            selectTab(i);
        }
    };

    public CouponVoucherDialog() {
    }

    /** The lists to look at only (the car screen's badge). */
    public static CouponVoucherDialog newInstance(List coupons, List vouchers) {
        return newInstance(coupons, vouchers, true);
    }

    /**
     * Each list goes into its own Parcel as an int count followed by every item's writeToParcel
     * output, then is marshalled to bytes. A null list is written as count 0. For example, two
     * coupons give the int 2 and then two coupon records. Items that are not of the expected type
     * throw ClassCastException at the cast.
     */
    public static CouponVoucherDialog newInstance(List coupons, List vouchers, boolean viewOnly) {
        Bundle args = new Bundle();
        args.putBoolean("key_view_only", viewOnly);
        Parcel p = Parcel.obtain();
        p.writeInt(coupons == null ? 0 : coupons.size());
        if (coupons != null) {
            for (int i = 0; i < coupons.size(); ++i) {
                PurchasedCoupon e = (PurchasedCoupon) coupons.get(i);
                e.writeToParcel(p);
            }
        }
        p.setDataPosition(0);
        byte[] b = p.marshall();
        args.putByteArray("key_coupon_list", b);
        // The parcel goes back to the pool once its bytes are copied out by marshall, and it is
        // not touched afterwards.
        p.recycle();

        p = Parcel.obtain();
        p.writeInt(vouchers == null ? 0 : vouchers.size());
        if (vouchers != null) {
            for (int i = 0; i < vouchers.size(); ++i) {
                MyVoucher e = (MyVoucher) vouchers.get(i);
                e.writeToParcel(p);
            }
        }
        p.setDataPosition(0);
        b = p.marshall();
        args.putByteArray("key_voucher_list", b);
        p.recycle();

        CouponVoucherDialog dialog = new CouponVoucherDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns early when the index is already current. Otherwise the new page gets onShowPage,
     * only the previously current page gets onHidePage, and every tab view's selected state is
     * set. The index is recorded before the pager moves. For example, going from 0 to 1 calls
     * onShowPage on page 1 and onHidePage on page 0, deselects tab 0 and selects tab 1.
     */
    private void selectTab(int index) {
        if (currentIndex == index) {
            return;
        }

        for (int i = 0; i < tabs.size(); ++i) {
            TabHolder holder = (TabHolder) tabs.get(i);
            if (i == index) {
                holder.fragment.onShowPage();
                holder.tabView.setSelected(true);
            } else {
                if (i == currentIndex) {
                    holder.fragment.onHidePage();
                }
                holder.tabView.setSelected(false);
            }
        }
        currentIndex = index;
        pager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // Only the left toolbar icon is handled, and it closes the dialog.
        switch (v.getId()) {
            case R.id.iv_left:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

        // Reads back exactly what newInstance wrote: the count first, then that many items, each
        // filled by readFromParcel in write order. A missing byte array leaves its list empty, and
        // a missing Bundle leaves viewOnly at true.
        Bundle args = getArguments();
        if (args != null) {
            viewOnly = args.getBoolean("key_view_only", true);
            byte[] b = args.getByteArray("key_coupon_list");
            if (b != null) {
                Parcel p = Parcel.obtain();
                // After unmarshall the position has to be rewound to 0 so that readInt returns the
                // leading count.
                p.unmarshall(b, 0, b.length);
                p.setDataPosition(0);
                int count = p.readInt();
                for (int i = 0; i < count; ++i) {
                    PurchasedCoupon e = new PurchasedCoupon();
                    e.readFromParcel(p);
                    coupons.add(e);
                }
                p.recycle();
            }

            b = args.getByteArray("key_voucher_list");
            if (b != null) {
                Parcel p = Parcel.obtain();
                p.unmarshall(b, 0, b.length);
                p.setDataPosition(0);
                int count = p.readInt();
                for (int i = 0; i < count; ++i) {
                    MyVoucher e = new MyVoucher();
                    e.readFromParcel(p);
                    vouchers.add(e);
                }
                p.recycle();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_coupon_voucher, container, false);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The back key does not cancel the dialog, but a touch outside it still closes it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(true);

        Window window = getDialog().getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_from_bottom_animation);

        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is five sixths of the display height in pixels, for example 1920 gives 1600,
        // and the width fills the screen.
        wmlp.height = getActivity().getResources().getDisplayMetrics().heightPixels * 5 / 6;
        window.setAttributes(wmlp);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        root.findViewById(R.id.iv_left).setOnClickListener(this);
        TextView title = root.findViewById(R.id.tv_middle);
        title.setText("");
        title.setVisibility(View.GONE);

        TextView couponTextView = root.findViewById(R.id.coupon_tv);
        TextView voucherTextView = root.findViewById(R.id.voucher_tv);

        // An empty list shows a grey placeholder label. Otherwise the label is black with the
        // count appended, so three coupons give the coupon label followed by x3.
        if (coupons.size() == 0) {
            couponTextView.setText("暂无优惠券");
            couponTextView.setTextColor(0xFF999999);
        } else {
            couponTextView.setText("优惠券x" + coupons.size());
            couponTextView.setTextColor(0xFF000000);
        }

        if (vouchers.size() == 0) {
            voucherTextView.setTextColor(0xFF999999);
            voucherTextView.setText("暂无代金券");
        } else {
            voucherTextView.setText("代金券x" + vouchers.size());
            voucherTextView.setTextColor(0xFF000000);
        }

        pager = root.findViewById(R.id.pager);
        // The adapter reads tabs each time it is asked, so it can be attached before the holders
        // are added. The notifyDataSetChanged at the end makes the pager pick up the two pages.
        PagerAdapter adapter = new CouponPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(pageListener);

        // The voucher page is added at index 0 and the coupon page at index 1. The tags 0 and 1
        // must match these list positions for tab clicks to open the right page.
        TabHolder holder = new TabHolder();
        holder.fragment = VoucherSelectFragment.newInstanceWithVouchers(vouchers, viewOnly);
        holder.tabView = (RelativeLayout) root.findViewById(R.id.voucher_layout);
        holder.tabView.setOnClickListener(tabClickListener);
        holder.tabView.setTag(0);
        tabs.add(0, holder);

        holder = new TabHolder();
        holder.fragment = CouponListFragment.newInstanceWithViewOnly(coupons, viewOnly);
        holder.tabView = (RelativeLayout) root.findViewById(R.id.coupon_layout);
        holder.tabView.setOnClickListener(tabClickListener);
        holder.tabView.setTag(1);
        tabs.add(1, holder);

        // Makes the voucher page the initial page and highlights its tab.
        selectTab(0);

        adapter.notifyDataSetChanged();
    }

    /**
     * Pairs a tab's clickable layout with the page fragment that it shows.
     */
    private class TabHolder {
        RelativeLayout tabView;
        BaseFragment fragment;
    }

    /**
     * Serves pages straight from tabs, so the page count and order follow that list.
     */
    public class CouponPagerAdapter extends FragmentPagerAdapter {

        public CouponPagerAdapter(FragmentManager manager) {
            super(manager);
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
}
