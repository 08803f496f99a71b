/*
 * Feeds a ListView with car rows taken from a list the caller hands over through setCars. Each row
 * shows name and phone, the plate's display name, an optional brand and remark, and a checked or
 * unchecked icon. Row views are looked up once per inflated row and cached in a CarViewHolder
 * stored as the row's tag, so recycled rows skip the lookups.
 */
package com.draveto.auto.customer.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.auto.model.CarInfo;
import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.List;

// 车辆信息 List
public class CarInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays null until setCars is called; getCount reports 0 for null, so the list draws no rows
     * before then.
     */
    private List cars = null;

    public CarInfoAdapter(Context context) {
        this.context = context;
    }

    public List getCars() {
        return cars;
    }

    /**
     * Returns null both when no list is set and when position is at or past the end, so callers
     * can test the result instead of the size.
     */
    public CarInfo getCarInfo(int position) {
        if (cars == null) return null;

        if (position >= cars.size()) {
            return null;
        }
        return (CarInfo) cars.get(position);
    }

    /**
     * Keeps the caller's list reference as is, so getCount and getView read whatever that list
     * holds at the time they run.
     */
    public void setCars(List cars) {
        this.cars = cars;
    }


    @Override
    public int getCount() {
        return (null != cars) ? cars.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCarInfo, this does no null or bounds check.
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView 参数传入的是在 ListView 中将要被滑出屏幕而回收了的子View 。
        CarViewHolder holder = null;
        // A fresh row is inflated only when no recycled view is passed in; otherwise the holder
        // saved in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_info, null);

            holder = new CarViewHolder();
            holder.nameView = convertView.findViewById(R.id.name);
            holder.plateView = convertView.findViewById(R.id.plate_num);
            holder.brandView = convertView.findViewById(R.id.brand);
            holder.remarkView = convertView.findViewById(R.id.remark);
            holder.statusIcon = convertView.findViewById(R.id.check_button);

            // The tag must be set here because the else branch casts it back to CarViewHolder.
            convertView.setTag(holder);
        } else {
            holder = (CarViewHolder) convertView.getTag();
        }

        holder.car = (CarInfo) cars.get(position);
        // Name and phone are joined with "|": a name "A" gives "A|" followed by the phone text.
        holder.nameView.setText(holder.car.name + "|" + holder.car.getShowPhoneNum());
        holder.plateView.setText(Utils.getDisplayName(context, holder.car.plate_num));

        // A recycled row may still be GONE from an earlier item, so VISIBLE is set explicitly
        // whenever there is text.
        if (TextUtils.isEmpty(holder.car.brand)) {
            holder.brandView.setVisibility(View.GONE);
        } else {
            holder.brandView.setVisibility(View.VISIBLE);
            holder.brandView.setText(holder.car.brand);
        }

        if (TextUtils.isEmpty(holder.car.remark)) {
            holder.remarkView.setVisibility(View.GONE);
        } else {
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.remarkView.setText(holder.car.remark);
        }

        // 车辆图标
        holder.statusIcon
                .setBackgroundResource(holder.car.checked ? R.drawable.item_checked : R.drawable.item_unchecked);

        return convertView;
    }

    /**
     * Caches one row's views; car is the item most recently bound into that row.
     */
    class CarViewHolder {
        CarInfo car;
        TextView nameView;
        TextView plateView;
        TextView brandView;
        TextView remarkView;
        ImageView statusIcon;
    }
}
