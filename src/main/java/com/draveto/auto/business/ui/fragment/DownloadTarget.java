/*
 * Receives the file Glide downloads for one related image, copies it into the app's external
 * Downloads folder and asks the fragment to open it. Success and failure both close the loading
 * dialog that DownloadClickListener opened.
 */
package com.draveto.auto.business.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.draveto.auto.business.data.model.RelatedImage;
import com.draveto.auto.util.FileUtils;
import com.draveto.auto.util.Utils;

import java.io.File;

class DownloadTarget extends SimpleTarget<File> {
    final DownloadClickListener listener;
    final RelatedImage image;

    DownloadTarget(DownloadClickListener listener, RelatedImage image) {
        super();
        this.listener = listener;
        this.image = image;
    }

    @Override
    public void onResourceReady(File file, Transition<? super File> transition) {
        saveAndShow(file, transition);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        listener.adapter.fragment.dismissLoading();
    }

    public void saveAndShow(File src, Transition transition) {
        Context context = listener.adapter.getContext7();
        File bucketDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String fileName;
        // The saved name is the image's guid when it has one, otherwise the lowercase MD5 hex of
        // its URL, so the same image always maps to the same file; for example, guid 42 becomes
        // 42.jpg.
        if (image.guid == 0) {
            String hash = Utils.md5(image.url).toLowerCase();
            fileName = hash + ".jpg";
        } else {
            fileName = image.guid + ".jpg";
        }
        File dst = new File(bucketDir, fileName);
        // An existing file with that name is reused without copying, so a second tap on the same
        // image only opens the saved copy again.
        if (!dst.exists()) {
            FileUtils.copy(src, dst);
        }

        listener.adapter.fragment.dismissLoading();
        listener.adapter.fragment.viewFile(dst);
    }
}
