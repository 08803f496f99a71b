/*
 * Adapts a list of VipPackage records for a list view, binding each package's name and a
 * multi-line summary of its purchased services and entities with their counts. When a package is
 * limited to certain cars, the summary gains a trailing section that lists those plates in red.
 * The list is replaced through setPackages without notifying the view, and rows keep their widgets
 * in a holder stored in the view's tag. Each row's delete button is tagged with its package, and
 * clicks on it come back to this adapter's onClick.
 */
package com.draveto.auto.customer.ui.fragment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.auto.business.data.model.MyEntity;
import com.draveto.auto.business.data.model.MyService;
import com.draveto.auto.customer.data.model.VipPackage;
import com.draveto.auto.R;

import java.util.ArrayList;

import text.ColoredTextBuilder;

public class CouponPackageAdapter extends BaseAdapter
        implements View.OnClickListener {

    private Context context;
    private ArrayList packages = null;

    private boolean showDelete = false;

    /**
     * One builder is shared by every bind and cleared before reuse; it is rebuilt on each bind
     * that needs it.
     */
    private SpannableStringBuilder summary;

    public CouponPackageAdapter(Context c) {
        context = c;
        packages = new ArrayList();
    }

    /**
     * Returns null when the list is null or the position is at or past its size.
     */
    public VipPackage getPackage(int position) {
        if (packages == null) {
            return null;
        }
        if (position >= packages.size()) {
            return null;
        }
        return (VipPackage) packages.get(position);
    }

    public void setPackages(ArrayList packages) {
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages != null ? packages.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return packages.get(arg0);
    }

    @Override
    public long getItemId(int id) {
        // The row id is the package's guid.
        return ((VipPackage) packages.get(id)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_package, null);
            holder = new PackageViewHolder();
            holder.nameText = convertView.findViewById(R.id.package_name);
            holder.detailText = convertView.findViewById(R.id.purchased_list);
            holder.deleteButton = convertView.findViewById(R.id.btn_delete);
            holder.deleteButton.setOnClickListener(CouponPackageAdapter.this);
            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }

        VipPackage couponPackage = (VipPackage) packages.get(position);
        holder.couponPackage = couponPackage;

        // Only a false value changes the row, by hiding the delete button.
        if (!showDelete) {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.deleteButton.setTag(couponPackage);

        holder.nameText.setText(couponPackage.name);

        // Each service gives one line "name ×n", where n is the size of its own purchasedServices
        // list, and the entities follow the same way, e.g. service A with 2 and entity B with 1
        // gives "A ×2\nB ×1".
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < couponPackage.purchasedServices.size(); index++) {
            MyService service = couponPackage.purchasedServices.get(index);
            if (index != 0) {
                sb.append("\n");
            }
            sb.append(String.format("%s ×%d", service.service_item_name,
                    service.purchasedServices.size()));
        }
        for (int index = 0; index < couponPackage.purchasedEntities.size(); index++) {
            MyEntity entity = couponPackage.purchasedEntities.get(index);
            // The first entity line still needs a newline when service lines come before it.
            if (index != 0 || couponPackage.purchasedServices.size() > 0) {
                sb.append("\n");
            }
            sb.append(String.format("%s ×%d", entity.entity_name,
                    entity.purchasedEntities.size()));
        }

        if (!couponPackage.limitedCar.isEmpty()) {
            if (summary == null) {
                summary = new SpannableStringBuilder();
            } else {
                summary.clear();
            }

            ColoredTextBuilder sb2 = new ColoredTextBuilder(sb.toString());
            // Adds a header, then each non-empty plate followed by ";\n"; empty entries are
            // skipped.
            sb2.append("\n仅限车辆:");
            for (String car : couponPackage.limitedCar) {
                if (!TextUtils.isEmpty(car)) {
                    sb2.append(car).append(";\n");
                }
            }
            // Passes the range of the last two characters of the built text to highlight.
            sb2.highlight(sb2.length() - 2, sb2.length());

            // summary receives sb2's string form plus its own red span, which runs from the first
            // '仅' character to the end.
            int keyWordIndex = sb2.indexOf('仅');

            summary.append(sb2.toString());
            summary.setSpan(new ForegroundColorSpan(0xFFFF0000),
                    keyWordIndex, summary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.detailText.setText(summary);
        } else {
            holder.detailText.setText(sb.toString());
        }

        return convertView;
    }

    /**
     * Clicks from views without a package tag are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == null || v.getTag() == null) {
            return;
        }

        VipPackage couponPackage = (VipPackage) v.getTag();
    }

    class PackageViewHolder {
        VipPackage couponPackage;
        TextView nameText;
        TextView detailText;
        ImageView deleteButton;
    }
}
