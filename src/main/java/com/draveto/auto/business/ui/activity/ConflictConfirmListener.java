/*
 * Handles the confirm button of the conflict dialog: it closes that dialog, shows the loading
 * dialog again and submits the selection through the activity, handing over the same loading
 * dialog that the match query showed.
 */
package com.draveto.auto.business.ui.activity;

import android.view.View;

import app.dialog.BaseDialog;

class ConflictConfirmListener implements View.OnClickListener {
    final ConflictDialogRunnable runnable;
    final BaseDialog dialog;

    ConflictConfirmListener(ConflictDialogRunnable runnable, BaseDialog dialog) {
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        runnable.purchaseCallback.loadingDialog.show();
        runnable.purchaseCallback.activity.submitSelection(runnable.purchaseCallback.loadingDialog);
    }
}
