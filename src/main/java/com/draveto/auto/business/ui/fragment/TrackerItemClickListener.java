/*
 * Opens the fragment's delete confirmation for one tracker row, creating the dialog on first use
 * and storing it in the fragment.
 */
package com.draveto.auto.business.ui.fragment;

import android.view.View;

import app.dialog.MessageDialog;
import com.draveto.auto.model.TrackerInfo;

class TrackerItemClickListener implements View.OnClickListener {
    final TrackerInfo info;
    final TrackerAdapter adapter;

    TrackerItemClickListener(TrackerAdapter adapter, TrackerInfo trackerInfo) {
        this.adapter = adapter;
        this.info = trackerInfo;
    }

    @Override
    public void onClick(View v) {
        if (adapter.fragment.confirmDialog == null) {
            adapter.fragment.confirmDialog = new MessageDialog(adapter.fragment.getActivity(), "确认删除？");
            // Bound only when the dialog is created, so this listener belongs to the first row
            // clicked; it only dismisses.
            adapter.fragment.confirmDialog.getPositiveButton().setOnClickListener(new ConfirmDeleteListener(this));
        }
        // Rebound on every click so the negative button acts on this row's tracker;
        // CancelDeleteListener deletes it.
        adapter.fragment.confirmDialog.getNegativeButton().setOnClickListener(new CancelDeleteListener(this));
        adapter.fragment.confirmDialog.show();
    }
}
