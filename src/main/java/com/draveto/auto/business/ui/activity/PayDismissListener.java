/*
 * When the payment-result dialog closes, this clears the activity's refunding flag and sends
 * message 2 to the activity's handler.
 */
package com.draveto.auto.business.ui.activity;

import android.content.DialogInterface;

class PayDismissListener implements DialogInterface.OnDismissListener {
    final PayResultRunnable resultRunnable;

    PayDismissListener(PayResultRunnable resultRunnable) {
        this.resultRunnable = resultRunnable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        CollectOrderDetailsActivity.setRefunding(resultRunnable.taskCallback.activity, false);
        CollectOrderDetailsActivity.getHandler(resultRunnable.taskCallback.activity).sendEmptyMessage(2);
    }
}
