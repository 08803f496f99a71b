/*
 * Feedback page: validates the typed text, submits it through a FeedbackTask while a loading
 * dialog is up, and closes the activity on a 200 result. It also copies two support contact IDs to
 * the clipboard and opens a dialog that loads a QR image with Glide and saves it to the gallery
 * through ImageSaver on long press. All clicks route through one onClick switch. The anonymous
 * callbacks and the inner dialog reach private state through static accessors, and the pending
 * task field doubles as a guard against double submission.
 */
package app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.callback.ConfirmCallback;
import app.location.ImageSaver;
import app.network.task.FeedbackTask;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

import app.ui.widget.LoadingDialog;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {
    private Activity activity;
    private Context appContext;

    private EditText contentInput;
    private TextView qqText, wechatText;

    private LoadingDialog loadingDialog;

    /**
     * Non-null while a submission is in flight; cleared at the start of the result callback so a
     * failed attempt can be retried.
     */
    private FeedbackTask feedbackTask;

    /**
     * Built at field initialisation with this fragment, so it exists before any view or dialog
     * uses it.
     */
    private final ImageSaver galleryHelper = new ImageSaver(this);

    /**
     * Created on the first QR tap and reused afterwards, so the image is requested once per
     * fragment instance.
     */
    private QrCodeDialog qrDialog;

    /**
     * Returns at once while a task is pending. The loading dialog is created on each call and is
     * dismissed only from the result callback.
     */
    private void submitFeedback(String feedback) {
        if (feedbackTask != null) {
            return;
        }
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        feedbackTask = new FeedbackTask(appContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void handleResult(TaskResult result, Object... args) {
                // Cleared before the UI work is posted, so the guard in submitFeedback is lifted
                // even when status handling follows.
                setFeedbackTask(FeedbackFragment.this, null);

                // Dialog, toast and finish are moved to the main thread with runOnUiThread,
                // whatever thread delivered the result.
                activityOf(FeedbackFragment.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialogOf(FeedbackFragment.this).dismiss();
                        // Only status 200 counts as success; any other code goes to
                        // handleStatusCode and the page is not finished here.
                        if (result.statusCode == 200) {
                            Utils.showToast(contextOf(FeedbackFragment.this), "反馈成功！");
                            activityOf(FeedbackFragment.this).finish();
                            activityOf(FeedbackFragment.this).overridePendingTransition(R.anim.left_in,
                                    R.anim.right_out);
                        } else {
                            result.handleStatusCode(activityOf(FeedbackFragment.this));
                        }
                    }
                });
            }
        }, feedback);
        // Started after the dialog is shown, so the dialog is already up when any result arrives.
        feedbackTask.start();
    }

    private void initViews(View root) {
        ActionBar actionBar = root.findViewById(com.luck.picture.lib.R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });

        View submitButton = root.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        contentInput = root.findViewById(com.luck.picture.lib.R.id.content);

        // QQ
        qqText = root.findViewById(R.id.support_qq_id);

        TextView qqCopyText = root.findViewById(R.id.ic_support_qq_icon);
        qqCopyText.setOnClickListener(this);

        // 微信
        wechatText = root.findViewById(R.id.support_wechat_id);

        TextView wechatCopyText = root.findViewById(R.id.ic_support_wechat_icon);
        wechatCopyText.setOnClickListener(this);

        TextView qrCodeText = root.findViewById(R.id.ic_support_qr_icon);
        qrCodeText.setOnClickListener(this);
    }

    /**
     * Static accessors for the anonymous callbacks and inner dialog; each reads or sets the field
     * on the given instance.
     */
    static Activity activityOf(FeedbackFragment thiz) {
        return thiz.activity;
    }

    static Context contextOf(FeedbackFragment thiz) {
        return thiz.appContext;
    }

    static LoadingDialog loadingDialogOf(FeedbackFragment thiz) {
        return thiz.loadingDialog;
    }

    static ImageSaver galleryHelperOf(FeedbackFragment thiz) {
        return thiz.galleryHelper;
    }

    static void setFeedbackTask(FeedbackFragment thiz, FeedbackTask task) {
        thiz.feedbackTask = task;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        initViews(root);

        // Marks the view created and replays a show that was requested before the view existed.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // All clickable views share this handler; ids not listed fall through with no action.
        switch (v.getId()) {
            case R.id.submit:
                // Input is trimmed before both checks, so spaces alone count as empty and leading
                // or trailing spaces add nothing to the length.
                String content = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Utils.showToast(getActivity(), "反馈内容不能为空");
                    return;
                }
                // Bounds are inclusive and count Java chars: 4 to 256 pass. For example "abc" (3)
                // and a 257-char text are rejected with a toast, while "abcd" is submitted.
                if (content.length() < 4 || content.length() > 256) {
                    Utils.showToast(getActivity(), "反馈内容字数应在4到256之间");
                    return;
                }
                submitFeedback(content);
                break;
            case R.id.ic_support_wechat_icon:
                // Copies whatever the support field currently shows; the toast appears only when
                // the clipboard service is available.
                ClipboardManager wechatClipboard =
                        (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (wechatClipboard != null) {
                    wechatClipboard.setText(wechatText.getText().toString());
                    Utils.showToast(appContext, "微信已复制到剪切板");
                }
                break;
            case R.id.ic_support_qq_icon:
                ClipboardManager qqClipboard =
                        (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (qqClipboard != null) {
                    qqClipboard.setText(qqText.getText().toString());
                    Utils.showToast(appContext, "QQ已复制到剪切板");
                }
                break;
            case R.id.ic_support_qr_icon:
                showQrCode();
                break;
        }
    }

    private void showQrCode() {
        if (qrDialog == null) {
            qrDialog = new QrCodeDialog(activity);
        }
        qrDialog.show();
    }

    /**
     * Reuses the image preview layout: the cancel button is hidden, the save hint is shown, and
     * touch outside or back closes it.
     */
    class QrCodeDialog extends Dialog {
        private Context context;
        private ImageView qrImage;
        private Bitmap qrBitmap;

        public QrCodeDialog(@NonNull Context context) {
            super(context, R.style.DialogTransparent);
            this.context = context;

            setContentView(R.layout.dialog_image_preview);
            setCanceledOnTouchOutside(true);
            setCancelable(true);

            qrImage = findViewById(R.id.image);
            TextView save = findViewById(R.id.save);
            TextView title = findViewById(com.bumptech.glide.R.id.title);

            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            title.setText("微信二维码");
            save.setVisibility(View.VISIBLE);
            save.setText("长按保存图片到相册");

            // Loads asynchronously; until the bitmap arrives qrBitmap stays null and the image
            // view is empty.
            Glide.with(context)
                    .asBitmap()
                    .load(ApiPaths.supportWechatImageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        // Helper the Glide callback forwards to; it stores the bitmap for saving
                        // and displays it.
                        public void onBitmapReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            qrBitmap = resource;
                            qrImage.setImageBitmap(qrBitmap);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            this.onBitmapReady(resource, transition);
                        }
                    });
            qrImage.setOnLongClickListener(new View.OnLongClickListener() {

                private static void showSavedToast(Uri uri) {
                    Utils.showToast("已保存到系统相册");
                }

                @Override
                public boolean onLongClick(View v) {
                    // A long press before the image loads does nothing but is still consumed by
                    // returning true.
                    if (qrBitmap != null) {
                        // Passes a callback that shows a confirmation toast once ImageSaver
                        // reports the saved Uri.
                        galleryHelperOf(FeedbackFragment.this).saveBitmap(qrBitmap,
                                uri -> showSavedToast(uri));
                    }
                    return true;
                }
            });
        }
    }
}
