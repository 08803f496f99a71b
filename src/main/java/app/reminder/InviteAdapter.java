/*
 * Binds a list of InviteTask objects that mixes header rows (LAYOUT_MODE 0) and task rows to two
 * layouts through the multi-type base adapter. Each task row shows the task name, a text block
 * with reminder time, owner and last service time, and an option panel whose visibility follows
 * the task's isOpenOption flag. The adapter is the click listener for the three row buttons. Each
 * button carries its task as a tag, and each click is forwarded to the one InviteActionListener
 * set by the host. clearOptions closes every panel in the same list reference that the base
 * adapter displays.
 */
package app.reminder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.model.InviteTask;
import com.draveto.auto.util.abslistview.MultiTypeAdapter;
import com.draveto.auto.util.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 功能：
 * 邀约记录列表的适配器
 */
public class InviteAdapter extends MultiTypeAdapter implements View.OnClickListener {

  /**
   * Receives row button clicks; each method gets the task stored as the clicked view's tag.
   */
  public interface InviteActionListener {

    void onToggleOption(InviteTask task);

    void onCheckPlate(InviteTask task);

    void onCompleteTask(InviteTask task);
  }

  /**
   * Null until setActionListener is called; onClick drops every click while it is null.
   */
  private InviteActionListener actionListener;
  /**
   * The same list object handed to the base adapter; clearOptions casts each element, so anything
   * that is not an InviteTask throws.
   */
  private List items;

  private InviteAdapter(Context context, List items, ItemTypeSupport itemTypeSupport) {
    super(context, items, itemTypeSupport);
  }

  public InviteAdapter(final Context context, List data) {
    this(context, data, new ItemTypeSupport() {
      @Override
      public int getItemType(int position, Object item) {
        return itemTypeOf(position, (InviteTask) item);
      }

      @Override
      public int getViewTypeCount() {
        // Two view types, header and task row; getItemType returns LAYOUT_MODE unchanged, so items
        // are meant to use the values 0 and 1.
        return 2;
      }

      @Override
      public int getItemLayoutId(int position, Object item) {
        return layoutIdOf(position, (InviteTask) item);
      }

      public int itemTypeOf(int position, InviteTask item) {
        return item.LAYOUT_MODE;
      }

      // Mode 0 picks the header layout; any other value, not only 1, falls to the task-row layout.
      public int layoutIdOf(int position, InviteTask item) {
        // title rows use the header layout
        if (item.LAYOUT_MODE == 0) {
          return R.layout.fragment_invite_3;
        } else {
          return R.layout.fragment_invite_2;
        }
      }
    });
    this.items = data;
  }

  /**
   * Closes every panel, but redraws only if at least one was open; with all closed or an empty
   * list, nothing is redrawn.
   */
  public void clearOptions() {
    boolean needNotify = false;
    for (Object obj : items) {
      InviteTask dao = (InviteTask) obj;
      if (dao.isOpenOption) {
        needNotify = true;
      }
      dao.isOpenOption = false;
    }

    if (needNotify) {
      this.notifyDataSetChanged();
    }
  }

  public void setActionListener(InviteActionListener actionListener) {
    this.actionListener = actionListener;
  }

  /**
   * Dispatches on the holder's layout id rather than the item's mode; a layout id matching neither
   * case binds nothing.
   */
  public void bindView(ViewHolder holder, InviteTask item) {
    switch (holder.getLayoutId()) {
      default:
        break;
      case R.layout.fragment_invite_3:
        TextView rootTitleView = (TextView) holder.findViewById(R.id.title);
        rootTitleView.setText(item.layoutTitleName);
        break;
      case R.layout.fragment_invite_2:
        TextView titleView = (TextView) holder.findViewById(R.id.title);
        TextView contentView = (TextView) holder.findViewById(com.luck.picture.lib.R.id.content);
        LinearLayout completedButton = (LinearLayout) holder.findViewById(R.id.btn_done);
        LinearLayout checkPlateButton = (LinearLayout) holder.findViewById(R.id.btn_remind);
        ImageView toggleButton = (ImageView) holder.findViewById(R.id.btn_option);

        LinearLayout optionPanel = (LinearLayout) holder.findViewById(R.id.btn_container);
        // Set on every bind, so a recycled row never keeps another task's panel state.
        optionPanel.setVisibility(
            item.isOpenOption ? View.VISIBLE : View.GONE);

        // Tags are replaced on every bind, so the buttons of a recycled view report the task
        // currently shown.
        toggleButton.setTag(item);
        completedButton.setTag(item);
        checkPlateButton.setTag(item);

        toggleButton.setOnClickListener(this);
        completedButton.setOnClickListener(this);
        checkPlateButton.setOnClickListener(this);

        titleView.setText(item.name);
        // Timestamps are scaled from seconds to milliseconds; the 1000L factor keeps the product
        // in long arithmetic, so 3,000,000 seconds becomes 3,000,000,000 ms without int overflow.
        contentView.setText(
            String.format("提醒时间：%s\n" +
                "车主姓名：%s\n" +
                "联系方式：%s\n" +
                "上次服务时间：%s",
                new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(item.tips_timestamp * 1000L),
                item.owner_name,
                item.owner_phone,
                com.draveto.auto.util.DateUtils2
                    .formatDateAndMinute(item.last_service_timestamp * 1000L)
                ));
        break;
    }
  }

  @Override
  public void convert(ViewHolder holder, Object item) {
    // Entry point from the base adapter; a non-InviteTask item throws ClassCastException here.
    InviteTask data = (InviteTask) item;
    bindView(holder, data);
  }

  @Override
  public void onClick(View v) {
    // Views without a task tag are ignored.
    if (v == null || v.getTag() == null) {
      return;
    }

    InviteTask data = (InviteTask) v.getTag();
    if (actionListener == null) {
      return;
    }

    // Routes by view id to the matching callback; other ids do nothing.
    switch (v.getId()) {
      default:
        break;
      case R.id.btn_remind: // check plate button
        actionListener.onCheckPlate(data);
        break;
      case R.id.btn_done: // completed button
        actionListener.onCompleteTask(data);
        break;
      case R.id.btn_option: // option switcher
        actionListener.onToggleOption(data);
        break;
    }
  }
}
