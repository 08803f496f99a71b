/*
 * Handles a click by only closing the owning fragment's shared confirmation dialog; no tracker is
 * deleted or changed.
 */
package com.draveto.auto.business.ui.fragment;

import android.view.View;

import app.dialog.BaseDialog;

class ConfirmDeleteListener implements View.OnClickListener {
    final TrackerItemClickListener listener;

    ConfirmDeleteListener(TrackerItemClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        BaseDialog.dismissSafely(listener.adapter.fragment.confirmDialog);
    }
}
