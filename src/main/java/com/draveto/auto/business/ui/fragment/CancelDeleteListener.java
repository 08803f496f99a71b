/*
 * Handles a click by asking the owning fragment to delete this listener's tracker on the server,
 * then closing the fragment's shared confirmation dialog.
 */
package com.draveto.auto.business.ui.fragment;

import android.view.View;

import app.dialog.BaseDialog;

class CancelDeleteListener implements View.OnClickListener {
    final TrackerItemClickListener listener;

    CancelDeleteListener(TrackerItemClickListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        listener.adapter.fragment.deleteTracker(listener.info.getId());
        BaseDialog.dismissSafely(listener.adapter.fragment.confirmDialog);
    }
}
