/*
 * Pops up a dialog holding one image, a title and a single close button, with the layout's bottom
 * button row hidden. The constructor sets up the views and loads the first content, and
 * updateContent can later swap the title and image. Repeated show and dismiss calls are ignored
 * when the dialog is already in that state.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.InitApp;
import com.draveto.auto.util.Utils;

import image.ImageLoader;

public class ImagePreviewDialog extends Dialog {
    private ImageView imageView;
    private final TextView titleView;
    private final Button closeButton;
    /**
     * Keep the values passed to the constructor; updateContent does not change them.
     */
    private String title;
    private String imageUrl;

    public ImagePreviewDialog(Context context, String imageUrl, String title) {
        super(context, R.style.AppDialog);
        setContentView(R.layout.dialog_image_preview_2);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.title = title;
        this.imageUrl = imageUrl;

        findViewById(R.id.layout_bottom_buttons).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title);
        imageView = (ImageView) findViewById(R.id.image);

        // Makes the image a fixed square, 300dp on each side and converted to pixels, so the
        // dialog size does not depend on the picture's size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.height = Utils.dp2px(InitApp.getAppContext(), 300.0F);
        params.width = params.height;
        imageView.setLayoutParams(params);

        closeButton = (Button) findViewById(R.id.ok_button);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        updateContent(this.title, this.imageUrl);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Button getCloseButton() {
        return closeButton;
    }

    /**
     * An empty or null title leaves the current title in place, but the image is loaded again on
     * every call.
     */
    public void updateContent(String title, String imageUrl) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        ImageLoader.getInstance().loadImage(InitApp.getAppContext(), imageUrl, imageView);
    }

    @Override
    public void dismiss() {
        // Returns early when the dialog is not on screen, so repeated dismiss calls are harmless.
        if (!isShowing()) {
            return;
        }

        super.dismiss();
    }

    @Override
    public void show() {
        // Returns early when the dialog is already on screen, so repeated show calls do nothing.
        if (isShowing()) {
            return;
        }

        super.show();
    }
}
