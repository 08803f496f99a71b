/*
 * A dialog that keeps a list of entities and shows their names in a scrolling text view. The list
 * is filled either by bindOrders, which merges counts from existing orders into given items, or by
 * loadEntities, which builds new items from a bean list. Its three buttons all dismiss the dialog
 * first. One just closes it. One hands the list and orderGuid to ReplacementEntitiesActivity
 * through CacheHolder. One creates a purchase order and opens its detail screen with the entities
 * serialized in.
 */
package app.ui3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.purchase.task.CreatePurchaseOrderTask;
import app.purchase.ui.PurchaseOrderDetailFragment;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.model.EntityOrder;
import com.draveto.auto.business.ui.activity.ReplacementEntitiesActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.model.EntityOrderEnoughBean;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReplaceEntityDialog extends Dialog implements
        View.OnClickListener {

    private final Activity activity;
    private final TextView resultView;
    private ArrayList entities;
    private long orderGuid;
    /**
     * Non-null while a create-order task is in flight, so a second submit is ignored until
     * handleResult clears it.
     */
    private CreatePurchaseOrderTask task;

    public ReplaceEntityDialog(Activity activity) {
        super(activity, R.style.TaskDialog);
        this.activity = activity;

        setContentView(R.layout.dialog_replace_entity);
        setCancelable(false);
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }

        resultView = (TextView) findViewById(R.id.tv_result);
        resultView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // bind click operation.
        findViewById(R.id.bt_add).setOnClickListener(this);
        findViewById(R.id.bt_design).setOnClickListener(this);
        findViewById(R.id.bt_done).setOnClickListener(this);
    }

    /**
     * The dialog may already be dismissed when this runs; it uses only the activity from here on.
     */
    private void submit(final ArrayList entries) {
        if (entries == null || entries.isEmpty()) {
            Utils.showToast("选中的产品为空!");
            return;
        }

        if (task != null) return;

        task = new CreatePurchaseOrderTask(activity, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void handleResult(TaskResult taskResult, Object... args) {
                final TaskResult result = taskResult;
                // The new order's guid comes from args[0] and shadows the orderGuid field, which
                // is not used here.
                final long orderGuid = (long) args[0];

                HttpManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 200 opens the detail screen. Any other code goes to
                        // TaskResult.handleStatusCode.
                        if (result.statusCode == 200) {
                            // write entries to parcel object.
                            Parcel parcel = Parcel.obtain();
                            // The payload layout is the item count followed by each item's
                            // writeToParcel output, so the receiver must read it in that same
                            // order.
                            parcel.writeInt(entries.size());
                            for (EntityItem item : (ArrayList<EntityItem>) entries) item.writeToParcel(parcel);
                            parcel.setDataPosition(0);

                            // open the purchase order fragment for the created order.
                            Intent intent = new Intent(activity, SmartFragmentActivity.class);
                            intent.putExtra("extra_fragment_class_name", PurchaseOrderDetailFragment.class.getName());
                            intent.putExtra("extra_order_guid", orderGuid);
                            intent.putExtra("extra_entries_to_add", parcel.marshall());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_right);
                            // marshall returns its own byte array, so the parcel can go back to
                            // the pool once the intent holds the bytes.
                            parcel.recycle();

                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });
                // Cleared at once when the result arrives, not inside the posted runnable, so a
                // new submit is possible before the detail screen opens.
                task = null;
            }
        }, "零星采购");
        task.start();
    }

    /**
     * Adds up count over every order for the entity. Orders with 2 and 3 give 5. When nothing
     * matches, or the counts total 0, it returns 1, so an item never starts at zero.
     */
    private double sumCount(ArrayList orders, long id) {
        double count = 0;
        for (EntityOrder item : (ArrayList<EntityOrder>) orders) {
            if (item.entity_guid == id) count += item.count;
        }
        if (count == 0) count = 1;
        return count;
    }

    /**
     * Returns the guid of the first matching order, or 0 when the entity has no order.
     */
    private long findOrderGuid(ArrayList orders, long id) {
        for (EntityOrder item : (ArrayList<EntityOrder>) orders) {
            if (item.entity_guid == id) {
                return item.guid;
            }
        }
        return 0L;
    }

    private void refreshItemNames() {
        if (resultView != null) {
            StringBuilder itemsBuilder = new StringBuilder();
            for (EntityItem item : (ArrayList<EntityItem>) entities) {
                itemsBuilder.append(item.name).append("\n");
            }
            resultView.setText(itemsBuilder.toString());
        }
    }

    /**
     * The given list is kept, not copied, so the caller's items are changed in place. A null order
     * list returns early and leaves the text view unchanged.
     */
    public void bindOrders(ArrayList oders, ArrayList entities) {
        if (entities == null || entities.isEmpty()) {
            this.entities = new ArrayList();
        } else {
            this.entities = entities;
        }

        if (oders == null) return;

        StringBuilder itemsBuilder = new StringBuilder();
        for (EntityItem item : (ArrayList<EntityItem>) this.entities) {
            // Each matching order adds its count, and entry_order_id ends up as the last match.
            // Starting at 0 with orders of 2 and 3 gives 5. A running total of 0 is raised to 1 at
            // once.
            for (EntityOrder order : (ArrayList<EntityOrder>) oders) {
                if (item.guid == order.entity_guid) {
                    item.entry_order_id = order.guid;
                    item.count += order.count;
                    if (item.count == 0) item.count = 1;
                }
            }
            if (resultView != null)
                itemsBuilder.append(item.name).append("\n");
        }
        if (resultView != null) {
            resultView.setText(itemsBuilder.toString());
        }
    }

    /**
     * A null or empty bean list changes nothing. Otherwise the current list is cleared in place,
     * which also empties a list passed earlier to bindOrders. The order list must be non-null
     * here, because sumCount and findOrderGuid iterate it.
     */
    public void loadEntities(ArrayList oders, List data2) {
        if (data2 == null || data2.isEmpty()) return;
        if (entities == null) entities = new ArrayList();
        entities.clear();
        for (EntityOrderEnoughBean.EntityListBean tmp : (List<EntityOrderEnoughBean.EntityListBean>) data2) {
            EntityItem entity = new EntityItem();
            entity.entity_category_id = tmp.getEntity_category_id();
            entity.guid = tmp.getEntity_guid();
            entity.name = tmp.getEntity_name();
            entity.model = tmp.getEntity_model();
            entity.last_purchase_price = tmp.getLast_purchase_price();
            entity.count = sumCount(oders, entity.guid);
            entity.entry_order_id = findOrderGuid(oders, entity.guid);
            entities.add(entity);
        }
        refreshItemNames();
    }

    public void setOrderGuid(long orderGuid) {
        this.orderGuid = orderGuid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add:
                dismiss();
                break;

            case R.id.bt_design:
                dismiss();
                Intent intent = new Intent(activity, ReplacementEntitiesActivity.class);
                // The list is passed by shared cache under this key rather than as an extra, so
                // the other activity works on these same objects.
                CacheHolder.INSTANCE.put("ENTITIES_EXRT",entities);
                intent.putExtra("mOrderGuid", orderGuid);
                activity.startActivity(intent);
                break;

            case R.id.bt_done:
                dismiss();
                // Submit runs after dismiss; a null or empty list only shows a toast.
                submit(entities);
                break;

        }
    }

}
