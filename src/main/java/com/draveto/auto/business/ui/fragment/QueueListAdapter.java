/*
 * Binds queued cars, each shown as a number and a plate, into a RecyclerView and turns row taps
 * into queue actions. Every bind gives the row a new QueueItemClickListener that holds that row's
 * Queue and its "more" anchor. The order button asks for confirmation and then posts a
 * create-order request. The plate text opens car details, and the more button pops up a four-entry
 * menu: postpone one place, move to last, change plate, or cancel. After a successful server
 * response, each queue action reloads the queue through QueueListActivity. All rows share one
 * confirmation dialog.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;

import app.callback.HttpManager;
import app.dialog.TaskResultDialog;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import com.draveto.auto.business.ui.activity.QueueListActivity;
import com.draveto.auto.business.ui.activity.OrderRequestManager;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.CreateOrderInfo;
import com.draveto.auto.model.QueueListInfo;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class QueueListAdapter extends BaseRecyclerAdapter<QueueListInfo.Queue> {

    private final QueueListActivity activity;
    /**
     * Created lazily and reused for every row. confirmCreateOrder rebinds its message and its
     * confirm action on each use, so the shared instance always targets the row that was just
     * tapped.
     */
    private TaskResultDialog dialog;

    /**
     * The order of these labels must match the position switch in showOperationMenu: 0 postpones,
     * 1 moves to last, 2 changes the plate, 3 cancels.
     */
    private String[] menuItems = new String[]{"顺延一位", "移至最后", "修改车牌", "取消排队"};

    public QueueListAdapter(QueueListActivity activity) {
        // Starts with null data, and each row uses the list_item_collect_order_header layout.
        super(activity, null, R.layout.list_item_collect_order_header);

        WeakReference<QueueListActivity> ref = new WeakReference<>(activity);
        this.activity = ref.get();
    }

    /**
     * Posts a create-order request with from_queue=1 and the plate. On HTTP 200 the body is parsed
     * as CreateOrderInfo. If the server flags an existing order, a tip is shown first and the
     * details screen opens only from its callback; otherwise details open at once. The queue is
     * reloaded on both paths. Any other status code goes to handleStatusCode.
     */
    private void requestCreateOrder(final String plateNum) {
        String url = NetUtils.buildCarwashingUrl(ApiPaths.createOrderPath);

        ArrayList urlParams = new ArrayList();
        urlParams.add(new BasicNameValuePair("from_queue", "1"));
        urlParams.add(new BasicNameValuePair("plate_num", plateNum));
        HttpManager.getInstance().newCall(url, urlParams).enqueue(new TaskListener2<String>() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskDone(TaskResult result, String responseContent) {
                handleResponse(result, responseContent);
            }

            public void handleResponse(TaskResult result, String responseContent) {
                if (result.statusCode == 200) {
                    final CreateOrderInfo info = GsonUtils.getGson().fromJson(responseContent, CreateOrderInfo.class);
                    if (info.needShowRepeatDialog()) {
                        info.showExistOrderTip(activity, new TaskListener() {
                            @Override
                            public void onResult(Object... objects) {
                                openOrderDetails(info);
                            }
                        });
                    } else {
                        openOrderDetails(info);
                    }
                    if (activity != null) {
                        activity.refreshQueue();
                    }
                } else {
                    result.handleStatusCode(activity);
                }
            }
        });
    }

    /**
     * Opens order details with the order guid and extra_is_recorded=false. The whole
     * CreateOrderInfo travels serialized inside a nested Bundle under the key "bundle".
     */
    private void openOrderDetails(CreateOrderInfo info) {
        Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_guid", info.getCollect_order_guid());
        intent.putExtra("extra_is_recorded", false);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_order_info", info);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_none, R.anim.fade_out);
    }

    /**
     * Runs on every bind, including for recycled holders. The new listener replaces the old one on
     * all three views, so a click always acts on the Queue currently bound to that row.
     */
    public void bindQueueItem(BaseViewHolder viewHolder, QueueListInfo.Queue item, int position) {
        viewHolder.setText2(R.id.number_view, item.getNum());
        viewHolder.setText2(R.id.text_view, item.getPlate_num());

        QueueItemClickListener listener = new QueueItemClickListener(this);
        View anchorView = viewHolder.findView(R.id.more_view);
        listener.queue = item;
        listener.anchorView = anchorView;

        viewHolder.findView(R.id.order_button).setOnClickListener(listener);
        anchorView.setOnClickListener(listener);

        TextView textView = (TextView) viewHolder.findView(R.id.text_view);
        textView.setOnClickListener(listener);
        // setFlags replaces all of the paint's flags with the underline flag alone, which marks
        // the plate as a link to car details.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void convert(BaseViewHolder viewHolder, QueueListInfo.Queue item, int position) {
        bindQueueItem(viewHolder, item, position);
    }

    /**
     * One instance exists per bind. bindQueueItem sets queue and anchorView before any click can
     * arrive. popupMenu is built on first use and kept for the life of this listener.
     */
    class QueueItemClickListener implements View.OnClickListener {
        View anchorView;
        public QueueListInfo.Queue queue;
        private ListPopupWindow popupMenu;
        private final QueueListAdapter outer;

        QueueItemClickListener(QueueListAdapter outer) {
            this.outer = outer;
        }

        /**
         * Cancels by queue number. On success it shows a toast and reloads the queue; nothing
         * further happens here when isSuccessful is false.
         */
        private void cancelQueue() {
            OrderRequestManager.getInstance().cancelQueue(queue.getNum(), new TaskListener<TaskResult>() {
                @Override
                public void onResult(TaskResult... taskResults) {
                    TaskResult taskResult = taskResults[0];

                    if (taskResult.isSuccessful(activity)) {
                        Utils.showToast("操作成功");
                        if (activity != null) {
                            activity.refreshQueue();
                        }
                    }
                }
            });
        }

        /**
         * The dialog is built only the first time. Its positive button is relabelled as the wait
         * option and simply dismisses. The negative button is the confirm action.
         */
        private void confirmCreateOrder() {
            if (dialog == null) {
                dialog = new TaskResultDialog(activity, String.format("确认使用车牌「%s」开单?", queue.getPlate_num()));
                dialog.setCanceledOnTouchOutside(true);
                dialog.positiveButton.setVisibility(View.VISIBLE);
                dialog.positiveButton.setText("再等等");
                dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // Rebound on every call because the listener captures this row's queue. Without the
            // rebind, the shared dialog would create an order for whichever plate built it first.
            dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dismissDialog(dialog);
                    requestCreateOrder(queue.getPlate_num());
                }
            });

            // The message passed to the constructor only fits the first row, so it is reset here
            // for the current plate.
            dialog.setMessage(String.format("确认使用车牌「%s」开单?", queue.getPlate_num()));
            Utils.showDialog(dialog);
        }

        /**
         * Opens the plate editor with usage code 3, the current plate, and request code 54. The
         * callback is registered on the activity right after launch, before any result can come
         * back.
         */
        private void changePlate() {
            Intent intent = new Intent(activity, PlateNumberActivity.class);
            intent.putExtra("extra_number_usefor", 3);
            intent.putExtra("extra_plate_number", queue.getPlate_num());
            activity.startActivityForResult(intent, 54);
            activity.overridePendingTransition(R.anim.anim_none, R.anim.fade_out);
            // PlateCallback is built with queue.getNum(), so its plateNum field holds the queue
            // number. modifyPlateNumber receives that number together with the edited plate.
            activity.setPlateCallback(new PlateCallback(queue.getNum()) {
                @Override
                public void onPlateNumber(String newPlate) {
                    OrderRequestManager.getInstance().modifyPlateNumber(plateNum, newPlate, new TaskListener<TaskResult>() {
                        @Override
                        public void onResult(TaskResult... taskResults) {
                            TaskResult taskResult = taskResults[0];

                            if (taskResult.isSuccessful(activity)) {
                                Utils.showToast("修改成功");

                                activity.refreshQueue();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Returns early for the last row. For example, with 5 rows, index 4 stops here and index 2
         * sends the request. Unlike postponeOne, no local move happens: the new order appears only
         * through the reload after success.
         */
        private void moveToLast() {
            final List data = outer.getData();

            int index = data.indexOf(queue);
            if (index >= data.size() - 1) {
                return;
            }

            OrderRequestManager.getInstance().moveToLast(queue.getNum(), new TaskListener<TaskResult>() {
                @Override
                public void onResult(TaskResult... taskResults) {
                    // Like the other actions, this callback reports success only after checking the
                    // task result.
                    TaskResult taskResult = taskResults[0];
                    if (taskResult.isSuccessful(activity)) {
                        Utils.showToast("操作成功");
                        if (activity != null) {
                            activity.refreshQueue();
                        }
                    }
                }
            });
        }

        /**
         * Returns early for the last row and otherwise sends a postpone request. For example, with
         * 4 rows and this queue at index 1, success swaps rows 1 and 2 in the backing list and
         * animates the move before the full reload.
         */
        private void postponeOne() {
            final List data = outer.getData();
            final int index = data.indexOf(queue);
            if (index >= data.size() - 1) {
                return;
            }

            OrderRequestManager.getInstance().postpone(queue.getNum(), new TaskListener<TaskResult>() {
                @Override
                public void onResult(TaskResult... taskResults) {
                    TaskResult taskResult = taskResults[0];
                    if (taskResult.isSuccessful(activity)) {
                        Utils.showToast("操作成功");

                        // If the queue was not found (index -1), the request is still sent, but
                        // the local swap is skipped.
                        if (index >= 0) {
                            Collections.swap(data, index, index + 1);
                            outer.notifyItemMoved(index, index + 1);
                        }
                        if (activity != null) {
                            activity.refreshQueue();
                        }
                    }
                }
            });
        }

        /**
         * The popup is created once per listener, and its anchor is re-set before every show. A
         * null anchor only logs an error and shows nothing.
         */
        private void showOperationMenu(View anchorView) {
            if (anchorView == null) {
                Logger.error("anchorView 为 null,不再显示菜单");
                return;
            }

            if (popupMenu == null) {
                popupMenu = new ListPopupWindow(activity);

                OperationMenuAdapter adapter = new OperationMenuAdapter(context, menuItems);
                popupMenu.setAdapter(adapter);

                // The popup is 85dp wide, and shifting it left by half the width difference
                // centres it under the anchor. For example, a 255px popup over a 95px anchor gives
                // an offset of 80, so it moves 80px left.
                int width = Utils.dp2px(context, 85.0f);
                int offset = (width - anchorView.getWidth()) / 2;
                popupMenu.setHorizontalOffset(-offset);
                popupMenu.setWidth(width);

                popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                popupMenu.setModal(true);
                Drawable drawable = ContextCompat.getDrawable(InitApp.getAppContext(), R.drawable.panel_pop);
                popupMenu.setBackgroundDrawable(drawable);
                // Dispatches by list position, which follows the order of menuItems, then
                // dismisses the menu after starting the chosen action.
                popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:     // 顺延一位
                                postponeOne();
                                break;

                            case 1:     // 移至最后
                                moveToLast();
                                break;

                            case 2:     // 修改车牌
                                changePlate();
                                break;

                            case 3:     // 取消排队
                                cancelQueue();
                                break;
                        }

                        if (popupMenu != null) {
                            popupMenu.dismiss();
                        }
                    }
                });
            }

            //将菜单与按钮绑定
            popupMenu.setAnchorView(anchorView);
            //展示菜单
            popupMenu.show();
        }

        /**
         * A single listener serves three views, told apart by id. For the more button, the stored
         * anchorView is the same view as v, because bindQueueItem registered it there.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.order_button) {
                confirmCreateOrder();

            } else if (id == R.id.more_view) {
                showOperationMenu(anchorView);

            } else if (id == R.id.text_view) { // 车牌
                // A plate tap opens car details for this plate on tab 0.
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(activity, CarInfoActivity.class);
                intent.putExtra("extra_plate_number", queue.getPlate_num());
                intent.putExtra("extra_default_tab", 0);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_none, R.anim.fade_out);
            }
        }
    }

    /**
     * Supplies the popup rows from the label array. Each row is inflated once and then reused
     * through the BaseViewHolder kept in its tag.
     */
    static class OperationMenuAdapter extends BaseAdapter {

        private String[] items;
        private Context context;

        OperationMenuAdapter(Context context, String[] texts) {
            this.context = context;
            this.items = texts;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_text_action_1, null);
                vh = BaseViewHolder.create(context, convertView);
                convertView.setTag(vh);
            } else {
                vh = (BaseViewHolder) convertView.getTag();
            }
            vh.setText2(R.id.tv_menu_item, items[position]);
            // The first row hides its divider, so divider lines appear only between entries.
            if (position == 0) {
                vh.findView(R.id.divider_view).setVisibility(View.GONE);
            } else {
                vh.findView(R.id.divider_view).setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds the value captured when the plate editor is launched, so onPlateNumber can send it
     * along with the newly entered plate.
     */
    public static abstract class PlateCallback {
        String plateNum;

        PlateCallback(String plateNum) {
            this.plateNum = plateNum;
        }

        public abstract void onPlateNumber(String newPlate);
    }
}
