/*
 * Binds OrderEntityItem records to rows of the item_repayment_record layout, showing each item's
 * name, model, count, price and optional remark beside a delete icon. The adapter itself is the
 * click listener for every delete icon. Each icon carries its row's item in its tag, and onClick
 * passes that item to the registered SupplierSelectListener. The list and delete mode are set from
 * outside, and notifyDataSetChanged is needed for changes to show.
 */
package app.purchase.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.util.ArrayList;

import app.ui2.OrderEntityItem;

public class SupplierListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Receives the item whose delete icon was tapped. Taps on the rest of the row do not reach it.
     */
    public interface SupplierSelectListener {
        void onSelected(OrderEntityItem item);
    }

    /**
     * Holds a row's child views after the first inflate. supplier is the item the row was last
     * bound to.
     */
    class SupplierViewHolder {
        OrderEntityItem supplier;
        TextView nameText;
        TextView codeText;
        TextView phoneText;
        TextView addressText;
        TextView remarkText;
        ImageView deleteButton;
    }

    private Context context;
    /**
     * Must hold only OrderEntityItem objects, because the accessors cast each element. getCount
     * and getSupplier allow null, while the other accessors assume a list is set.
     */
    private ArrayList items = null;
    /**
     * When false, getView hides the delete icon on each row it binds.
     */
    private boolean deleteMode = false;
    private SupplierSelectListener selectionListener;

    public SupplierListAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    /**
     * Returns null for a null list or a position at or past the end, instead of throwing.
     */
    public OrderEntityItem getSupplier(int position) {
        if (items == null)
            return null;

        if (position >= items.size())
            return null;

        return (OrderEntityItem) items.get(position);
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setSelectionListener(SupplierSelectListener listener) {
        selectionListener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses entityGuid as the row id.
        return ((OrderEntityItem) items.get(position)).entityGuid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SupplierViewHolder holder;

        // The single adapter instance is attached as the icon's listener here, once per inflated
        // row, not on every bind.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_repayment_record, null);
            holder = new SupplierViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.codeText = (TextView) view.findViewById(R.id.model);
            holder.phoneText = (TextView) view.findViewById(R.id.remark);
            holder.addressText = (TextView) view.findViewById(R.id.count);
            holder.remarkText = (TextView) view.findViewById(R.id.payable);

            holder.deleteButton = (ImageView) view.findViewById(R.id.btn_delete);
            holder.deleteButton.setOnClickListener(this);

            view.setTag(holder);
        } else {
            holder = (SupplierViewHolder) view.getTag();
        }

        if (!deleteMode) {
            holder.deleteButton.setVisibility(View.GONE);
        }

        OrderEntityItem supplier = (OrderEntityItem) items.get(position);
        holder.supplier = supplier;

        holder.nameText.setText(supplier.entityName);
        // The icon's tag is reset on every bind, so a recycled row's icon reports the item it now
        // shows and not the one it was built for.
        holder.deleteButton.setTag(supplier);

        holder.codeText.setText(supplier.entityModel);
        // The count is shown as a formatted number, and the price goes through the
        // service_order_str string template.
        holder.addressText.setText(Utils.formatNumber(supplier.count));
        holder.remarkText.setText(context.getString(R.string.service_order_str,
                Utils.formatNumber(supplier.price)));

        // A null or empty remark collapses its view, so rows without a remark are shorter.
        if (TextUtils.isEmpty(supplier.remark)) {
            holder.phoneText.setVisibility(View.GONE);
        } else {
            holder.phoneText.setVisibility(View.VISIBLE);
            holder.phoneText.setText(supplier.remark);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // The item to report comes only from the tag set in getView, so views with no tag are
        // ignored.
        if (v == null || v.getTag() == null) {
            return;
        }

        OrderEntityItem supplier = (OrderEntityItem) v.getTag();
        // With no listener registered, the tap does nothing.
        if (selectionListener != null) {
            selectionListener.onSelected(supplier);
        }
    }
}
