/*
 * Shows inventory records as a paged RecyclerView list, backed by a SortedList kept in the public
 * field differ. Each row is one of three view types: record rows, an optional footer that shows
 * the loading state, and an optional empty view when there are no records. The flag hasMore
 * controls both the footer and load-more: while hasMore is false, the footer is counted and
 * reaching the bottom calls the LoadMoreListener. setData sets hasMore from pageSize, and the
 * STATE_EMPTY paths set it back to true. The attached RecyclerView is kept between attach and
 * detach for click positions and scrolling to the top.
 */
package app.inventory.list;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.draveto.auto.R;
import com.draveto.auto.model.InventoryEntity;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 盘点单 适配器
 */
public class InventoryAdapter extends RecyclerView.Adapter {
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;
    private final int TYPE_EMPTY = 3;
    public SortedList differ;
    private final Context context;
    private BaseRecyclerAdapter.OnItemClickListener listener;
    private int footerLayoutRes;
    private int emptyLayoutRes;
    /**
     * Called by the scroll listener only while hasMore is false; setData leaves hasMore false only
     * when a full page arrives.
     */
    LoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    /**
     * Starts true, so the footer is hidden and load-more is blocked until setData gets at least
     * pageSize items.
     */
    private boolean hasMore;
    /**
     * Defaults to 0, and items.size() is never below 0, so until setPageSize is called every
     * setData leaves hasMore false.
     */
    private int pageSize;
    public final int STATE_LOADING = 1;
    public final int STATE_COMPLETE = 2;
    public final int STATE_EMPTY = 3;
    // 加载状态
    private int loadState = STATE_LOADING;

    public InventoryAdapter(Context context, List<InventoryEntity> items) {
        this.context = context;
        hasMore = true;
    }

    /**
     * The value is in seconds and is multiplied by 1000 to get the milliseconds that
     * SimpleDateFormat expects, so 86400 formats as the day after the epoch in the device time
     * zone. Zero is treated as never inventoried and shows a fixed label instead of a date.
     */
    private void bindTimestamp(BaseViewHolder holder, long lastInventoryTimestamp) {
        TextView v = holder.findView(R.id.status);
        if (lastInventoryTimestamp == 0) {
            v.setText(Utils.getStyledString(
                    context, R.string.format_status,
                        R.color.orange,
                        new String[]{"未盘点"}));
        } else {
            v.setText(Utils.getStyledString(
                    context, R.string.format_status,
                    R.color.orange,
                    new String[]{new SimpleDateFormat("yyyy-MM-dd").format(lastInventoryTimestamp * 1000)}));
        }
    }

    /**
     * Adds to the current contents instead of clearing them. The batch merges all resulting
     * notifications into one dispatch, and SortedList places each item by compare, merging it with
     * an existing item that areItemsTheSame matches.
     */
    public void replaceData(List<InventoryEntity> items) {
        differ.beginBatchedUpdates();
        differ.addAll(items);
        differ.endBatchedUpdates();
    }

    public SortedList getDiffer() {
        return differ;
    }

    public boolean hasEmptyView() {
        return emptyLayoutRes != 0;
    }

    public boolean hasFooter() {
        // The footer counts only when a footer layout is set and hasMore is false.
        return footerLayoutRes != 0 && !hasMore;
    }

    /**
     * With 5 records and the footer shown this returns 6. With no records, or a null differ, it
     * returns 1 if an empty layout is set and 0 otherwise, so the footer is never counted on an
     * empty list.
     */
    @Override
    public int getItemCount() {
        if (getDiffer() != null &&
                getDiffer().size() > 0) {
            int itemCount = getDiffer().size();
            if (hasFooter()) {
                itemCount++;
            }
            return itemCount;
        }
        if (hasEmptyView()) {
            return 1;
        }
        return 0;
    }

    /**
     * The footer is the last position: with 5 records plus the footer, position 5 is TYPE_FOOTER
     * and positions 0 to 4 are TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasFooter() && getItemCount() - 1 == position) {
            return TYPE_FOOTER;
        } else if (hasEmptyView() &&
                (getDiffer() == null || getDiffer().size() <= 0)) {
            return TYPE_EMPTY;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Shared by the full bind and by bindPartial when no payload is given.
     */
    public void bindItem(BaseViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays correct after SortedList moves or inserts rows without rebinding
                    // this holder.
                    if (listener != null && v != null && recyclerView != null) {
                        int pos = recyclerView.getChildAdapterPosition(v);
                        listener.onItemClick(recyclerView, holder, pos);
                    }
                }
            });
            // Safe to index differ here only because TYPE_ITEM positions are all below
            // differ.size().
            InventoryEntity s = (InventoryEntity) getDiffer().get(position);
            holder.setText2(R.id.inventory_name, s.name);
            holder.setText2(R.id.count, Utils.formatNumber(s.count));

            TextView tvModel = holder.findView(R.id.model);
            // Rows with an empty model hide that view. It is set back to VISIBLE otherwise,
            // because recycled holders may still carry the GONE state.
            if (TextUtils.isEmpty(s.model)) {
                tvModel.setVisibility(View.GONE);
            } else {
                tvModel.setText(s.model);
                tvModel.setVisibility(View.VISIBLE);
            }

            bindTimestamp(holder, s.last_inventory_timestamp);
        } else if (viewType == TYPE_FOOTER) {
            switch (loadState) {
                case STATE_LOADING:
                    holder.setText2(R.id.footer_tip, "正在加载中");
                    break;
                case STATE_COMPLETE:
                    holder.setText2(R.id.footer_tip, "加载完成");
                    break;
                // Binding this footer also sets hasMore to true, so later reaches of the bottom do
                // not call onLoadMore.
                case STATE_EMPTY:
                    holder.setText2(R.id.footer_tip, "没有啦~");
                    setHasMore(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * An empty payload list means a full bind. Otherwise only the first payload is read, as a
     * Bundle holding KEY_COUNT and KEY_TIME, and only the count and status views are redrawn. The
     * name, model and click listener stay as they were.
     */
    public void bindPartial(BaseViewHolder holder, final int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindItem(holder, position);
        } else {
            // 收到部分更新信息
            Bundle bundle = (Bundle)payloads.get(0);
            double count = bundle.getDouble("KEY_COUNT");
            int timestamp = bundle.getInt("KEY_TIME");
            holder.setText2(R.id.count, Utils.formatNumber(count));
            bindTimestamp(holder, timestamp);
        }
    }

    /**
     * The view type decides which layout to inflate. Footer and empty layouts come from the
     * resource ids set through setFooterLayout and setEmptyLayout.
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = null;
        if (viewType == TYPE_FOOTER) {
            v = LayoutInflater.from(context).inflate(footerLayoutRes, viewGroup, false);
        } else if (viewType == TYPE_EMPTY) {
            v = LayoutInflater.from(context).inflate(emptyLayoutRes, viewGroup, false);
        } else if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(context).inflate(
                    R.layout.item_inventory, viewGroup, false);
        }

        return BaseViewHolder.create(this.context, v);
    }

    public void setStateComplete() {
        loadState = STATE_COMPLETE;
    }

    public void setStateEmpty() {
        loadState = STATE_EMPTY;
        setHasMore(true);
    }

    public void setStateLoading() {
        loadState = STATE_LOADING;
    }

    public void setEmptyLayout(int emptyLayoutRes) {
        this.emptyLayoutRes = emptyLayoutRes;
    }

    /**
     * The RecyclerView is stored for click positions and scrolling to the top. A listener is added
     * on each attach, so attaching to several RecyclerViews adds one listener to each.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onReachBottom() {
                if (hasMore) return;
                if (InventoryAdapter.this.loadMoreListener != null) {
                    InventoryAdapter.this.loadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        bindItem((BaseViewHolder)viewHolder, position);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setFooterLayout(int footerLayoutRes) {
        this.footerLayoutRes = footerLayoutRes;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * With pageSize 20, a list of 12 sets hasMore true, which hides the footer and stops
     * load-more. A list of 20 sets it false, which shows the footer in the loading state. A null
     * list changes nothing.
     */
    public void setData(List<InventoryEntity> items) {
        if (items == null) return;
        
        if (items.size() < pageSize) {
            // 告诉上拉加载没有更多数据了
            setHasMore(true);
        } else {
            setHasMore(false);
        }
        setStateLoading();
        // replaceAll dispatches its own change events through the SortedList callback. The full
        // notifyDataSetChanged below is still needed because the footer's presence changed with
        // hasMore, which the SortedList does not track.
        getDiffer().replaceAll(items);
        // 滚到顶部
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        notifyDataSetChanged();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position, @NonNull List payloads) {
        bindPartial((BaseViewHolder)viewHolder, position, payloads);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Calls onReachBottom once scrolling stops, if the last adapter item is fully visible and the
     * last scroll movement was downward. The cast below needs a LinearLayoutManager or one of its
     * subclasses.
     */
    abstract static class EndlessScrollListener extends RecyclerView.OnScrollListener {
        private boolean scrolledDown;

        public abstract void onReachBottom();

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    layoutManager.findLastCompletelyVisibleItemPosition() ==
                            layoutManager.getItemCount() - 1 &&
                    scrolledDown) {
                onReachBottom();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Rewritten on every scroll step, so only the direction of the last movement before
            // idle counts.
            scrolledDown = dy > 0;
        }
    }
}
