/*
 * Runs on the UI thread with the outcome of a car binding request and brings the customer edit
 * screen in line with it. A 200 status with an empty conflict list applies the requested add or
 * delete to the fragment's adapter, then copies the adapter's cars into the fragment's VipDetails.
 * A 215 status with conflicts asks the user whether to rebind, and every other case goes to
 * TaskResult.handleStatusCode. The dialog buttons get this runnable so the rebind listener can
 * resend the same action and car.
 */
package com.draveto.auto.customer.ui.fragment;

import android.text.TextUtils;

import app.dialog.MessageDialog;

import com.draveto.auto.customer.data.model.RepeatedBoundCar;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

class CarListResultRunnable implements Runnable {

    final CarListTaskCallback callback;
    final TaskResult taskResult;
    final ArrayList list;

    CarListResultRunnable(CarListTaskCallback callback, TaskResult taskResult, ArrayList list) {
        this.callback = callback;
        this.taskResult = taskResult;
        this.list = list;
    }

    @Override
    public void run() {
        if (taskResult.statusCode == 200) {
            // A non-empty list alongside 200 does not count as success; the status handler gets it
            // instead.
            if (list.size() != 0) {
                taskResult.handleStatusCode(CustomerModifyFragment.getHostActivity(callback.fragment));
            } else {
                if (callback.action.equals(CustomerModifyFragment.CarListAction.DELETE)) {
                    CustomerModifyFragment.getCarListAdapter(callback.fragment).removeCar(callback.carInfo);
                } else if (callback.action.equals(CustomerModifyFragment.CarListAction.ADD)) {
                    CustomerModifyFragment.getCarListAdapter(callback.fragment).upsertCar(callback.carInfo);
                }
                // The adapter, not the list sent to the server, becomes the saved car list, so the
                // next updateCarList starts from what is on screen.
                CustomerModifyFragment.getVipDetails(callback.fragment).carList = CustomerModifyFragment.getCarListAdapter(callback.fragment).getCars();
                Utils.showToast(CustomerModifyFragment.getAppContext(callback.fragment), "修改车辆列表成功");
            }
        } else if (taskResult.statusCode == 215) {
            if (list.size() != 0) {
                StringBuilder sb = new StringBuilder();
                if (TextUtils.isEmpty(taskResult.desc)) {
                    // The cast requires every element of a 215 list to be a RepeatedBoundCar; with
                    // two conflicts the message has two lines, one per plate and card, then the
                    // closing question.
                    for(RepeatedBoundCar car: (ArrayList<RepeatedBoundCar>) list) {
                        sb.append(String.format("车辆 %s 已绑定会员 %s", car.plate_num, car.card_num));
                        sb.append("\n");
                    }
                    sb.append("如果继续，则车辆会与原绑定会员解绑，是否仍要绑定？");
                } else {
                    sb.append(taskResult.desc);
                }
                MessageDialog dialog = new MessageDialog(CustomerModifyFragment.getHostActivity(callback.fragment), sb.toString());
                // The positive button only closes the dialog; the negative button is the one that
                // resends the change with rebind set.
                dialog.getPositiveButton().setOnClickListener(new DismissClickListener(this, dialog));
                dialog.getNegativeButton().setOnClickListener(new RebindClickListener(this, dialog));
                if (!CustomerModifyFragment.getHostActivity(callback.fragment).isFinishing()) {
                    dialog.show();
                }
            } else {
                taskResult.handleStatusCode(CustomerModifyFragment.getHostActivity(callback.fragment));
            }
        } else {
            taskResult.handleStatusCode(CustomerModifyFragment.getHostActivity(callback.fragment));
        }
    }
}
