/*
 * Binds TrackerInfo rows for CarTrackerListFragment. Each row shows the author and update time,
 * built with the fragment's shared builder, plus the note text. Only rows the current account
 * created (is_self == 1) get an enabled delete button wired to a TrackerItemClickListener.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.widget.ImageView;

import com.draveto.auto.R;
import com.draveto.auto.model.TrackerInfo;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateUtils2;

import java.util.List;

class TrackerAdapter extends BaseRecyclerAdapter {

    final CarTrackerListFragment fragment;

    TrackerAdapter(CarTrackerListFragment fragment, Context context, List<Object> data, int layoutId) {
        super(context, data, layoutId);
        this.fragment = fragment;
    }

    @Override
    public void convert(BaseViewHolder holder, Object data, int position) {
        bindTracker(holder, (TrackerInfo) data, position);
    }

    public void bindTracker(BaseViewHolder holder, TrackerInfo tracker, int position) {
        int isSelf = tracker.getIs_self();

        // The builder is shared with the edit dialog, so it is reset before each row. update_dt is
        // cast to long before the multiply to avoid int overflow.
        fragment.builder.reset();
        fragment.builder.append(tracker.getEmployee_name()).append("  ")
                .append(DateUtils2.formatDate(((long) tracker.getUpdate_dt()) * 1000));
        holder.setText2(R.id.title, fragment.builder.toString());

        holder.setText2(R.id.tracker_content, tracker.getContent());

        ImageView deleteButton = (ImageView) holder.findView(R.id.delete);
        if (isSelf == 1) {
            holder.setOnClickListener2(R.id.delete, new TrackerItemClickListener(this, tracker));
            deleteButton.setEnabled(true);
        } else {
            // Disabling the button is what blocks deletes on other accounts' notes; no listener is
            // set here.
            deleteButton.setEnabled(false);
        }
    }
}
