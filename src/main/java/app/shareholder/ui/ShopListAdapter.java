/*
 * Adapter that gives the shop picker one row per shop, showing its trimmed name and address.
 * setItems swaps in the list, and getCount treats a missing list as empty. getShop returns null
 * for a missing list or a position at or past the end, while getItem, getItemId and getView index
 * the list directly.
 */
package app.shareholder.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.R;

import java.util.ArrayList;

import shareholder.ShareholderShopInfo;

public class ShopListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ShareholderShopInfo> items = null;

    public ShopListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Used by the picker's click handler: a null list or a position of at least size returns null
     * instead of throwing; with 3 shops, position 3 returns null.
     */
    public ShareholderShopInfo getShop(int position) {
        if (this.items == null) {
            return null;
        }
        if (position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    public void setItems(ArrayList<ShareholderShopInfo> shops) {
        this.items = shops;
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopViewHolder vh = null;
        // Rows are recycled: a new row inflates the layout once and stores its text views in a
        // holder set as the tag, and a reused row reads that holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_shareholder_shop_item, null);
            vh = new ShopViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.shop_name);
            vh.addressView = (TextView) convertView.findViewById(R.id.shop_address);

            convertView.setTag(vh);
        } else {
            vh = (ShopViewHolder) convertView.getTag();
        }

        ShareholderShopInfo shop = (ShareholderShopInfo) this.items.get(position);
        // The holder also keeps the shop currently bound to this row.
        vh.shop = shop;

        // Trimming affects only the display; the stored shop keeps its original text.
        vh.nameView.setText(shop.name.trim());
        vh.addressView.setText(shop.address.trim());
        return convertView;
    }

    class ShopViewHolder {
        ShareholderShopInfo shop;

        TextView nameView;
        TextView addressView;
    }
}
