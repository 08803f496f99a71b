/*
 * Shows a QR code for a QRInfo entry and shares its link to WeChat through the API object from
 * InitApp. bindInfo either downloads a ready-made image with Glide or, after layout, makes the
 * image view square and renders a QR code of the link on the HttpManager executor. Long-pressing a
 * loaded image saves it through the supplied ImageSaver and shows a toast. The two buttons build a
 * webpage message with a thumbnail, send it to a chat or to the timeline, then dismiss.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.QRInfo;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.ImageSizeUtils;
import com.draveto.auto.util.QrCodeUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

import app.callback.HttpManager;
import app.location.ImageSaver;
import app.prefs.PreferenceHelper;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private Activity activity;

    private QRInfo qrInfo;
    private final TextView titleView;
    private final ImageView qrImageView;
    private final View contentView;
    private final TextView subtitleView;

    /**
     * Target size for generated QR codes, measured from the image view on first use and reused
     * after that.
     */
    private ImageSizeUtils.ImageSize imageCallback;
    /**
     * Downloaded image kept for the long-press save; null until Glide delivers it.
     */
    private Bitmap qrBitmap;
    private ImageSaver imageSaver;

    public ShareDialog(Activity activity, QRInfo info, ImageSaver saver) {
        super(activity, R.style.AppDialog);

        setContentView(R.layout.dialog_share);

        this.activity = activity;
        setCanceledOnTouchOutside(true);

        qrImageView = findViewById(R.id.iv_qrcode);
        titleView = findViewById(com.bumptech.glide.R.id.title);
        contentView = findViewById(R.id.ll_content);
        subtitleView = findViewById(R.id.tv_subtitle);

        RelativeLayout btn_wechat_moments = findViewById(R.id.positiveButton);
        RelativeLayout btn_wechat_dialog = findViewById(R.id.negativeButton);
        btn_wechat_moments.setOnClickListener(this);
        btn_wechat_dialog.setOnClickListener(this);

        bindInfo(info);

        // The saver is only read inside long-press callbacks, which fire after construction.
        imageSaver = saver;
    }

    public void hideContent() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    public void bindInfo(QRInfo qrInfo) {
        this.qrInfo = qrInfo;

        // A non-empty web image link takes precedence over generating a QR code from getUrl.
        if (!TextUtils.isEmpty(qrInfo.getWebImageUrl())) {
            loadWebImage(qrImageView);
        } else {
            // Posting waits until the view has been laid out, so getWidth returns the measured
            // width; the height is set to that width to make the view square before the QR size is
            // read from it.
            qrImageView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = qrImageView.getLayoutParams();
                    layoutParams.width = qrImageView.getWidth();
                    layoutParams.height = qrImageView.getWidth();
                    qrImageView.setLayoutParams(layoutParams);

                    loadLocalImage(qrImageView, ShareDialog.this.qrInfo.getUrl());
                }
            });
        }

        String name = qrInfo.getName();
        // Names containing either listed phrase are shown as they are; any other name gets the 分享
        // prefix, so a name X becomes 分享X.
        if (name.contains("门店公众号") || name.contains("会员公众号")) {
            titleView.setText(name);
        } else {
            titleView.setText("分享" + name);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {

            return;
        }

        switch (view.getId()) {
            // Chat share: the shop name saved in preferences, or a fixed fallback, is the title,
            // and the share sentence built from the entry name is the description.
            case R.id.negativeButton: {
                WXWebpageObject webObject = new WXWebpageObject();
                webObject.webpageUrl = qrInfo.getUrl();
                WXMediaMessage message = new WXMediaMessage(webObject);
                String appName = PreferenceHelper.getString2(activity, PreferenceHelper.shopNameKey, "示例商家");
                message.title = appName;
                message.description = String.format("分享了%s，快来领取吧！", qrInfo.getName());

                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.quan);
                message.thumbData = toPngBytes(bitmap);   // 设置缩略图

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction is the current time in milliseconds as text.
                req.transaction = createTransactionId(null);
                req.message = message;
                req.scene = SendMessageToWX.Req.WXSceneSession;  // 好友会话
                InitApp.getWxApi().sendReq(req);
                dismiss();
            }
            break;
            // Timeline share: the shop name and the share sentence are joined with a hyphen into
            // the title alone, and no description is set.
            case R.id.positiveButton: {
                WXWebpageObject webObject = new WXWebpageObject();
                webObject.webpageUrl = qrInfo.getUrl();
                WXMediaMessage message = new WXMediaMessage(webObject);

                message.title = PreferenceHelper.getString2(activity, PreferenceHelper.shopNameKey, "示例商家") + "-"
                        + String.format("分享了%s，快来领取吧！", qrInfo.getName());
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.quan);
                message.thumbData = toPngBytes(bitmap);   // 设置缩略图

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransactionId(null);
                req.message = message;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;  // 朋友圈
                InitApp.getWxApi().sendReq(req);
                dismiss();
            }
            break;

        }
    }

    private void loadLocalImage(ImageView imageView, final String url) {
        HttpManager.getExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is checked before the work and again before touching the
                        // view, since it may finish while the QR code is being built.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // Measuring happens once; later binds reuse this size even if the view has
                        // changed.
                        if (imageCallback == null) {
                            imageCallback = ImageSizeUtils.getImageSize(imageView);
                        }
                        Bitmap bitmap = QrCodeUtils.createQrCode(url, imageCallback.width, imageCallback.height);

                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }

                                imageView.setImageBitmap(bitmap);
                                // Each generated bitmap gets its own long-press handler that saves
                                // exactly that bitmap.
                                imageView.setOnLongClickListener( v -> ShareDialog.this.saveBitmap(bitmap, v));
                            }
                        });
                    }
                });
    }

    private void loadWebImage(ImageView imageView) {
        Glide.with(activity)
                .asBitmap()
                .load(qrInfo.getWebImageUrl())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        qrBitmap = resource;
                        imageView.setImageBitmap(qrBitmap);
                    }
                });

        // Until the download finishes, a long press does nothing but is still consumed by
        // returning true.
        imageView.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (qrBitmap != null) {
                    imageSaver.saveBitmap(qrBitmap, uri -> {
                        showSavedToast(uri);
                    });
                }

                return true;
            }
        });
    }

    private boolean saveBitmap(Bitmap bitmap, View v) {
        imageSaver.saveBitmap(bitmap, uri -> {
            showSavedToast(uri);
        });

        return true;
    }

    /**
     * The saved location is ignored and the toast text is fixed.
     */
    private static void showSavedToast(Uri uri) {
        Utils.showToast("已保存到系统相册");
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; a null bitmap yields a null
     * thumbnail.
     */
    private static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A null type gives just the millisecond timestamp; otherwise the type is put in front of it.
     */
    private String createTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Replaces any click handler on the QR image; long-press saving is separate and unaffected.
     */
    public void setImageClickListener(View.OnClickListener l) {
        if (qrImageView != null) {
            qrImageView.setOnClickListener(l);
        }
    }

    /**
     * Does nothing when the layout has no tv_subtitle view.
     */
    public void setSubtitle(String subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }
}
