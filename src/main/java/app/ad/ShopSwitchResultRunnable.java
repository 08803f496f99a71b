/*
 * Runs on HttpManager's handler and turns the admin shop-list result into UI. A 200 status with
 * two or more shops opens the choice dialog, and fewer shops produce a toast. Any other status
 * goes to TaskResult.handleStatusCode with the activity.
 */
package app.ad;

import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.Utils;

import java.util.List;

class ShopSwitchResultRunnable implements Runnable {
    final ShopSwitchCallback callback;
    final TaskResult result;
    final List list;

    ShopSwitchResultRunnable(ShopSwitchCallback callback, TaskResult result, List list) {
        this.callback = callback;
        this.result = result;
        this.list = list;
    }

    @Override
    public void run() {
        if (result.statusCode == 200) {
            if (list.size() <= 1) {
                Utils.showToast("\u6ca1\u6709\u53ef\u5207\u6362\u7684\u95e8\u5e97");
                return;
            }
            PlateRecognizer.showChainChoices(callback.plateRecognizer, callback.activity, list);
        } else {
            result.handleStatusCode(callback.activity);
        }
    }
}
