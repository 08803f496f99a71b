/*
 * Adapts a list of CarInfoTiny records for a list view, binding each car's plate and brand into a
 * recycled row that also holds a delete button. Callers fill the list with setCars, or change it
 * one car at a time with upsertCar and removeCar, which match cars by plate number and notify the
 * view themselves. A tap on a row's delete button comes back through the adapter's own onClick,
 * which reads the car stored in the button's tag and passes it to the registered
 * OnCarDeleteListener.
 */
package com.draveto.auto.customer.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.auto.business.data.model.CarInfoTiny;
import com.draveto.auto.R;

import java.util.ArrayList;

public class CarListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Untyped list whose elements are all cast to CarInfoTiny, so it must hold only those;
     * getCount reports 0 while it is null.
     */
    private ArrayList cars = null;

    /**
     * Read in getView; only a false value changes the row, by hiding the delete button.
     */
    private boolean showDelete = false;

    private OnCarDeleteListener deleteListener;

    public CarListAdapter(Context c) {
        context = c;
        cars = new ArrayList();
    }

    public ArrayList getCars() {
        return cars;
    }

    /**
     * Returns null when the list is null or the position is at or past its size, e.g. position 3
     * of a three-car list.
     */
    public CarInfoTiny getCarInfo(int position) {
        if (cars == null) {
            return null;
        }
        if (position >= cars.size()) {
            return null;
        }
        return (CarInfoTiny) cars.get(position);
    }

    public void setShowDelete(boolean show) {
        showDelete = show;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do so after replacing the list.
     */
    public void setCars(ArrayList cars) {
        this.cars = cars;
    }

    public void setDeleteListener(OnCarDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Looks up a car with the same plate_num; on a match only its brand is copied into the
     * existing object, otherwise the new car is appended, e.g. upserting plate X with a new brand
     * updates that row in place.
     */
    public void upsertCar(CarInfoTiny car) {
        CarInfoTiny rawCar = null;
        for (CarInfoTiny c : (ArrayList<CarInfoTiny>) cars) {
            if (c.plate_num.equals(car.plate_num)) {
                rawCar = c;
                break;
            }
        }

        if (rawCar != null) {
            rawCar.brand = car.brand;
        } else {
            cars.add(car);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first car whose plate matches; the break leaves the for-each right after
     * removal, before the iterator is advanced over the changed list.
     */
    public void removeCar(CarInfoTiny car) {
        for (CarInfoTiny c : (ArrayList<CarInfoTiny>) cars) {
            if (c.plate_num.equals(car.plate_num)) {
                cars.remove(c);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cars != null ? cars.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return cars.get(arg0);
    }

    @Override
    public long getItemId(int id) {
        // The row id is the car's guid.
        return ((CarInfoTiny) cars.get(id)).guid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarViewHolder holder;

        // A new row is inflated only when no recycled view is offered; the holder is kept in the
        // view's tag so the lookups and listener setup run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_list, null);
            holder = new CarViewHolder();
            holder.plateText = (TextView) convertView.findViewById(R.id.plate_num);
            holder.brandText = (TextView) convertView.findViewById(R.id.brand);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_delete);
            holder.deleteButton.setOnClickListener(CarListAdapter.this);
            convertView.setTag(holder);
        } else {
            holder = (CarViewHolder) convertView.getTag();
        }

        CarInfoTiny car = (CarInfoTiny) cars.get(position);
        holder.car = car;

        if (!showDelete) {
            holder.deleteButton.setVisibility(View.GONE);
        }
        // Each bind retags the button with the car now shown, so a recycled row reports the right
        // car to onClick.
        holder.deleteButton.setTag(car);

        // Plates starting with "t_" are shown as a fixed label instead of the stored value.
        String plateText = car.plate_num.startsWith("t_") ? "临牌" : car.plate_num;
        holder.plateText.setText(plateText);
        holder.brandText.setText(car.brand);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views without a car tag are ignored.
        if (v == null || v.getTag() == null) {
            return;
        }

        CarInfoTiny car = (CarInfoTiny) v.getTag();
        if (deleteListener != null) {
            deleteListener.onCarDelete(car);
        }
    }

    class CarViewHolder {
        CarInfoTiny car;
        TextView plateText;
        TextView brandText;
        ImageView deleteButton;
    }

    /**
     * Receives the car whose delete button was tapped.
     */
    public interface OnCarDeleteListener {
        void onCarDelete(CarInfoTiny car);
    }
}
