/*
 * Binds each related-image row: the remark text, the picture loaded through ImageLoader and two
 * click listeners that capture the row position. Both listeners reach back to the owning fragment
 * through the fragment field. The delete icon opens a confirmation dialog, and the picture starts
 * a download and view.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.widget.ImageView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.RelatedImage;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;

import image.ImageLoader;

import java.util.List;

class RelatedImageAdapter extends BaseRecyclerAdapter {
    final RelatedImageFragment fragment;

    RelatedImageAdapter(RelatedImageFragment fragment, Context context, List data, int layoutResId) {
        super(context, data, layoutResId);
        this.fragment = fragment;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item, int position) {
        bindItem(helper, (RelatedImage) item, position);
    }

    public void bindItem(BaseViewHolder helper, RelatedImage model, int position) {
        helper.setText2(R.id.remark, model.remark);
        ImageView imageView = (ImageView) helper.findView(R.id.image);
        ImageLoader.getInstance().display(context, model.url, imageView);

        // A new pair of listeners is made on every bind, so the captured position is the index
        // this row was last bound at. The click looks up whatever item sits at that index when it
        // happens.
        helper.setOnClickListener2(R.id.iv_delete_img, new ItemOptionsClickListener(this, position));
        helper.setOnClickListener2(R.id.image, new DownloadClickListener(this, position));
    }
}
