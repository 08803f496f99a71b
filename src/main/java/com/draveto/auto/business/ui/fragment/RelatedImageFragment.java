/*
 * Shows the images attached to one request, loads them through LoadRelatedImageListThread and lets
 * the user add, remove, re-label, open and send them. Load, upload and delete each keep their
 * running task in a field and refuse to start while it is set. Each result callback clears that
 * field and, on success, calls loadImages so the list follows the server. New images arrive in
 * onActivityResult from the gallery or camera, pass through the ImageUploadDialog preview and go
 * to compressAndUpload. The adapter's row listeners call back into viewFile, showDeleteDialog,
 * showLoading and dismissLoading.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.data.model.RelatedImage;
import com.draveto.auto.business.data.thread.LoadRelatedImageListThread;
import com.draveto.auto.business.data.thread.OrderFetchThread;
import com.draveto.auto.business.data.thread.UploadImagesThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.notification.NotificationWebActivity;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import app.ad.PermissionHelper;
import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;
import app.dialog.TextDialog;
import app.fragment.BaseFragment;
import app.ui.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import image.ImageLoader;
import compress.CompressOptions;
import compress.ImageCompressor;
import compress.UploadCallbacks;
import image.CompressedFile;

/**
 * Screen listing the images attached to one BaseCarRequest. Host type 1 adds a footer "add" button,
 * multi-select picking, remark editing and a send action, while other hosts get direct pick and
 * camera buttons.
 */
public class RelatedImageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The host activity, set in onAttach and used as the Context for tasks, dialogs and the
     * FileProvider lookup.
     */
    private Context context;
    /**
     * Read from the read_only launch extra; it hides the pick and camera buttons and the upload
     * dialog's submit button.
     */
    private boolean readOnly = false;
    private ActionBar actionBar;
    private TextView helpButton;
    private LoadingDialog loadingDialog;
    /**
     * Decoded in onAttach from the host type and the extra_data bytes. It is passed to every task
     * and supplies the action bar title.
     */
    private BaseCarRequest model;

    /**
     * Package-private because RelatedImageAdapter's listeners reach it as fragment.adapter to look
     * up rows.
     */
    BaseRecyclerAdapter adapter;
    private TextView addButton;
    /**
     * Inflated only for host type 1; it is added or removed as the list footer depending on
     * imageLimit.
     */
    private View footerView;

    /**
     * Each task field is non-null only while that task runs, and the matching method returns early
     * until its callback clears it.
     */
    private LoadRelatedImageListThread loadTask;
    private UploadImagesThread uploadTask;
    private OrderFetchThread deleteTask;
    private TextDialog deleteDialog;
    private int hostType;

    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that
     * constructed it.
     */
    final Handler handler = new Handler();

    /**
     * Set by openCamera and read when the request-8 result comes back.
     */
    private Uri captureUri;

    /**
     * Zero until a load reports a limit; zero turns off the limit checks in the data observer and
     * the upload dialog.
     */
    private int imageLimit;

    /**
     * Deletes one image on the server by guid, with only one delete running at a time. Success
     * reloads the list. A non-200 status is handled through handler, and only while the fragment
     * still has an activity.
     */
    private void deleteImage(final long guid) {
        if (deleteTask != null) {
            return;
        }
        deleteTask = new OrderFetchThread(context, new ConfirmCallback() {
            @Override
            public void onResult(TaskResult result, Object... values) {
                // Cleared before anything else, so a failed delete does not block the next one.
                deleteTask = null;

                if (result.statusCode != 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                result.handleStatusCode(activity);
                            }
                        }
                    });
                } else {
                    loadImages();
                }
            }

            @Override
            public void onTaskStarted() {

            }
        }, model, guid);
        deleteTask.start();
    }

    /**
     * Compresses the chosen images and uploads them with one remark through UploadImagesThread. A
     * null or empty list, or an upload already in flight, returns at once. The thread is built
     * before compression so the compressor callback can fill its images list, and that callback
     * starts it.
     */
    private void compressAndUpload(List<String> paths, String remark) {
        if (paths == null || paths.isEmpty()) {
            return;
        }

        if (uploadTask != null) {
            return;
        }

        // Not cancelable, so the user cannot start a second upload while this one runs. It is
        // dismissed in the upload result callback, or when the compression fails.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setCancelable(false);
        dialog.show();
        uploadTask = new UploadImagesThread(context, new ConfirmCallback() {
            @Override
            public void onResult(TaskResult result, Object... values) {
                // Dismissed before the status check, so the dialog closes on success and failure
                // alike.
                dialog.dismiss();
                uploadTask = null;

                if (result.statusCode != 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-enables the add button that onTaskStarted disabled, so the user
                            // can retry after a failed upload.
                            if (addButton != null) {
                                addButton.setEnabled(true);
                            }
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                result.handleStatusCode(activity);
                            }
                        }
                    });
                } else {
                    loadImages();
                }
            }

            @Override
            public void onTaskStarted() {
                if (addButton != null) {
                    addButton.setEnabled(false);
                }
            }
        }, model, remark == null ? "" : remark, Collections.emptyList());

        // Compressor settings: keep EXIF data, a size threshold of 1536 * 1024 = 1,572,864 bytes
        // and a width threshold of 2160 pixels.
        CompressOptions opts = new CompressOptions.Builder()
                .setCompressFormat(true)
                .setKeepEXIF(true)
                .setSizeThreshold(1536 * 1024)
                .setWidthThreshold(2160)
                .build();

        // the upload starts only once every image has been compressed
        ImageCompressor.compress(InitApp.getAppContext(), paths, opts, new UploadCallbacks.CompressListener() {
            @Override
            public void onSuccess(List list) {
                for (CompressedFile file : (List<CompressedFile>) list) {
                    String path = file.getPath();
                    // The compressed copies, not the originally picked files, are what the upload
                    // sends.
                    uploadTask.images.add(path);
                    Logger.debugWithTag("compress", "压缩成功：" + path);
                }
                uploadTask.start();
            }

            // On compression failure nothing is uploaded: the dialog closes and another upload can start.
            @Override
            public void onFailure(List list, String msg) {
                // Clearing uploadTask here matters, because otherwise the in-flight guard would
                // reject every later upload.
                dialog.dismiss();
                uploadTask = null;
                Utils.showToast("图片压缩失败");
                Logger.errorWithTag("compress", "压缩失败：" + msg);
            }
        }).start();
    }

    /**
     * Saves a new remark for one image through the edit endpoint and reloads the list when the
     * server accepts it. A guid of zero or less, or an empty remark, returns before anything
     * happens and leaves the dialog open. Otherwise the dialog closes before the request is sent.
     */
    private void updateRemark(long guid, String remark, final Dialog dialog) {
        if (guid <= 0 || TextUtils.isEmpty(remark)) {
            return;
        }

        Utils.dismissDialog(dialog);

        String url = NetUtils.buildCarwashingUrl(ApiPaths.editCollectOrderImgInfoPath);
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("guid", "" + guid));
        params.add(new BasicNameValuePair("remark", remark));
        (HttpManager.getInstance().newCall(url, params)).enqueue(new AbstractTaskCallback() {
            @Override
            protected void onFailure(Call call, Exception e) {

            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                if (result.isSuccessful(getActivity())) {
                    Utils.showToast("修改成功");
                    loadImages();
                }
            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }
        });
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. It returns an
     * empty string instead of null when there is no cursor, no row, no such column or a null
     * value. Once the cursor exists, the finally block closes it on every path.
     */
    private String queryFilePath(Uri uri) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor c = resolver.query(uri, filePathColumn, null, null, null);
        if (c == null) {
            return "";
        }
        try {
            int index = c.getColumnIndex(MediaStore.Images.Media.DATA);
            if (!c.moveToFirst() || index < 0) {
                return "";
            }
            String path = c.getString(index);
            return path == null ? "" : path;
        } finally {
            c.close();
        }
    }

    /**
     * Opens a local image in another app with ACTION_VIEW. A null or missing file, or a detached
     * fragment, does nothing.
     */
    void viewFile(final File file) {
        if (file == null)
            return;

        if (file.exists()) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(context, "com.draveto.auto.fileprovider", file);
                    intent.setDataAndType(uri, "image/*");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        }
    }

    /**
     * Inserts an empty MediaStore image row so the camera has a content URI to write into. That
     * URI is kept in captureUri because the request-8 branch of onActivityResult reads the path
     * from it.
     */
    private void openCamera() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Image File name");
            captureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            activity.startActivityForResult(intent, 8);
            activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
        }
    }

    /**
     * For host type 1 only, adds a help text button to the action bar that opens url in
     * NotificationWebActivity. It is added at most once: after the first call helpButton is set
     * and later calls return.
     */
    private void showHelp(final String url) {
        if (hostType == 1) {
            if (helpButton != null) {
                return;
            }

            helpButton = actionBar.addTextButton("说明", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NotificationWebActivity.class);
                    intent.putExtra("cn.jpush.android.EXTRA", url);
                    startActivityByAnim(intent);
                }
            });
        }
    }

    /**
     * Preview dialog shown before an upload. The single-path constructor shows one large preview,
     * while the list constructor switches to a three-column grid whose items can be removed. The
     * right button checks the image limit, hands selectedPaths and the typed remark to
     * compressAndUpload, and closes.
     */
    private class ImageUploadDialog extends Dialog implements View.OnClickListener {
        /**
         * The grid adapter is built over this same list, and compressAndUpload receives it on
         * submit.
         */
        private List<String> selectedPaths = new ArrayList<>();
        private String currentPath;
        private ImageView previewView;
        private EditText remarkEdit;
        private RecyclerView listView;
        private BaseRecyclerAdapter imageAdapter;

        public ImageUploadDialog(Context context, String filePath) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_image_preview_2);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            previewView = (ImageView) findViewById(R.id.image);
            remarkEdit = (EditText) findViewById(R.id.remark);
            listView = (RecyclerView) findViewById(R.id.img_recy);
            previewView.setOnClickListener(this);

            findViewById(R.id.btn_right).setOnClickListener(this);
            // Read-only screens can preview but not submit.
            findViewById(R.id.btn_right).setVisibility(readOnly ? View.GONE : View.VISIBLE);

            if (!TextUtils.isEmpty(filePath)) {
                selectedPaths.add(filePath);
                showImage(filePath);
            }
        }

        /**
         * Multi-image form: the delegated constructor gets no path, so the single preview stays
         * empty until setupViews switches to the grid.
         */
        public ImageUploadDialog(List<String> pathList, Context context) {
            this(context, null);

            selectedPaths.addAll(pathList);
            setupViews();
        }

        private void setupViews() {
            // Eight dp converted to pixels, used for every grid gap.
            final int margin = Utils.dp2px(getContext(), 8.0F);
            previewView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            imageAdapter = new BaseRecyclerAdapter(getContext(), selectedPaths, R.layout.item_related_image_2) {
                @Override
                public void convert(BaseViewHolder helper, Object item, int position) {
                    bindPath(helper, (String) item, position);
                }

                public void bindPath(BaseViewHolder helper, String path, int position) {
                    helper.setOnClickListener2(R.id.iv_delete, new RemoveImageClickListener(path));
                    ImageView imageView = (ImageView) helper.findView(R.id.img);
                    ImageLoader.getInstance().display(getContext(), path, imageView);
                }
            };
            listView.setAdapter(imageAdapter);
            imageAdapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, BaseViewHolder view, int position) {
                    String path = (String) imageAdapter.getItem2(position);
                    viewFile(new File(path));
                }
            });

            Paint mPaint = new Paint();
            mPaint.setColor(getResources().getColor(R.color.related_image_paint));
            listView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // With three columns, the first row gets a top margin, the first column a left
                    // margin and every cell right and bottom margins, so neighbours are one margin
                    // apart. Position 3 gets left, right and bottom; position 4 gets only right
                    // and bottom.
                    int position = parent.getChildAdapterPosition(view);
                    if (position < 3) {
                        outRect.top = margin;
                    }

                    if (position % 3 == 0) {
                        outRect.left = margin;
                    }

                    outRect.right = margin;
                    outRect.bottom = margin;
                }
            });
        }

        /**
         * Removes one path from the grid by value. Once the grid is empty there is nothing left to
         * upload, so the dialog closes itself.
         */
        class RemoveImageClickListener implements View.OnClickListener {
            private String path;

            public RemoveImageClickListener(String path) {
                this.path = path;
            }

            @Override
            public void onClick(View v) {
                imageAdapter.remove3(path);
                if (imageAdapter.getData().isEmpty()) {
                    dismiss();
                }
            }
        }

        /**
         * Switches to the single-image preview and records the path that a tap on the preview
         * opens.
         */
        private void showImage(String path) {
            currentPath = path;
            previewView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ImageLoader.getInstance().display(context, currentPath, previewView);
            TextView submitButton = (TextView) findViewById(R.id.btn_right);
            submitButton.setText("确认上传");
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.image: {
                    if (TextUtils.isEmpty(currentPath)) {
                        return;
                    }
                    viewFile(new File(currentPath));
                    break;
                }
                case R.id.btn_right: {
                    // The limit counts images already on screen plus those selected. With a limit
                    // of 6, 5 shown and 3 selected give 8, so a toast appears and the dialog stays
                    // open.
                    if (imageLimit > 0) {
                        int size = adapter.getData().size() + selectedPaths.size();
                        if (size > imageLimit) {
                            Utils.showToast("图片限制最大数量为" + imageLimit);
                            return;
                        }
                    }

                    String remark = remarkEdit.getText().toString();
                    compressAndUpload(this.selectedPaths, remark);
                    // The dialog closes right after compression starts; progress is shown by
                    // compressAndUpload's own loading dialog.
                    dismiss();
                    break;
                }
            }
        }
    }

    /**
     * Fetches the image list for model and shows it. Result values are read by position: values[0]
     * is the list, values[1] the image limit and values[2] the help URL. While one load runs,
     * further calls return without starting another.
     */
    private void loadImages() {
        if (loadTask != null) {
            return;
        }

        loadTask = new LoadRelatedImageListThread(context, new ConfirmCallback() {
            @Override
            public void onResult(TaskResult result, Object... values) {
                final List<RelatedImage> list = (ArrayList<RelatedImage>) values[0];
                // A failed load brings the rows alone; the limit and help URL then stay as they are.
                if (values.length > 1) {
                    imageLimit = (Integer) values[1];
                }
                final String helpUrl = values.length > 2 ? (String) values[2] : null;
                loadTask = null;
                // Every view change from the result goes through handler rather than running in
                // the task callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (addButton != null) {
                            addButton.setEnabled(true);
                        }
                        if (helpUrl != null) {
                            showHelp(helpUrl);
                        }
                        if (result.statusCode == 200) {
                            // Host type 1 gets the add footer before the data is set when the list
                            // is under the limit. With a limit of 0 this test is false, so no
                            // footer is added here.
                            if (hostType == 1 && list.size() < imageLimit) {
                                if (!adapter.hasFooter()) {
                                    adapter.setFooterView(footerView);
                                }
                            }
                            adapter.setData(list);
                        } else {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                result.handleStatusCode(activity, true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onTaskStarted() {

            }
        }, model);
        loadTask.start();
    }

    /**
     * Sends this request's images through the push endpoint. The response JSON is parsed before
     * the success check, and its redirect_url, when present, decides how a failure is shown.
     * Without a description the page opens directly, and status 223 goes to showPermissionDialog.
     * Any other status gets a dialog whose negative button opens the page, and a failure without
     * redirect_url falls back to handleStatusCode.
     */
    private void sendImages() {
        String url = NetUtils.buildCarwashingUrl(ApiPaths.pushOrderImgToWechatUserPath);
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("guid", "" + model.getDuration()));
        (HttpManager.getInstance().newCall(url, params)).enqueue(new AbstractTaskCallback() {
            @Override
            protected void onFailure(Call call, Exception e) {

            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                JsonObject json = GsonUtils.getJsonParser().parse(result.resultJson).getAsJsonObject();
                String buyUrl = "";
                if (json.has("redirect_url")) {
                    buyUrl = json.get("redirect_url").getAsString();
                }
                if (result.isSuccessful()) {
                    Utils.showToast("发送成功");
                } else {
                    if (!TextUtils.isEmpty(buyUrl)) {
                        if (TextUtils.isEmpty(result.desc)) {
                            Intent intent = new Intent(getActivity(), NotificationWebActivity.class);
                            intent.putExtra("cn.jpush.android.EXTRA", buyUrl);
                            startActivityByAnim(intent);
                        } else {
                            if (result.statusCode == 223) {
                                showPermissionDialog(result.desc, buyUrl);
                            } else {
                                final BaseDialog dialog = new BaseDialog(context);
                                dialog.setMessage(result.desc);
                                // Copied into a final local because the anonymous listener can't
                                // capture buyUrl, which is reassigned above.
                                final String tmpUrl = buyUrl;
                                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Utils.dismissDialog(dialog);

                                        Intent intent = new Intent(getActivity(), NotificationWebActivity.class);
                                        intent.putExtra("cn.jpush.android.EXTRA", tmpUrl);
                                        startActivityByAnim(intent);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    } else {
                        result.handleStatusCode(getActivity(), true);
                    }
                }
            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }
        });
    }

    /**
     * Asks for confirmation before deleting one image. The TextDialog is created once and reused,
     * so its negative-button listener is replaced on every call to capture the image tapped last.
     * The dialog is shown only while the activity is not finishing.
     */
    void showDeleteDialog(final RelatedImage image) {
        if (deleteDialog == null) {
            deleteDialog = new TextDialog(getActivity(), "");
        }
        deleteDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage(image.guid);
                deleteDialog.dismiss();
                Utils.dismissDialog(deleteDialog);
            }
        });

        if (!getActivity().isFinishing()) {
            Utils.showDialog(deleteDialog);
        }
    }

    /**
     * Builds a dialog to edit one image's remark, prefilled with the current remark. Empty input
     * just closes it; otherwise the trimmed text goes to updateRemark.
     */
    private void showEditRemarkDialog(final RelatedImage image) {
        final Dialog dialog = new Dialog(getActivity(), R.style.AppDialog);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.layout_related_image_root, null, false);
        final EditText edit = (EditText) root.findViewById(R.id.et_pw);
        if (!TextUtils.isEmpty(image.remark)) {
            edit.setText(image.remark);
        }

        root.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dismissDialog(dialog);
            }
        });
        root.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = edit.getText();
                if (TextUtils.isEmpty(text)) {
                    Utils.dismissDialog(dialog);
                    return;
                }

                // Input of only spaces trims to an empty string, so updateRemark returns early and
                // the dialog stays open.
                String remark = text.toString().trim();

                updateRemark(image.guid, remark, dialog);
            }
        });
        dialog.setContentView(root);
        Utils.showDialog(dialog);
    }

    /**
     * Dialog for a failed send that has both a description and a URL. The positive button is
     * relabelled to close it, and the negative button closes it and opens the URL in
     * NotificationWebActivity.
     */
    private void showPermissionDialog(String text, final String url) {
        final BaseDialog permissionDialog = new BaseDialog(context);
        permissionDialog.setMessage(text);
        permissionDialog.getPositiveButton().setText("关闭");
        Button button = permissionDialog.getNegativeButton();
        button.setText("查看开通说明");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dismissDialog(permissionDialog);

                Intent intent = new Intent(getActivity(), NotificationWebActivity.class);
                intent.putExtra("cn.jpush.android.EXTRA", url);
                startActivityByAnim(intent);
            }
        });
        permissionDialog.show();
    }

    /**
     * Opens the multi-image upload dialog. It is skipped for a null or empty list and not shown
     * when the activity is gone or finishing.
     */
    private void showPreviewDialog(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }

        Dialog dialog = new ImageUploadDialog(paths, getContext());
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Opens the single-image upload dialog only when the path names an existing file, so an
     * unresolved path does nothing.
     */
    private void showPreviewFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            Dialog dialog = new ImageUploadDialog(activity, filePath);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Bottom sheet with gallery and camera options, built on first use and reused afterwards.
     */
    private BottomSheetDialog bottomSheet;

    private void showPickerSheet() {
        if (bottomSheet == null) {
            bottomSheet = new BottomSheetDialog(context);
            View sheet = LayoutInflater.from(context).inflate(R.layout.layout_related_image_sheet, null, false);
            // Both options route to this fragment's onClick, which closes the sheet after handling
            // them; only cancel closes it directly.
            sheet.findViewById(R.id.tv_from_pictures).setOnClickListener(this);
            sheet.findViewById(R.id.tv_from_camera).setOnClickListener(this);

            sheet.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dismissDialog(bottomSheet);
                }
            });

            bottomSheet.setContentView(sheet);
        }

        Utils.showDialog(bottomSheet);
    }

    /**
     * Sets up the action bar, the image list and the buttons, which differ by host type. It relies
     * on model, hostType and readOnly having been set in onAttach.
     */
    private void initViews(View root) {
        actionBar = (ActionBar) root.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        actionBar.titleView.setText(model.label);

        RecyclerView listView = (RecyclerView) root.findViewById(R.id.recy_img);
        listView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter starts with no data; loadImages supplies it.
        adapter = new RelatedImageAdapter(this, context, null, R.layout.item_related_image);
        if (hostType == 1) {
            footerView = LayoutInflater.from(InitApp.getAppContext()).inflate(R.layout.layout_related_image_footerview, listView, false);
            addButton = (TextView) footerView.findViewById(R.id.btnAddPic);
            addButton.setOnClickListener(this);
            adapter.setHeaderView(footerView);

            // show the add button only while the image limit is not reached
            RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // With a limit of 9, 8 items keep or add the footer and 9 remove it; a limit
                    // of 0 leaves the footer as it is.
                    int itemCount = adapter.getData().size();
                    Logger.debugWithTag("registerAdapterDataObserver", "size:" + itemCount);
                    if (imageLimit != 0) {
                        if (itemCount < imageLimit) {
                            if (!adapter.hasFooter()) {
                                adapter.setFooterView(footerView);
                            }
                        } else {
                            adapter.removeFooter();
                        }
                    }
                }
            };
            adapter.registerAdapterDataObserver(mDataObserver);
        }

        listView.setAdapter(adapter);
        adapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder view, int position) {
                // Tapping a row opens the remark editor, but only for host type 1 and not on a
                // rapid repeat tap.
                if (Utils.isFastClick()) {
                    return;
                }

                if (hostType != 1) {
                    return;
                }

                final RelatedImage image = (RelatedImage) adapter.getItem2(position);

                showEditRemarkDialog(image);
            }
        });

        View pickButton = root.findViewById(R.id.add_from_gallery);
        View cameraButton = root.findViewById(R.id.add_from_camera);
        View sendButton = root.findViewById(R.id.btn_pushImg);

        // Other hosts get the pick and camera buttons, hidden when read-only. Host type 1 adds
        // images through the footer button and gets the send button instead.
        if (hostType != 1) {
            sendButton.setVisibility(View.GONE);

            pickButton.setOnClickListener(this);
            cameraButton.setOnClickListener(this);
            pickButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            cameraButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        } else {
            pickButton.setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);

            sendButton.setVisibility(View.VISIBLE);
            sendButton.setOnClickListener(this);
        }
    }

    /**
     * Closes the dialog opened by showLoading; DownloadTarget calls it after a download succeeds
     * or fails.
     */
    public void dismissLoading() {
        Utils.dismissDialog(loadingDialog);
    }

    /**
     * Gallery results with several clip items go to the grid dialog, and those with one item or
     * none go to the single preview. Camera results resolve the URI stored by openCamera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7: picked from the gallery, 8: taken with the camera
        switch (requestCode) {
            case 7: {
                if (resultCode == Activity.RESULT_OK) {
                    // The single data URI is resolved first but only used when the result has no
                    // ClipData.
                    Uri uri = data.getData();

                    String path = "";
                    if (uri != null) {
                        path = queryFilePath(uri);
                    }

                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        int count = clipData.getItemCount();
                        if (count > 1) {
                            List<String> paths = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                Uri imageUri = clipData.getItemAt(i).getUri();
                                // Items with a null URI are skipped, but paths that fail to
                                // resolve are still added to the list.
                                if (null != imageUri) {
                                    String imagePath = queryFilePath(imageUri);
                                    paths.add(imagePath);
                                }
                            }

                            showPreviewDialog(paths);
                        } else if (count > 0) {
                            Uri imageUri = clipData.getItemAt(0).getUri();
                            if (null != imageUri) {
                                String imagePath = queryFilePath(imageUri);
                                showPreviewFile(imagePath);
                            }
                        }
                    } else {
                        showPreviewFile(path);
                    }
                }
                break;
            }
            case 8: {
                if (Activity.RESULT_OK == resultCode) {
                    String filePath = queryFilePath(captureUri);
                    showPreviewFile(filePath);
                }
                break;
            }
        }
    }

    /**
     * Reads the launch extras from the host activity: the read-only flag, the host type and the
     * serialized request, which BaseCarRequest.create decodes for that type. With no intent
     * everything keeps its defaults and mShowing stays unset.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context = activity;
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        readOnly = intent.getBooleanExtra("read_only", false);

        int type = intent.getIntExtra("extra_host", 0);
        hostType = type;
        byte[] data = intent.getByteArrayExtra("extra_data");
        model = BaseCarRequest.create(type, data);

        mShowing = true;
    }

    /**
     * Builds the view, marks it created and loads the list. If the page was already marked
     * showing, onShowPage starts a load first, and the loadImages call below returns early while
     * that load is still running.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_related_image, container, false);
        initViews(root);
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        loadImages();
        return root;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    /**
     * Reloads the list each time the page is shown, but only once the view exists. Before
     * onCreateView sets mCreated, the load is left to onCreateView.
     */
    @Override
    public void onShowPage() {
        super.onShowPage();

        if (!mCreated) {
            return;
        }

        loadImages();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down, so onShowPage stops loading into a destroyed view.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates one cancelable loading dialog on first use and reuses it, so the user can back out
     * of a slow download.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(true);
        }
        Utils.showDialog(loadingDialog);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.add_from_camera:
            case R.id.tv_from_camera: {
                // The camera opens only from the permission callback, and the sheet is closed once
                // the request is made.
                PermissionHelper.requestCameraPermission(new TaskListener() {
                    @Override
                    public void onResult(Object... objects) {
                        openCamera();
                    }
                }, requireActivity());
                Utils.dismissDialog(bottomSheet);
                break;
            }
            case R.id.add_from_gallery:
            case R.id.tv_from_pictures: {
                final Activity activity = getActivity();
                if (activity != null) {
                    PermissionHelper.requestStoragePermission(new TaskListener() {
                        @Override
                        public void onResult(Object... objects) {
                            Intent picIntent = new Intent(Intent.ACTION_PICK);
                            picIntent.setType("image/*");
                            // Only host type 1 lets the gallery return several images, which
                            // onActivityResult turns into the grid dialog.
                            if (hostType == 1) {
                                picIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            }
                            // Started on the activity with request code 7, matching the gallery
                            // branch of onActivityResult.
                            activity.startActivityForResult(picIntent, 7);
                            activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                        }

                        @Override
                        public void onProgress(Object object) {
                            // The permission helper's onProgress callback shows an explanation
                            // dialog whose negative button opens this app's settings page.
                            BaseDialog dialog = new BaseDialog(activity);
                            dialog.setMessageRes(R.string.image_saver_message);
                            dialog.getPositiveButton().setText(R.string.image_saver_positive);
                            dialog.getPositiveButton().setOnClickListener(v -> dialog.dismiss());
                            dialog.getNegativeButton().setText(R.string.image_saver_negative);
                            dialog.getNegativeButton().setOnClickListener(v -> {
                                dialog.dismiss();
                                Utils.openCurrentAppDetail(activity);
                            });
                            if (!activity.isFinishing()) {
                                dialog.show();
                            }
                        }
                    }, requireActivity());
                }
                Utils.dismissDialog(bottomSheet);
                break;
            }
            case R.id.btnAddPic: {
                showPickerSheet();
                break;
            }
            case R.id.btn_pushImg: {
                // An empty list shows a result dialog; otherwise a confirmation shows the image
                // count and its negative button sends.
                List list = adapter.getData();
                if (list.isEmpty()) {
                    TaskResultDialog dialog = new TaskResultDialog(context, R.string.related_image_result);
                    dialog.show();
                } else {
                    final BaseDialog dialog = new BaseDialog(context);
                    dialog.setMessage(getString(R.string.related_image_message, list.size()));
                    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.dismissDialog(dialog);
                            sendImages();
                        }
                    });
                    dialog.show();
                }
                break;
            }
            default:
                break;
        }
    }
}
