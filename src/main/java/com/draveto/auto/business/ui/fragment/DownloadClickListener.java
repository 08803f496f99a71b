/*
 * Click handler for the picture in a related-image row. It ignores rapid repeat taps, shows the
 * fragment's loading dialog and looks up the image at the bound position. It then has Glide
 * download that image's URL into a DownloadTarget, which saves the file and opens it.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.draveto.auto.business.data.model.RelatedImage;
import com.draveto.auto.util.Utils;

class DownloadClickListener implements View.OnClickListener {
    final RelatedImageAdapter adapter;
    final int position;

    DownloadClickListener(RelatedImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastClick()) {
            return;
        }

        adapter.fragment.showLoading();
        RelatedImage image = (RelatedImage) adapter.fragment.adapter.getItem2(position);
        Glide.with((Context) adapter.getContext7()).download(image.url).into(new DownloadTarget(this, image));
    }
}
