/*
 * Recycler adapter that fills item_queue_list_adapter2 rows with each QueueListInfo.Queue entry's
 * number, plate and finish time.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;

import com.draveto.auto.model.QueueListInfo;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.R;

import java.util.List;

public class QueueListAdapter2 extends BaseRecyclerAdapter {

    public QueueListAdapter2(Context context, List Data) {
        //指定Item布局的Id
        super(context, Data, R.layout.item_queue_list_adapter2);
    }

    @Override
    public void convert(BaseViewHolder holder, Object o, int position) {
        // Items must be QueueListInfo.Queue, and any other type throws ClassCastException.
        QueueListInfo.Queue data = (QueueListInfo.Queue) o;
        //这里对子View进行赋值
        bindItem(holder, data, position);
    }

    /**
     * 数据绑定
     */
    public void bindItem(BaseViewHolder holder, QueueListInfo.Queue item, int position) {
        //直接在内部调用holder的setText等方法
        holder.setText2(R.id.tv_id, item.getNum());
        holder.setText2(R.id.tv_plate, item.getPlate_num());

        // The finish time is in seconds, and the long multiplier turns it into milliseconds
        // without int overflow, so 1,000,000 s becomes 1,000,000,000 ms.
        String msg = DateUtils2.formatDateAndMinuteAlt(item.getFinished_ts() * 1000L);
        holder.setText2(R.id.tv_time, msg);
    }
}
