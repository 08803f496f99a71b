/*
 * Receives the result of an EditVipBindCarTask started by the fragment's updateCarList, keeping
 * the fragment, action and car it was for. onResult clears the fragment's bindTask at once, so
 * another change can start, and hands the result to CarListResultRunnable on the UI thread.
 */
package com.draveto.auto.customer.ui.fragment;

import com.draveto.auto.business.data.model.CarInfoTiny;
import com.draveto.auto.main.data.model.TaskResult;

import java.util.ArrayList;

import app.callback.ConfirmCallback;

class CarListTaskCallback extends ConfirmCallback {

    final CustomerModifyFragment fragment;
    final String action;
    final CarInfoTiny carInfo;

    CarListTaskCallback(CustomerModifyFragment fragment, final String action, final CarInfoTiny carInfo) {
        this.fragment = fragment;
        this.action = action;
        this.carInfo = carInfo;
    }

    @Override
    public void onResult(final TaskResult taskResult, Object... values) {
        final ArrayList list = (ArrayList) values[0];

        CustomerModifyFragment.setBindTask(fragment, null);

        CustomerModifyFragment.getHostActivity(fragment).runOnUiThread(new CarListResultRunnable(this, taskResult, list));
    }

    @Override
    public void onTaskStarted() {

    }
}
