package vip;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import app.dialog.BaseDialog;
import app.ui.widget.LoadingDialog;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import request.RequestParams;

/**
 * Uploads picked pictures into the shop's coupon picture pool after the user confirms. One
 * multipart request carries all pictures: a single one as "img", several as repeated "img_list".
 * The listener gets onResult() on success and onProgress(message) on failure, on the main thread.
 */
public class ImageUploader {

    private final Activity activity;
    private final TaskListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> imagePaths = new ArrayList<>();
    private Thread uploadThread;
    private volatile boolean cancelled;

    public ImageUploader(Activity activity, List<String> imagePaths, TaskListener listener) {
        this.activity = activity;
        this.listener = listener;
        setImagePaths(imagePaths);
    }

    public void setImagePaths(List<String> imagePaths) {
        // Keeps a copy, so later changes to the caller's list do not affect this uploader.
        this.imagePaths = new ArrayList<>(imagePaths);
    }

    public void showConfirm() {
        // Shows nothing when there are no pictures or when the activity is finishing and can no
        // longer show a dialog.
        if (imagePaths.isEmpty() || activity.isFinishing()) {
            return;
        }
        final BaseDialog dialog = new BaseDialog(activity);
        dialog.setMessage("确定上传" + imagePaths.size() + "张图片？");
        dialog.getPositiveButton().setText("取消");
        // Here the positive button only dismisses, and the negative button confirms and uploads.
        // Change label and listener together.
        dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getNegativeButton().setText("确定");
        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                upload();
            }
        });
        dialog.show();
    }

    private void upload() {
        // A second confirm while an upload is running is ignored rather than starting a parallel
        // request.
        if (uploadThread != null && uploadThread.isAlive()) {
            return;
        }
        cancelled = false;
        // The thread works on its own copy, so setImagePaths during an upload affects only the
        // next one.
        final List<String> paths = new ArrayList<>(imagePaths);
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        uploadThread = new Thread() {
            @Override
            public void run() {
                RequestParams params = RequestParams.create();
                // The field name depends on the count, e.g. three pictures send three "img_list"
                // parts.
                if (paths.size() == 1) {
                    params.addFile("img", new File(paths.get(0)));
                } else {
                    for (String path : paths) {
                        params.addFile("img_list", new File(path));
                    }
                }
                String url = NetUtils.buildCarwashingUrl(ApiPaths.addPicToCouponPicpoolPath);
                String json = NetUtils.executePost(NetUtils.buildEntityPost(url, params.build()), url);
                // An empty reply is not parsed. It becomes a result with status 102.
                final TaskResult result = TextUtils.isEmpty(json) ? new TaskResult(102, "") : new TaskResult(url, json);
                // The result is delivered on the main thread, where the dialogs and the listener
                // are used.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is dismissed even after cancelAll(), so it never
                        // stays on screen.
                        BaseDialog.dismissSafely(loadingDialog);
                        // After cancelAll() the result is dropped and the listener is not called.
                        if (cancelled || listener == null) {
                            return;
                        }
                        if (result.isSuccessful()) {
                            listener.onResult();
                        } else {
                            // The failure text is the server's desc, or the status code in
                            // parentheses when desc is empty, e.g. "(500)".
                            listener.onProgress(TextUtils.isEmpty(result.desc) ? "(" + result.statusCode + ")" : result.desc);
                        }
                    }
                });
            }
        };
        uploadThread.start();
    }

    public void cancelAll() {
        cancelled = true;
        if (uploadThread != null) {
            // Interrupting may not stop a blocking network call. The cancelled flag is what keeps
            // its result from the listener.
            uploadThread.interrupt();
            // Clearing the field lets a new upload start while the interrupted thread is still
            // finishing.
            uploadThread = null;
        }
    }
}
