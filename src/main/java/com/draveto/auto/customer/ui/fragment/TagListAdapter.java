/*
 * Abstract RecyclerView adapter for selectable tags. Each row is a single-line, end-ellipsized
 * CheckedTextView whose check state mirrors whether its item is in the inherited selected
 * collection. Tapping a row adds or removes the item and flips the view, keeping both in step.
 */
package com.draveto.auto.customer.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.model.TagItem;
import com.draveto.auto.util.BaseRecyclerAdapter.OnItemClickListener;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.SelectableAdapter;
import com.draveto.auto.R;

import java.util.List;

public abstract class TagListAdapter extends SelectableAdapter {
    public TagListAdapter(Context context, List items) {
        super(context, items, R.layout.item_tag_list);
    }

    public void bindTag(BaseViewHolder holder, final TagItem item, final int position) {
        CheckedTextView tagView = (CheckedTextView) holder.findView(R.id.tv_tag);
        tagView.setLines(1);
        tagView.setEllipsize(TextUtils.TruncateAt.END);

        tagView.setText(item.getTag_name());
        // The check state is recomputed from selected on every bind, so a recycled view does not
        // keep an earlier item's state.
        tagView.setChecked(selected.contains(item));

        // A new listener is set on every bind; it acts on the tapped pos it receives, not the
        // position of this bind.
        setOnItemClickListener2(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder holder, int pos) {
                CheckedTextView tagView = (CheckedTextView) holder.findView(R.id.tv_tag);
                // The view's current state decides the action: checked means remove the item,
                // unchecked means add it, then the view is flipped to match.
                boolean checked = tagView.isChecked();
                if (checked) {
                    selected.remove(getItem2(pos));
                } else {
                    selected.add((TagItem) getItem2(pos));
                }
                tagView.setChecked(!checked);
            }
        });
    }

    @Override
    public void convert(BaseViewHolder holder, Object object, final int position) {
        bindTag(holder, (TagItem) object, position);
    }
}
