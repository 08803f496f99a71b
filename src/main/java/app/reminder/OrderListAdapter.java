/*
 * Feeds a ListView of BookTask orders by inflating order_item rows and caching their views in a
 * ViewHolder. Each clickable view in a row carries its BookTask in its tag. The adapter itself is
 * the single click listener, and it dispatches by view id to an ItemActionListener. The menu
 * button opens one shared popup whose three entries go through PopupMenuClickListener to the item
 * set most recently. setItems only swaps the list reference and does not notify the list view
 * itself.
 */
package app.reminder;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveto.auto.R;

import model.BookTask;
import app.reminder2.ReminderPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/*
 * 订单列表Adapter
 */
public class OrderListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Raw list whose elements are cast to BookTask wherever they are read. It stays null until
     * setItems is called, and getCount treats that as empty.
     */
    private ArrayList items = null;
    public String extra1 = "";
    public String extra2 = "";
    public String extra3 = "";
    public String extra4 = "";

    private Context context;

    /**
     * Created on the first menu tap and reused for every row after that.
     */
    private ReminderPopupWindow popup;
    private PopupMenuClickListener menuClickListener;

    private ItemActionListener itemActionListener;

    /**
     * The menu, secondary and tertiary callbacks come from the popup entries. Plate and link
     * clicks come straight from the row's views.
     */
    public interface ItemActionListener {
        void onMenuOption(BookTask item);
        void onSecondaryOption(BookTask item);
        void onPlateClick(BookTask item);
        void onTertiaryOption(BookTask item);
        void onLinkClick(BookTask item);
    }

    /**
     * Inflates the popup and wires its entries only once. Later calls just retarget the shared
     * listener and show the popup at the tapped button.
     */
    private void showPopupMenu(View anchorView, BookTask item) {
        if (popup == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.actionbar_popup, null, false);

            LinearLayout menuLayout = contentView.findViewById(R.id.menu_layout);
            LinearLayout prebookLayout = contentView.findViewById(R.id.prebook_layout);
            LinearLayout returnOrderLayout = contentView.findViewById(R.id.return_order_layout);

            menuClickListener = new PopupMenuClickListener();
            menuLayout.setOnClickListener(menuClickListener);
            prebookLayout.setOnClickListener(menuClickListener);
            returnOrderLayout.setOnClickListener(menuClickListener);

            popup = new ReminderPopupWindow(contentView, null);
        }
        // Must run before showing, so the entries act on the row whose button was tapped and not
        // on an earlier one.
        menuClickListener.setItem(item);

        popup.showAtAnchor(anchorView);
    }

    /**
     * One instance is shared by all three popup entries. Its selectedItem is overwritten on every
     * menu tap.
     */
    class PopupMenuClickListener implements View.OnClickListener {

        private BookTask selectedItem;
        public void setItem(BookTask item) {
            this.selectedItem = item;
        }

        @Override
        public void onClick(View view) {
            // With no listener registered, popup taps do nothing.
            if (itemActionListener == null) return;
            switch (view.getId()) {
                case R.id.menu_layout:
                    itemActionListener.onMenuOption(selectedItem);
                    break;
                case R.id.prebook_layout:
                    itemActionListener.onSecondaryOption(selectedItem);
                    break;
                case R.id.return_order_layout:
                    itemActionListener.onTertiaryOption(selectedItem);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides the popup only if it was created and is currently on screen, so calling it early does
     * nothing.
     */
    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Returns null for a missing list or a position at or past the end. For example, position 3 on
     * a 3-item list gives null.
     */
    public BookTask getItemAt(int position) {
        if (items == null) return null;
        if (position >= items.size()) return null;
        return (BookTask) (items.get(position));
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No null check here; with a null list getCount reports 0, so the list view has no
        // positions to ask for.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the order's guid as the stable id for the row.
        return ((BookTask) (items.get(position))).guid;
    }

    /**
     * Cached in the row view's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView menuButton;
        TextView titleView;
        TextView detailView;
        TextView subtitleView;
        TextView linkView;
        TextView timeView;
        View noteContainer;
        TextView noteView;
        BookTask item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Click listeners are attached only when a row is first inflated. Because the adapter
        // reads the BookTask from the tag at click time, recycled rows need no rewiring.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.order_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.plate_view);
            holder.detailView = (TextView) convertView.findViewById(R.id.desc_view);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.time_view);
            holder.linkView = (TextView) convertView.findViewById(R.id.contact_view);

            holder.timeView = (TextView) convertView.findViewById(R.id.book_time);
            holder.noteContainer = convertView.findViewById(R.id.layout_note);
            holder.noteView = (TextView) convertView.findViewById(R.id.tv_order_note);

            holder.linkView.setOnClickListener(this);
            holder.titleView.setOnClickListener(this);

            holder.menuButton = convertView.findViewById(R.id.order_menu_btn);
            holder.menuButton.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) (convertView.getTag());
        }
        BookTask bookTask = (BookTask) (items.get(position));
        holder.item = bookTask;
        // Tags are rewritten on every bind, so a recycled row reports the order it now shows and
        // not the one it showed before.
        holder.menuButton.setTag(bookTask);
        holder.linkView.setTag(bookTask);
        holder.titleView.setTag(bookTask);

        String plateNum = bookTask.plateNum;
        // Html underline tags make the plate and phone number look tappable, since both have click
        // handlers.
        holder.titleView.setText(Html.fromHtml("<u>" + plateNum + "</u>"));
        holder.linkView.setText(Html.fromHtml("<u>" + bookTask.phoneNum + "</u>"));

        holder.detailView.setText(bookTask.bookService.trim());
        holder.subtitleView.setText(bookTask.bookDate);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // createTimestamp is in seconds and is scaled to milliseconds. For example, 1,700,000,000
        // becomes 1,700,000,000,000. The 1000L makes the product a long.
        holder.timeView.setText(sdf.format(bookTask.createTimestamp * 1000L));

        // An empty or null remark hides the whole note area, so recycled rows do not keep an
        // earlier order's note.
        if (TextUtils.isEmpty(bookTask.remark)) {
            holder.noteContainer.setVisibility(View.GONE);
        } else {
            holder.noteContainer.setVisibility(View.VISIBLE);
            holder.noteView.setText(bookTask.remark);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Ignores views without a BookTask tag.
        if (v == null || v.getTag() == null) return;
        BookTask bookTask = (BookTask) v.getTag();
        if (itemActionListener != null) {
            switch (v.getId()) {
                case R.id.contact_view:
                    itemActionListener.onLinkClick(bookTask);
                    break;
                case R.id.plate_view:
                    itemActionListener.onPlateClick(bookTask);
                    break;
                case R.id.order_menu_btn:
                    // The menu button opens the popup instead of calling the listener directly,
                    // and only when a listener is set.
                    showPopupMenu(v, bookTask);
                    break;
            }
        }
    }
}
