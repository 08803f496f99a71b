/*
 * Receives the admin shop-list result from SwitchShopListTask. It frees the recognizer's task
 * slot, closes the loading dialog and posts the result to HttpManager's handler for display.
 */
package app.ad;

import android.app.Activity;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;

import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.Utils;

import java.util.List;

class ShopSwitchCallback extends ConfirmCallback {

    final PlateRecognizer plateRecognizer;
    final Activity activity;

    ShopSwitchCallback(PlateRecognizer plateRecognizer, Activity activity) {
        this.plateRecognizer = plateRecognizer;
        this.activity = activity;
    }

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void handleResult(TaskResult state, Object... args) {
        // args[0] must hold the shop list; the cast is unchecked.
        List shopInfoList = (List) args[0];
        // The slot is cleared before the finishing check, so a new request can start even when
        // this result is dropped.
        PlateRecognizer.setSwitchTask(plateRecognizer, null);
        if (activity.isFinishing()) {
            return;
        }
        Utils.dismissDialog(PlateRecognizer.getProgressDialog(plateRecognizer));
        // Handle the result on the handler's thread
        HttpManager.getInstance().getHandler().post(new ShopSwitchResultRunnable(this, state, shopInfoList));
    }
}
