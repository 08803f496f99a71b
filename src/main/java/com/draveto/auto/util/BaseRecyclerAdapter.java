package com.draveto.auto.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    public final int TYPE_ITEM = 1;
    public final int TYPE_HEADER = 0;
    public final int TYPE_FOOTER = 2;

    protected Context context;
    protected LayoutInflater inflater;
    private int itemLayoutRes;
    private int headerLayoutRes;
    private int footerLayoutRes;
    private View headerView;
    private View footerView;
    private List<T> data;
    private OnItemClickListener itemClickListener;
    private RecyclerView recyclerView;

    public BaseRecyclerAdapter(Context context, List<T> data, int itemLayoutRes) {
        this.context = context;
        this.data = data == null ? new ArrayList<T>() : data;
        this.itemLayoutRes = itemLayoutRes;
        inflater = LayoutInflater.from(context);
    }

    private void notifyIfSizeEquals(int size) {
        int curSize = data == null ? 0 : data.size();

        if (curSize == size) {
            notifyDataSetChanged();
        }
    }

    public void clear2() {
        data.clear();
    }

    public ArrayList getDataArrayList() {
        return (ArrayList)data;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        if (data == null || data.isEmpty()) {
            return hasHeader() ? 1 : 0;
        } else {
            int count = 0;
            if (hasFooter()) {
                count++;
            }
            return data.size() + count;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && data.isEmpty()) {
            return TYPE_HEADER;
        } else if (hasFooter() && getItemCount() - 1 == position) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public T getItem2(int position) {
        if (data == null || data.isEmpty()) {
            return null;
        }

        if (data.size() <= position || position < 0) {
            return null;
        }

        return data.get(position);
    }

    public Context getContext7() {
        return context;
    }

    public boolean hasHeader() {
        return headerLayoutRes != 0 || headerView != null;
    }

    public boolean hasFooter() {
        return footerLayoutRes != 0 || footerView != null;
    }

    public void bindItem(final BaseViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) return;
        if (viewType == TYPE_FOOTER) return;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && v != null && recyclerView != null) {
                    int pos = recyclerView.getChildAdapterPosition(v);
                    itemClickListener.onItemClick(recyclerView, holder, pos);
                }
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    onItemClick2(recyclerView, holder, current);
                }
            }
        });

        convert(holder, data.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_HEADER) {
            if (headerLayoutRes != 0) {
                view = inflater.inflate(headerLayoutRes, parent, false);
            }
            if (headerView != null) {
                view = headerView;
            }
        } else if (viewType == TYPE_FOOTER) {
            if (footerLayoutRes != 0) {
                view = inflater.inflate(footerLayoutRes, parent, false);
            }
            if (footerView != null) {
                view = footerView;
            }
        } else if (viewType == TYPE_ITEM) {
            view = inflater.inflate(itemLayoutRes, parent, false);
        }

        return BaseViewHolder.create(context, view);
    }

    public void onItemClick2(RecyclerView parent, BaseViewHolder holder, int position) {
    }

    public void removeAt(int index) {
        data.remove(index);
        notifyItemRemoved(index);
        notifyIfSizeEquals(0);
    }

    public void remove3(Object obj) {
        int index = data.indexOf(obj);
        if (index != -1) {
            data.remove(index);
            notifyItemRemoved(index);
            notifyIfSizeEquals(0);
        }
    }

    public void removeFooter() {
        footerView = null;
        footerLayoutRes = 0;
        if (!data.isEmpty()) {
            notifyItemRemoved(data.size());
        }
    }

    public abstract void convert(final BaseViewHolder holder, T item, int pos);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindItem((BaseViewHolder)holder, position);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /** Replaces the item layout; rows created afterwards use it. */
    public void setLayoutRes(int resId) {
        itemLayoutRes = resId;
    }

    public void setHeaderLayout(int resId) {
        headerLayoutRes = resId;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setData(Collection<T> items) {
        if (items == null)
            return;
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener2(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position);
    }
}
