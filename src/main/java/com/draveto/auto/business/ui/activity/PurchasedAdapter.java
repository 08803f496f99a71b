/*
 * Binds the rows of the purchased-items tree list, choosing the binding by the row's layout. Item
 * rows show the name and remaining count, plus the expiry date for the guid 0 group. Their count
 * field and minus and plus icons are wired to listeners that write select_count back to the model.
 * Header rows show the package name, an optional car limit, the node icon and, except for guid 0,
 * the package expiry. The placeholder rows only toggle their divider, and separators and footers
 * fall through with no binding.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.business.data.model.MyPurchased;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;
import com.draveto.auto.util.unlimitedclassify.Node;
import com.draveto.auto.util.unlimitedclassify.UnlimitedClassifyAdapter;

import java.util.List;

class PurchasedAdapter extends UnlimitedClassifyAdapter {
    final MyPaidList2Activity activity;
    private SparseArray watchers = new SparseArray();
    /**
     * Position of the row whose count field was last touched, or -1 before any touch. Focus is
     * given by position, so it follows the data rather than a recycled view.
     */
    int selectedPosition = -1;

    PurchasedAdapter(MyPaidList2Activity activity, Context context, List mData,
            MultiTypeAdapter.ItemTypeSupport itemTypeSupport) {
        super(context, mData, itemTypeSupport);
        this.activity = activity;
    }

    /**
     * Runs for each row as it is bound; item rows are rebound after every count change made
     * through the minus and plus listeners.
     */
    @Override
    public void convert(final ViewHolder holder, final Node node) {
        TextView tvPackageName;
        TextView tvExpireDateOrCount;
        TextView tvLimitedCar, tvPackageItemName;
        EditText etCount;
        ImageView ivDecrease, ivIncrease;
        switch (holder.getLayoutId()) {
            case R.layout.item_my_paid_mode_3:
                tvPackageItemName = (TextView) holder.findViewById(R.id._name);
                tvExpireDateOrCount = (TextView) holder.findViewById(R.id._guard);

                etCount = (EditText) holder.findViewById(R.id.et_count);
                tvPackageItemName.setText(((MyPurchased) node.getNodeLabel()).name);
                if (((MyPurchased) node.getNodeLabel()).package_guid == 0) {
                    // Items in the guid 0 group show their own date first; expire_ts is in seconds
                    // and is scaled to milliseconds, so 1000 becomes 1000000.
                    tvExpireDateOrCount.setText(String.format("%s\n剩余数量：%s",
                            DateUtils2.formatDate(((MyPurchased) node.getNodeLabel()).expire_ts * 1000L),
                            ((MyPurchased) node.getNodeLabel()).remain_count));
                } else {
                    tvExpireDateOrCount.setText(String.format("剩余数量：%s",
                            ((MyPurchased) node.getNodeLabel()).remain_count));
                }

                View dividerUnderlineItem = holder.findViewById(R.id.divider_underline_item);
                // disableUnderLine is set only on the last row of each package, so the divider is
                // hidden just above the footer.
                dividerUnderlineItem.setVisibility(!((MyPurchased) node.getNodeLabel()).disableUnderLine ? View.VISIBLE : View.GONE);

                etCount.setOnTouchListener(new FocusTouchListener(this, holder));
                // Only the touched row's field takes focus, and every other rebound field drops
                // it.
                if (selectedPosition == holder.getPosition()) {
                    etCount.requestFocus();
                } else {
                    etCount.clearFocus();
                }

                ivDecrease = (ImageView) holder.findViewById(R.id.iv_decrease);
                ivIncrease = (ImageView) holder.findViewById(R.id.iv_increase);
                ivDecrease.setOnClickListener(new DecreaseClickListener(this, etCount, node, holder));
                ivIncrease.setOnClickListener(new IncreaseClickListener(this, etCount, node, holder));
                // Each field keeps its own watcher in a tag, so one watcher is made per field and
                // it is removed before the text is set.
                TextWatcher watcher = (TextWatcher) etCount.getTag(R.id.et_count);
                if (watcher == null) {
                    watcher = new CountTextWatcher(this, holder, etCount, ivDecrease, ivIncrease);
                    etCount.setTag(R.id.et_count, watcher);
                } else {
                    // Removing the watcher before setText keeps the bind itself from running
                    // afterTextChanged, which would write the value back and call refreshTotals a
                    // second time.
                    etCount.removeTextChangedListener(watcher);
                }
                etCount.setText(String.valueOf(((MyPurchased) node.getNodeLabel()).select_count));
                // Colour and icons use the same rule as CountTextWatcher: any count above 0 gives
                // the active look.
                etCount.setTextColor(((MyPurchased) node.getNodeLabel()).select_count > 0
                        ? 0xFF5EA2FF : 0xFF999999);
                ivDecrease.setImageResource(((MyPurchased) node.getNodeLabel()).select_count > 0
                        ? R.drawable.minus_sign2 : R.drawable.minus_sign);
                ivIncrease.setImageResource(((MyPurchased) node.getNodeLabel()).select_count > 0
                        ? R.drawable.plus_used : R.drawable.plus_normal);
                // Reattached after the text is set, so only the user's edits reach the watcher.
                etCount.addTextChangedListener(watcher);
                // Puts the cursor after the last digit, so "12" gets index 2.
                etCount.setSelection(etCount.getText().toString().length());

                // Totals are recomputed on every item bind, so the sum stays current even when a
                // row is rebound without an edit.
                activity.refreshTotals();

                break;
            case R.layout.item_my_paid_mode_0:
                tvPackageName = (TextView) holder.findViewById(R.id.tv_package_name);
                tvLimitedCar = (TextView) holder.findViewById(R.id.tv_limited_car);
                tvExpireDateOrCount = (TextView) holder.findViewById(R.id.tv_expire_date);

                MyPurchased mp = (MyPurchased) node.getNodeLabel();
                // The car limit line is shown only when limited_car is non-empty, and is hidden
                // otherwise so a recycled view does not keep an old value.
                if (!TextUtils.isEmpty(mp.limited_car)) {
                    tvLimitedCar.setText("仅限: " + mp.limited_car);
                    tvLimitedCar.setVisibility(View.VISIBLE);
                } else {
                    tvLimitedCar.setVisibility(View.GONE);
                }
                ImageView iconImage = (ImageView) holder.findViewById(R.id.icon);
                iconImage.setImageResource(node.getIcon());
                tvPackageName.setText(mp.package_name);
                // The guid 0 group has no package date on its header, since its items each show
                // their own.
                if (mp.package_guid == 0) {
                    tvExpireDateOrCount.setVisibility(View.GONE);
                } else {
                    tvExpireDateOrCount.setText(DateUtils2.formatDate(mp.expire_ts * 1000L));
                    tvExpireDateOrCount.setVisibility(View.VISIBLE);
                }
                break;
            // The placeholder rows have only a divider to set.
            case R.layout.item_my_paid_mode_4:
                View dividerEmptyService = holder.findViewById(R.id.divider_underline_item);
                dividerEmptyService.setVisibility(!((MyPurchased) node.getNodeLabel()).disableUnderLine ? View.VISIBLE : View.GONE);
                break;
            case R.layout.item_my_paid_mode_5:
                View dividerEmptyEntity = holder.findViewById(R.id.divider_underline_item);
                dividerEmptyEntity.setVisibility(!((MyPurchased) node.getNodeLabel()).disableUnderLine ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

}
