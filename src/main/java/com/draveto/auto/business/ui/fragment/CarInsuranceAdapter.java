/*
 * Fills one list row per car insurance record with the purchase date and the start date, end date
 * and content of both compulsory and commercial cover, each behind a fixed label. Timestamps
 * arrive in seconds and are multiplied by 1000 to get milliseconds before formatting.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInsurance;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.util.List;

public class CarInsuranceAdapter extends MultiTypeAdapter {
    public CarInsuranceAdapter(Context context, List data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Object item) {
        // Every item is cast to CarInsurance, so the adapter's data list must hold only that type
        // or binding throws ClassCastException.
        bindInsurance(holder, (CarInsurance) item);
    }

    public void bindInsurance(ViewHolder holder, CarInsurance insurance) {
        TextView purchaseDate = (TextView) holder.findViewById(R.id.id_purchase_date);
        TextView compulsoryStartTs = (TextView) holder.findViewById(R.id.id_complusory_effective);
        TextView compulsoryEndTs = (TextView) holder.findViewById(R.id.id_complusory_expire);
        TextView compulsoryContent = (TextView) holder.findViewById(com.luck.picture.lib.R.id.content);
        // Unlike the four cover dates below, the purchase date has no zero check, so it is always
        // formatted.
        purchaseDate.setText(DateUtils2.formatDate(insurance.purchase_ts * 1000L));
        TextView commercialStartTs = (TextView) holder.findViewById(R.id.id_commercial_effective);
        TextView commercialEndTs = (TextView) holder.findViewById(R.id.id_commercial_expire);
        TextView commercialContent = (TextView) holder.findViewById(R.id.id_commercial_content);
        long startTs = insurance.compulsory_start_ts;
        // A zero timestamp counts as unset and leaves the label with an empty value. Otherwise,
        // for example, 1600000000 seconds becomes 1600000000000 milliseconds; the local is a long,
        // so the product cannot overflow int.
        compulsoryStartTs.setText("交强险生效时间:" + (startTs == 0 ? "" : DateUtils2.formatDate(startTs * 1000)));
        long endTs = insurance.compulsory_end_ts;
        compulsoryEndTs.setText("交强险到期时间:" + (endTs == 0 ? "" : DateUtils2.formatDate(endTs * 1000)));
        // The content is appended as is, so a null field is shown as the text "null" by string
        // concatenation.
        compulsoryContent.setText("       交强险内容:  " + insurance.compulsory_content);
        long commStartTs = insurance.commercial_start_ts;
        commercialStartTs.setText("商业险生效时间:" + (commStartTs == 0 ? "" : DateUtils2.formatDate(commStartTs * 1000)));
        long commEndTs = insurance.commercial_end_ts;
        commercialEndTs.setText("商业险到期时间:" + (commEndTs == 0 ? "" : DateUtils2.formatDate(commEndTs * 1000)));
        commercialContent.setText("       商业险内容:  " + insurance.commercial_content);


    }

}
