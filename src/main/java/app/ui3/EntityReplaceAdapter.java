/*
 * Backs a list in which each row pairs an original entity with an optional replacement. The select
 * button opens EntityListActivity with the row position and category. The chosen entity comes back
 * as a sticky ReplaceEntityMsg with what 1, carrying that same position. The subscriber stores it
 * in the row's ItemPair and refreshes that row. The clear button removes it again.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.ui.activity.EntityListActivity;
import com.draveto.auto.model.ReplaceEntityMsg;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EntityReplaceAdapter extends BaseRecyclerAdapter {

    public EntityReplaceAdapter(Context context, List data) {
        super(context, data, R.layout.list_item_replace_entity_v3);
        // Registering in the constructor means a sticky message posted earlier is delivered at
        // once, before any rows may exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void convert(BaseViewHolder holder, Object o, int position) {
        ItemPair pair = (ItemPair) o;
        bindItem(holder, pair, position);
    }

    @Subscribe(sticky = true)
    public void getMsgEvent(ReplaceEntityMsg msg) {
        int what = msg.getWhat();
        switch (what) {
            case 1:
                EntityItem entityItem = (EntityItem) msg.getData();
                int position = msg.getPosition();
                ItemPair pair = (ItemPair) getItem2(position);
                // A position with no row is skipped, but the sticky event is still removed below.
                if (pair != null) {
                    pair.replacement = entityItem;
                    notifyItemChanged(position);
                }
                // Removing the sticky event stops it from being redelivered to a later
                // registration and applied a second time.
                EventBus.getDefault().removeStickyEvent(msg);
                break;

        }
    }

    /**
     * Position is captured at bind time and used by both click handlers, so each handler works on
     * the row it was bound to.
     */
    public void bindItem(BaseViewHolder holder, ItemPair pair, final int position) {
        final View clearView = holder.findView(R.id.ib_clear_replacement);
        clearView.setTag(position);

        EntityItem item = pair.getItem();
        if (item != null) {
            holder.setText2(R.id.item_bcj_name, item.name);
        }

        EntityItem replacement = pair.getReplacement();
        if (replacement != null) {
            holder.setText2(R.id.bt_select_replacement, replacement.name);
            clearView.setVisibility(View.VISIBLE);
        } else {
            // With no replacement the button shows a placeholder prompt and the clear button is
            // hidden.
            holder.setText2(R.id.bt_select_replacement, "点击替换");
            clearView.setVisibility(View.GONE);
        }

        holder.setOnClickListener2(R.id.bt_select_replacement, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EntityListActivity.class);
                // Action 7 and the position extras ask the list screen to send back a single
                // chosen entity for this row. The category extras are added only when the row has
                // an original item.
                intent.putExtra("extra_action", 7);
                EntityItem entity = ((ItemPair) getItem2(position)).getItem();
                if (entity != null) {
                    intent.putExtra("extra_category_name", entity.category_name);
                    intent.putExtra("extra_category_id", entity.entity_category_id);
                }

                intent.putExtra("extra_replacement_pos", position);

                intent.putExtra("extra_multi_select_mode", false);
                intent.putExtra("extra_show_filter_option", true);
                context.startActivity(intent);
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemPair pair = (ItemPair) getItem2(position);
                pair.replacement = null;
                notifyItemChanged(position);
            }
        });
    }

    /**
     * A null or empty list leaves the current rows untouched. Otherwise every row is rebuilt,
     * which drops any replacements already chosen.
     */
    public void setItems(ArrayList ea) {
        if (ea == null || ea.isEmpty()) return;

        List data = getData();
        data.clear();

        for (EntityItem item : (ArrayList<EntityItem>) ea) {
            data.add(new ItemPair(item));
        }

        notifyDataSetChanged();
    }

    /**
     * One row's state. replacement stays null until a selection arrives, and the adapter sets it
     * directly.
     */
    public class ItemPair {
        private EntityItem item;
        private EntityItem replacement;

        ItemPair(EntityItem item) {
            this.item = item;
        }

        public EntityItem getItem() {
            return item;
        }

        public EntityItem getReplacement() {
            return replacement;
        }
    }
}
