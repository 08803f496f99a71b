/*
 * Shows a list of EntityLineItem rows, each with the entity's name, model, formatted count and
 * formatted price, plus a delete image that hands the row's item to a RecordActionListener.
 * getView reuses rows through a holder kept in the row tag. The delete button carries its bound
 * item as a tag, so one shared onClick can tell rows apart. setItems only swaps the list
 * reference; callers must call notifyDataSetChanged to redraw.
 */
package app.purchase.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.EntityLineItem;

import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.ArrayList;

public class RepaymentRecordAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<EntityLineItem> items = null;
    private Context context;
    private boolean selectable = false;
    private RecordActionListener listener;

    public RepaymentRecordAdapter(Context context) {
        this.context = context;
        items = new ArrayList<EntityLineItem>();
    }

    /**
     * Returns null when the list is null or pos is at or past the end; for example, pos 5 on a
     * five-item list gives null.
     */
    public EntityLineItem itemAt(int pos) {
        if (items == null) {
            return null;
        }
        if (pos >= items.size()) {
            return null;
        }
        return items.get(pos);
    }

    public void setSelectable(boolean mode) {
        this.selectable = mode;
    }

    /**
     * Stores the caller's list itself and does not trigger a redraw.
     */
    public void setItems(ArrayList<EntityLineItem> items) {
        this.items = items;
    }

    public void setListener(RecordActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's entityGuid serves as the row id.
        return items.get(position).entityGuid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RepaymentRecordViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_repayment_record, null);

            holder = new RepaymentRecordViewHolder();
            holder.titleView = convertView.findViewById(R.id.name);
            holder.dateView = convertView.findViewById(R.id.model);
            holder.noteView = convertView.findViewById(R.id.remark);
            holder.statusView = convertView.findViewById(R.id.count);
            holder.amountView = convertView.findViewById(R.id.payable);
            holder.deleteButton = convertView.findViewById(R.id.btn_delete);
            // The adapter is registered once per inflated row, and recycled rows keep it.
            holder.deleteButton.setOnClickListener(this);

            convertView.setTag(holder);

        } else {
            holder = (RepaymentRecordViewHolder) convertView.getTag();
        }

        if (!selectable) {
            holder.deleteButton.setVisibility(View.GONE);
        }

        EntityLineItem item = items.get(position);
        holder.item = item;
        holder.titleView.setText(item.entityName);
        // The button is re-tagged on every bind so that recycled rows report the item they
        // currently show.
        holder.deleteButton.setTag(item);
        holder.dateView.setText(item.entityModel);
        // The count goes through Utils.formatNumber, the same formatter used for the price.
        holder.statusView.setText(Utils.formatNumber(item.count));
        // The price is inserted into the service_order_str resource.
        holder.amountView.setText(context.getString(R.string.service_order_str, Utils.formatNumber(item.price)));
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Views without an item tag are ignored, so only bound delete buttons reach the listener.
        if (view == null || view.getTag() == null) {
            return;
        }
        EntityLineItem entry = (EntityLineItem) view.getTag();
        if (listener != null) {
            listener.onItemAction(entry);
        }
    }

    class RepaymentRecordViewHolder {
        TextView titleView;
        TextView dateView;
        TextView noteView;
        TextView statusView;
        TextView amountView;
        ImageView deleteButton;

        EntityLineItem item;
    }

    public interface RecordActionListener {
        void onItemAction(EntityLineItem entry);
    }
}
