/*
 * Shows a car's tags as a selectable list that always ends in an "添加标签" entry. setData appends
 * that entry, and convert hands each row to bindTagItem. bindTagItem draws the entry with an add
 * icon; every other row is drawn with its name and a check mark. Tapping a normal row adds it to
 * or removes it from the inherited selected collection. Tapping the appended entry asks the model
 * for the car's tag list and passes the result to selectionListener. The check mark on a normal
 * row asks the model to delete that tag from the car.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.AppConstants;
import com.draveto.auto.model.TagItem;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.SelectableAdapter;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagListAdapter extends SelectableAdapter {

    /**
     * Receives the result of the tag-list query started from the add-tag entry; may be null, in
     * which case that result is dropped.
     */
    TaskListener selectionListener;
    /**
     * Runs the tag queries and deletions; this adapter passes itself and the row position to
     * deleteTagFromCar.
     */
    CarOwerFragmentModel model;

    public TagListAdapter(Context context, List data, CarOwerFragmentModel model, TaskListener selectionListener) {
        super(context, data, R.layout.item_tag_list_2);
        this.model = model;
        this.selectionListener = selectionListener;
    }

    /**
     * Called for every bound row. A row counts as the add-tag entry only if it is in the last
     * position and its name equals that label, so a real tag with the same name elsewhere is drawn
     * as a normal row.
     */
    public void bindTagItem(BaseViewHolder holder, TagItem tagItem, int position) {
        TextView tagName = holder.findView(R.id.tv_name);
        View ivCheckMark = holder.findView(R.id.iv_delete);

        // The listener is registered again on each bind. It reads the item by position when the
        // tap happens, not the tagItem captured here.
        setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
                TagItem item = (TagItem) getItem2(position);
                // the last item is the "add tag" entry
                if (position == (getItemCount() - 1) && "添加标签".equals(item.getTag_name())) {
                    // Tapping the add-tag entry never changes the selection. It starts the model's
                    // tag-list query and forwards the returned objects to selectionListener.
                    model.queryCarTagList(new TaskListener() {
                        @Override
                        public void onResult(Object[] objs) {
                            forwardTags(objs);
                        }

                        private void forwardTags(Object[] objs) {
                            if (selectionListener != null) {
                                selectionListener.onResult(objs);
                            }
                        }
                    });
                } else {
                    // The check mark's visibility stands for the row's selected state: GONE means
                    // not selected, so the tap selects the item and shows the mark.
                    View check = holder.findView(R.id.iv_delete);
                    if (check.getVisibility() == View.GONE) {
                        selected.add(item);
                        check.setVisibility(View.VISIBLE);
                    } else {
                        selected.remove(item);
                        check.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Uses the same last-position and label test as the click handler, so only the entry added
        // by setData gets the add icon and the first text colour.
        if (position == (getItemCount() - 1) && "添加标签".equals(tagItem.getTag_name())) {
            Drawable dw = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_action_add64));
            dw.setColorFilter(ContextCompat.getColor(context, R.color.tag_list_text), PorterDuff.Mode.SRC_IN);
            // The icon needs explicit bounds because setCompoundDrawables draws nothing for a
            // drawable with empty bounds; it is made 19dp square.
            int size = Utils.dp2px(context, 19.0F);
            dw.setBounds(0, 0, size, size);
            tagName.setCompoundDrawables(dw, null, null, null);
            tagName.setTextColor(ContextCompat.getColor(context, R.color.tag_list_text));
            tagName.setText("添加标签");
            // The add-tag entry has no check mark.
            ivCheckMark.setVisibility(View.GONE);
        } else {
            // enlarge the touch area of the check mark
            Rect checkRect = new Rect();
            ivCheckMark.setEnabled(true);
            // The hit rect is in parent coordinates. It is grown upward by the mark's top offset,
            // downward by its bottom coordinate and leftward by its measured width, and its right
            // edge is set to the mark's right edge.
            ivCheckMark.getHitRect(checkRect);
            checkRect.top -= ivCheckMark.getTop();
            checkRect.bottom += ivCheckMark.getBottom();
            checkRect.left -= ivCheckMark.getMeasuredWidth();
            checkRect.right = ivCheckMark.getRight();
            holder.itemView.setTouchDelegate(new TouchDelegate(checkRect, ivCheckMark));

            tagName.setTextColor(ContextCompat.getColor(context, R.color.tag_list_text_2));
            tagName.setText(tagItem.getTag_name());
            // Clears any add icon this recycled view kept from showing the add-tag entry.
            tagName.setCompoundDrawables(null, null, null, null);

            // Rows are recycled, so the check mark is set again on every bind from the selected
            // collection rather than kept on the view.
            if (selected.contains(tagItem)) {
                ivCheckMark.setVisibility(View.VISIBLE);
            } else {
                ivCheckMark.setVisibility(View.GONE);
            }
            ivCheckMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag can only be deleted when its chain id matches
                    // AppConstants.currentChainId; any other tag shows a message instead.
                    if (tagItem.getChain_id() == AppConstants.currentChainId) {
                        model.deleteTagFromCar(tagItem.getId(), TagListAdapter.this, position);
                    } else {
                        Utils.showMessage(context, "不可操作其他门店的标签");
                    }
                }
            });
        }
    }

    boolean editMode;
    /**
     * false empties the selection; true adds every item returned by getData, including the
     * appended add-tag entry if getData holds it. A full redraw follows so every check mark
     * matches.
     */
    public void setEditMode(boolean inEditMode) {
        if (inEditMode == false) {
            getSelected().clear();
        } else {
            for (TagItem item: (List<TagItem>)getData()) {
                getSelected().add(item);
            }
        }
        editMode = inEditMode;
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder holder, Object o_item, int position) {
        bindTagItem(holder, (TagItem)o_item, position);
    }

    @Override
    public void setData(Collection c) {
        if (c == null) {
            c = new ArrayList();
        }
        c.add(new TagItem("添加标签", 2147483647L));
        super.setData(c);
    }
}
