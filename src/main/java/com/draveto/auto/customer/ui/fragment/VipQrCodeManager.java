/*
 * Fetches a member QR code image URL and its lifetime from the server, then shows it in a
 * ShareDialog. Shortly before the code expires, the dialog prompts the user to refresh it.
 * refreshQrCode chains fetchQrCode's result into showQrCode and stores the lifetime minus ten
 * seconds in refreshSeconds. showQrCode posts refreshRunnable on HttpManager's handler after that
 * delay; the runnable changes the subtitle and makes a tap on the image call refreshQrCode again.
 * The dialog and the runnable are built once and reused, and dismissing the dialog removes the
 * pending runnable. showQrCodeWithTip first shows an explanatory dialog until the user opts out,
 * which is stored in preferences.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.StatusMessages;
import com.draveto.auto.customer.data.model.QRInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import app.callback.HttpManager;
import app.dialog.ShareDialog;
import app.dialog.TaskResultDialog;
import app.ui.widget.LoadingDialog;
import app.location.ImageSaver;
import app.prefs.PreferenceHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class VipQrCodeManager {

    /**
     * Created lazily when the first request starts and reused; it is dismissed after every
     * response, success or failure.
     */
    private LoadingDialog progressDialog;
    private Activity activity;
    /**
     * Zero makes fetchQrCode return without a request, so no dialog ever appears.
     */
    private long vipGuid;
    private final ImageSaver callback;
    private ShareDialog qrDialog;
    /**
     * Delay in seconds before the refresh prompt, taken from each response's expire_seconds minus
     * 10.
     */
    private long refreshSeconds;
    /**
     * Built once together with qrDialog, so the removeCallbacks call on dismiss cancels the same
     * instance that was posted.
     */
    private Runnable refreshRunnable;

    public VipQrCodeManager(Activity hostActivity, long vipGuid, ImageSaver callback) {
        this.activity = hostActivity;
        this.vipGuid = vipGuid;
        this.callback = callback;
    }

    private void fetchQrCode(final TaskListener listener) {
        if (vipGuid == 0) {
            return;
        }
        String url = String.format("%s/wechat/api/query_vip_qrcode/", ApiPaths.preServerUrl);
        ArrayList formList = new ArrayList();
        formList.add(new BasicNameValuePair("vip_guid", vipGuid + ""));
        HttpManager.getInstance().newCall(url, formList).enqueue(new TaskListener2() {
            @Override
            public void onTaskDone(TaskResult taskResult, Object responseObject) {
                handleResponse(taskResult, (String) responseObject);
            }

            public void handleResponse(TaskResult taskResult, String responseObject) {
                if (taskResult.statusCode == 200) {
                    // The body must be a JSON object with "url" and "expire_seconds"; these go to
                    // the listener as result[0] and result[1] in that order.
                    JsonObject result = GsonUtils.getJsonParser().parse(responseObject).getAsJsonObject();
                    String picUrl = result.get("url").getAsString();
                    long expireSeconds = result.get("expire_seconds").getAsLong();//单位秒
                    if (listener != null) {
                        listener.onResult(picUrl, expireSeconds);
                    }
                } else {
                    String desc = taskResult.desc;
                    // The server's description is preferred; if it is empty, a message is looked
                    // up by status code.
                    new TaskResultDialog(activity, TextUtils.isEmpty(desc) ? StatusMessages.getMessage(InitApp.getContext(), taskResult.statusCode) : desc).show();
                }
                Utils.dismissDialog(progressDialog);
            }

            @Override
            public void onTaskStarted() {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(activity);
                }
                Utils.showDialog(progressDialog);
            }
        });
    }

    private void showQrCode(String pictureUrl) {
        // A response that arrives after the activity has closed or is finishing is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(pictureUrl)) {
            Utils.showToast(activity, "二维码为空");
            return;
        }
        QRInfo info = new QRInfo();
        info.setUrl(pictureUrl);
        info.setName("会员二维码");

        // The first show builds the dialog; later refreshes rebind the new info to the same
        // dialog.
        if (qrDialog == null) {
            qrDialog = new ShareDialog(activity, info, callback);
            qrDialog.hideContent();
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs once the code is about to expire: the subtitle asks for a tap, and the
                    // image becomes a refresh button.
                    qrDialog.setSubtitle("点击二维码刷新");
                    qrDialog.setImageClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshQrCode();
                        }
                    });
                }
            };
            qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    HttpManager.getInstance().getHandler().removeCallbacks(refreshRunnable);
                }
            });
        } else {
            qrDialog.bindInfo(info);
        }
        // Each new code resets the dialog to save mode, with no tap action and the long-press
        // hint.
        qrDialog.setImageClickListener(null);
        qrDialog.setSubtitle("长按保存图片到相册");
        // For example, an expire_seconds of 300 gives a refreshSeconds of 290, so the prompt
        // appears after 290000 ms; with 10 or less, the delay is zero or negative and the runnable
        // runs as soon as the handler is free.
        HttpManager.getInstance().getHandler().postDelayed(refreshRunnable, refreshSeconds * 1000);
        if (!qrDialog.isShowing()) {
            qrDialog.show();
        }
    }

    public void refreshQrCode() {
        // Rapid repeat taps are dropped, so a double tap sends only one request.
        if (Utils.isFastClick()) {
            return;
        }
        fetchQrCode(new TaskListener() {
            @Override
            public void onResult(Object... result) {
                String pictureUrl = (String) result[0];
                refreshSeconds = (long) result[1] - 10;//过期前十秒提示刷新
                showQrCode(pictureUrl);
            }
        });
    }

    public void showQrCodeWithTip() {
        // The stored flag defaults to true, so the tip keeps appearing until "不再提示" is pressed.
        if (PreferenceHelper.getBoolean2(InitApp.getContext(), "KEY_SHOW_VIP_QRCODE_TIP", true)) {
            TaskResultDialog dialog = new TaskResultDialog(activity);
            dialog.setMessageRes(R.string.vip_qr_code_manager_message);
            final Button positiveButton = dialog.getPositiveButton();
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText("不再提示");
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons go on to fetch the code; only this one stores false so the tip
                    // is skipped from then on.
                    refreshQrCode();
                    PreferenceHelper.putBoolean(InitApp.getContext(), "KEY_SHOW_VIP_QRCODE_TIP", false);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            Button negativeButton = dialog.getNegativeButton();
            negativeButton.setText("知道了");
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshQrCode();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } else {
            // With the tip turned off, the code is fetched and shown directly.
            refreshQrCode();
        }

    }
}
