/*
 * Shows a non-cancelable promotional image dialog for one activity entry and routes taps on it.
 * The constructor wires the close and image views to onClick, starts the image load when an entry
 * is given, and sizes the window to 8/9 of the screen width. Tapping the image records a click
 * statistic, turns the entry's content link into an absolute URL and opens it in
 * NotificationWebActivity. The close button records a different statistic and dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.model.ActivityInfo;
import com.draveto.auto.notification.NotificationWebActivity;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.Utils;

import app.ad.AdInfoModel;
import app.prefs.PreferenceHelper;
import image.ImageLoader;

public class ActivityInfoDialog extends Dialog implements View.OnClickListener {
    private ActivityInfo.Activity_infoEntity activityInfo;
    private ImageView imageView;
    private Context context;

    public ActivityInfoDialog(Context context, ActivityInfo.Activity_infoEntity activityInfo) {
        super(context, R.style.AppDialog);
        this.setContentView(R.layout.dialog_activity_info);
        // Neither outside taps nor the back key close it, so the close view or opening the link
        // are the only ways out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        this.context = context;

        this.activityInfo = activityInfo;
        this.imageView = findViewById(R.id.iv_ad);


        findViewById(R.id.iv_close).setOnClickListener(this);
        this.imageView.setOnClickListener(this);

        if (this.activityInfo != null) {
            loadImage(activityInfo.getPicture_url());
        }

        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 8640 / 9 =
        // 960 px wide.
        int screenWidth = 8 * Utils.getScreenWidth();
        int width = screenWidth / 9;//8/9
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = width;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(layoutParams);
        }
    }

    public void loadImage(String url) {
        // A null or empty picture link skips loading and leaves the image view as laid out.
        if (TextUtils.isEmpty(url)) {

            return;
        }

        ImageLoader
                .getInstance()
                .getRequest()
                .load(InitApp.getAppContext(), this.activityInfo.getPicture_url(), this.imageView, 15, 720, 1280)
        ;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ad:
                if (this.activityInfo != null) {
                    String url = this.activityInfo.getContent_url();

                    // 点击
                    AdInfoModel.getInstance().statisticsClick(1);

                    // The click is counted before the link is checked, so taps on an entry with no
                    // content link are still recorded but open nothing.
                    if (TextUtils.isEmpty(url)) {

                        return;
                    }

                    if (!url.startsWith("http")) {
                        String domain = PreferenceHelper.getString2(InitApp.getAppContext(), "key_domain_name", "");
                        url = String.format("http://%s%s", domain, url);
                    }

                    Logger.debug("activity url:" + url);

                    //跳转到详情页面
                    Intent intent = new Intent(this.context, NotificationWebActivity.class);
                    // The web page receives the link in this extra, and AD_DIALOG set to 1 flags
                    // the launch as coming from this dialog.
                    intent.putExtra("cn.jpush.android.EXTRA", url);
                    intent.putExtra("AD_DIALOG", 1);

                    this.context.startActivity(intent);

                    this.dismiss();

                }
                break;
            case R.id.iv_close:
                // Closing records statistic 0, where an image tap records 1.
                AdInfoModel.getInstance().statisticsClick(0);

                Utils.dismissDialog(this);

                break;
        }
    }

    @Override
    public void show() {
        // A second show on an already visible dialog is skipped.
        if (isShowing()) {
            return;
        }
        super.show();
    }

}
