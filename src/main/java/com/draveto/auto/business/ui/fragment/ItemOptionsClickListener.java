/*
 * Click handler for a row's delete icon. It looks up the image at the position captured when the
 * row was bound and asks the fragment to confirm deleting it.
 */
package com.draveto.auto.business.ui.fragment;

import android.view.View;

import com.draveto.auto.business.data.model.RelatedImage;

class ItemOptionsClickListener implements View.OnClickListener {
    final RelatedImageAdapter adapter;
    final int position;

    ItemOptionsClickListener(RelatedImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        RelatedImage model = (RelatedImage) adapter.fragment.adapter.getItem2(position);
        adapter.fragment.showDeleteDialog(model);
    }
}
