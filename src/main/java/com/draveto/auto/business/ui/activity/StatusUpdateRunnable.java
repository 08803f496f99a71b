/*
 * Applies one status-check result on the activity's handler thread. The status code becomes a
 * PayItem.CODE, the order's paid total is recomputed and the list is refreshed. Then the shared
 * pending count is decremented.
 */
package com.draveto.auto.business.ui.activity;

import com.draveto.auto.business.data.model.PayItem;
import com.draveto.auto.main.data.model.TaskResult;

class StatusUpdateRunnable implements Runnable {
    final StatusTaskCallback statusTaskCallback;
    final TaskResult taskResult;

    StatusUpdateRunnable(StatusTaskCallback statusTaskCallback,
                         TaskResult taskResult) {
        this.statusTaskCallback = statusTaskCallback;
        this.taskResult = taskResult;
    }

    @Override
    public void run() {
        // Mapping: 202 becomes NOT_EXIST, 200 SUCCESS, 251 FAIL and 252 CANCEL; every other code
        // becomes UNKNOWN.
        if (taskResult.statusCode == 202) {
            statusTaskCallback.item.status = PayItem.CODE.NOT_EXIST;
        } else if (taskResult.statusCode == 200) {
            statusTaskCallback.item.status = PayItem.CODE.SUCCESS;
        } else if (taskResult.statusCode == 251) {
            statusTaskCallback.item.status = PayItem.CODE.FAIL;
        } else if (taskResult.statusCode == 252) {
            statusTaskCallback.item.status = PayItem.CODE.CANCEL;
        } else {
            statusTaskCallback.item.status = PayItem.CODE.UNKNOWN;
        }

        // paid is recomputed after every single update, so the total reflects each item's new
        // status as soon as it arrives.
        statusTaskCallback.activity.order.paid = statusTaskCallback.activity.order.getPaid();
        CollectOrderDetailsActivity.getCarQueryTask(statusTaskCallback.activity).notifyDataSetChanged();
        // The count must start at the number of callbacks sharing it. For example, with three
        // items it goes 3 to 2 to 1 to 0, and only the third result schedules the reload. A count
        // that started at 0 would drop to -1, and no reload would be posted.
        statusTaskCallback.remaining[0]--;
        if (statusTaskCallback.remaining[0] == 0) {
            // The reload callback runs 3000 ms after the last pending check finishes.
            CollectOrderDetailsActivity.getHandler(statusTaskCallback.activity)
                    .postDelayed(CollectOrderDetailsActivity
                                    .getReloadCallback(statusTaskCallback.activity),
                            3000L);
        }
    }
}
