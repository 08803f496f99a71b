/*
 * Tells a SortedList how to order InventoryEntity items and when two of them are the same record
 * or need a redraw. The SortedListAdapterCallback superclass turns the list's inserts, removals,
 * moves and changes into notify calls on the given adapter.
 */
package app.inventory.list;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.draveto.auto.model.InventoryEntity;

/**
 * 盘点单 列表 数据结构体比较
 */
public class InventoryDiffCallback extends SortedListAdapterCallback<InventoryEntity> {

    public InventoryDiffCallback(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    /**
     * Two entries are the same record when their guid fields are equal under ==. SortedList uses
     * this to update an item in place instead of adding a duplicate.
     */
    @Override
    public boolean areItemsTheSame(@NonNull InventoryEntity oldItem,
                     @NonNull InventoryEntity newItem) {
        // 盘点单的guid唯一
        return oldItem.guid == newItem.guid;
    }

    /**
     * Only the last inventory time and the count are compared, so a change to name or model alone
     * does not trigger a redraw of that row.
     */
    @Override
    public boolean areContentsTheSame(@NonNull InventoryEntity oldItem,
                     @NonNull InventoryEntity newItem) {
        // 盘点单的数量和最新盘点时间 有变化才被认为需要更新UI
        return oldItem.last_inventory_timestamp == newItem.last_inventory_timestamp &&
                oldItem.count == newItem.count;
    }

    /**
     * Decides the sort order and the binary search SortedList uses to find positions, so it must
     * be consistent with InventoryEntity.compareTo.
     */
    @Override
    public int compare(final InventoryEntity oldItem,
                       final InventoryEntity newItem) {
        return oldItem.compareTo(newItem);
    }
}
