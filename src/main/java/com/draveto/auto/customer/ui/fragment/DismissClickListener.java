/*
 * Closes the rebind question dialog and sends no new request, so the car list stays as it was.
 */
package com.draveto.auto.customer.ui.fragment;

import android.view.View;

import app.dialog.MessageDialog;

class DismissClickListener implements View.OnClickListener {

    final CarListResultRunnable runnable;
    final MessageDialog dialog;

    DismissClickListener(CarListResultRunnable runnable, MessageDialog dialog) {
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
