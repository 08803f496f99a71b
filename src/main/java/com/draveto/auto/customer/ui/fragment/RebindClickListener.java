/*
 * Confirms the rebind question: it resends the action and car of the refused request through the
 * fragment's updateCarList with rebind true, then closes the dialog.
 */
package com.draveto.auto.customer.ui.fragment;

import android.view.View;

import app.dialog.MessageDialog;

class RebindClickListener implements View.OnClickListener {

    final CarListResultRunnable runnable;
    final MessageDialog dialog;

    RebindClickListener(CarListResultRunnable runnable, MessageDialog dialog) {
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        CustomerModifyFragment.changeCarList(runnable.callback.fragment, runnable.callback.action, runnable.callback.carInfo, true);
        dialog.dismiss();
    }
}
