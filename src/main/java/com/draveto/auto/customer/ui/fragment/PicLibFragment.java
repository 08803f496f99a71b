/*
 * Shows the server's coupon picture library in a three-column grid, in one of two modes read from
 * the host intent. Select mode lets the user tick up to five pictures and return them to the
 * caller as "PICLIB_EXTR". View mode lets the user upload new pictures and delete existing ones.
 * The selection lives in a static list, so a view screen opened with "manage" on top of a select
 * screen edits the same list. After an upload or a delete, the view screen posts a sticky
 * MsgEvent. The select screen underneath consumes that event when it starts again and reloads.
 * Deletes go through DeletePicCallback, which may escalate to a forced delete.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.CouponsPic;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import app.ad.PermissionHelper;
import app.callback.Call;
import app.callback.HttpManager;
import app.callback.RealCall;
import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.fragment.BaseFragment;
import image.ImageLoader;
import app.image.ImageEngineFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.ui.widget.LoadingDialog;
import vip.ImageUploader;

public class PicLibFragment extends BaseFragment {
    private static final int MODE_VIEW = 2;
    private static final int MODE_SELECT = 1;
    /**
     * Shared by every instance. It is filled from the intent only while null, and a select screen
     * clears it on detach.
     */
    private static ArrayList<CouponsPic> selectedPics = null;
    /**
     * Static like the selection, so a picture removed on the view screen counts for the select
     * screen below it; a select screen starts it afresh.
     */
    private static boolean selectionChanged = false;
    /**
     * Every instance uses the same code. Only select-mode instances act on it in refreshData, and
     * view-mode instances post it.
     */
    private int refreshEventCode = 0x141;
    /**
     * Built lazily in showDeleteConfirm and reused. The button is kept so its click listener can
     * be swapped per picture.
     */
    private BaseDialog deleteConfirmDialog;
    private Button deleteConfirmButton;
    private int mode;
    private Context context;
    private Activity activity;
    private LoadingDialog loadingDialog;
    private PicGridAdapter adapter;
    private Button actionButton;
    private ImageUploader uploadTask;
    /**
     * Created lazily by DeletePicCallback on a 219 reply and reached through the static accessors
     * below.
     */
    private MessageDialog usedPicDialog;

    /**
     * Adds an 8px right and bottom gap to each cell, with no right gap on the item at the position
     * that getSpanCount() - 1 yields.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        int rightOffset, bottomOffset;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int pos = parent.getChildAdapterPosition(view);
            rightOffset = 8;
            bottomOffset = 8;
            // Only the position equal to getSpanCount() - 1 loses its right offset; all other cells keep 8.
            if (layoutManager.getSpanCount() - 1 == pos) {
                rightOffset = 0;
            }
            outRect.set(0, 0, rightOffset, bottomOffset);
        }
    }

    class PicGridAdapter extends BaseRecyclerAdapter<CouponsPic> {
        private int thumbnailSize;
        /**
         * Tick state is keyed by pic_id, not by adapter position, so it survives reloads that
         * change the order. An id that was never put reads as false.
         */
        private SparseBooleanArray checkedStates = new SparseBooleanArray();

        public PicGridAdapter(Context context, List<CouponsPic> data, int layout) {
            super(context, data, layout);
            thumbnailSize = Utils.dp2px(context, 150.0F);
        }

        private void setPicChecked(CouponsPic item, boolean checked) {
            checkedStates.put(item.getPic_id(), checked);
        }

        private void setPicsChecked(List<CouponsPic> pics, boolean checked) {
            for (CouponsPic item : pics) {
                checkedStates.put(item.getPic_id(), checked);
            }
        }

        private boolean isPicChecked(int pic_id) {
            return checkedStates.get(pic_id);
        }

        @Override
        public void convert(BaseViewHolder vh, CouponsPic item, int position) {
            bindItem(vh, item, position);
        }

        @Override
        public void setData(Collection<CouponsPic> data) {
            super.setData(data);
        }

        /**
         * Holders are recycled, so every bind sets a fresh click listener capturing the current
         * item. In select mode it also restores the tick from checkedStates.
         */
        public void bindItem(BaseViewHolder holder, CouponsPic item, int position) {
            ImageView imageView = (ImageView) holder.findView(R.id.iv_pic);
            CheckBox actionButton = (CheckBox) holder.findView(R.id.action_button);
            // The thumbnail is requested at thumbnailSize, 150dp converted to pixels, in both
            // width and height.
            ImageLoader.getInstance().getRequest().load(this.context, item.getPic_thumbnail_url(), imageView, 5, thumbnailSize, thumbnailSize);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == MODE_SELECT) {
                        if (selectedPics == null) {
                            return;
                        }
                        boolean checked = actionButton.isChecked();
                        // The tick is recorded before the limit check. The limit branch below then
                        // writes false again, so a rejected tap leaves no trace.
                        setPicChecked(item, checked);
                        if (checked) {
                            // The cap is five pictures. For example, with five already selected,
                            // ticking a sixth unticks it immediately and the list stays at five.
                            if (selectedPics.size() >= 5) {
                                actionButton.setChecked(false);
                                setPicChecked(item, false);
                                return;
                            }
                            // The contains check only adds a picture not yet in the list. It also
                            // sets selectionChanged and updates the "confirm(n/5)" label.
                            if (!selectedPics.contains(item)) {
                                selectedPics.add(item);
                                selectionChanged = true;
                                if (PicLibFragment.this.actionButton != null) {
                                    PicLibFragment.this.actionButton.setText("确定(" + selectedPics.size() + "/5)");
                                }
                            }
                        } else {
                            removePicFromList(selectedPics, item);
                        }
                    } else {
                        // Any mode other than select, view mode included, turns the checkbox into
                        // a delete trigger.
                        showDeleteConfirm(item);
                    }
                }
            });
            if (mode == MODE_VIEW) {
                // View mode shows a delete icon in place of the checkbox and never restores a tick
                // state.
                actionButton.setButtonDrawable(R.drawable.list_item_btn_delete);
            } else {
                actionButton.setChecked(isPicChecked(item.getPic_id()));
            }
        }
    }

    /**
     * Shows a loading dialog, then asks the server for every library picture and replaces the grid
     * data with the "pic_list" array of the JSON reply.
     */
    private void loadPics() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Call call = HttpManager.getInstance().newCall(Utils.decryptString(ApiPaths.queryAllCouponPoolPicPath), null);
        call.setTag("pic");
        call.enqueue(new TaskListener2() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(TaskResult result, Object data) {
                handleResult(result, (String) data);
            }

            public void handleResult(TaskResult result, String data) {
                if (result.statusCode == 200) {
                    JsonElement element = GsonUtils.getJsonParser().parse(data);
                    element = element.getAsJsonObject();
                    element = ((JsonObject) element).get("pic_list");
                    List<CouponsPic> list = GsonUtils.getGson().fromJson(element, new TypeToken<List<CouponsPic>>() {
                    }.getType());
                    // The adapter is null once onDestroy has run, so a reply arriving after that
                    // is parsed but not shown.
                    if (adapter != null) {
                        adapter.setData(list);
                    }
                } else {
                    result.handleStatusCode(activity);
                }
                // The dialog is dismissed after success and after failure alike, so a failed load
                // never leaves the spinner up.
                BaseDialog.dismissSafely(loadingDialog);
            }
        });

    }

    /**
     * Binds the action bar, the adapter and the grid according to mode, then starts the first
     * load. Mode must already be set by onAttach.
     */
    private void initViews(View view) {
        ActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_SELECT) {
                    // 上次传进来的和此次修改后的数据不一样，回传值
                    if (selectedPics != null && adapter != null && selectionChanged && selectedPics.size() != 0) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("PICLIB_EXTR", selectedPics);
                        activity.setResult(Activity.RESULT_OK, intent);
                    }
                }
                ActivityStack.getInstance().finishCurrent();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        actionButton = view.findViewById(R.id.action_button_sec);
        // The adapter survives a destroyed and recreated view and is only dropped in onDestroy.
        if (adapter == null) {
            adapter = new PicGridAdapter(activity, null, R.layout.item_pic_grid);
        }
        // Pictures already in the shared selection are pre-ticked, for example those passed in by
        // the caller or left from a screen above.
        if (selectedPics != null && selectedPics.size() > 0) {
            adapter.setPicsChecked(selectedPics, true);
        }
        if (mode == MODE_VIEW) {
            actionButton.setVisibility(View.GONE);
            actionBar.addTextButton("添加", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The helper calls onResult to open the gallery picker. onProgress shows a
                    // dialog whose negative button opens this app's detail settings.
                    PermissionHelper.requestStoragePermission(new TaskListener() {
                        @Override
                        public void onResult(Object... results) {
                            openPicker();
                        }

                        @Override
                        public void onProgress(Object msg) {
                            BaseDialog dialog = new BaseDialog(requireActivity());
                            dialog.setMessageRes(R.string.image_saver_message);
                            dialog.getPositiveButton().setText(R.string.image_saver_positive);
                            dialog.getPositiveButton().setOnClickListener(v -> {
                                dialog.dismiss();
                            });
                            dialog.getNegativeButton().setText(R.string.image_saver_negative);
                            dialog.getNegativeButton().setOnClickListener(v -> {
                                dialog.dismiss();
                                Utils.openCurrentAppDetail(requireActivity());
                            });
                            // The dialog is not shown if the activity is already finishing.
                            if (!requireActivity().isFinishing()) {
                                dialog.show();
                            }
                        }
                    }, requireActivity());
                }
            });
            adapter.setOnItemClickListener2(null);
        } else if (mode == MODE_SELECT) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The confirm button returns the list even when it is empty, unlike the back
                    // button above.
                    intent.putParcelableArrayListExtra("PICLIB_EXTR", selectedPics);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            });
            String amount = "0";
            // The label counts from zero when the list is empty, for example "confirm(0/5)".
            if (selectedPics != null && selectedPics.size() > 0) {
                amount = "" + selectedPics.size();
            }
            actionButton.setText("确定(" + amount + "/5)");
            actionBar.addTextButton("管理", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Manage" opens a second instance of this fragment in view mode. It shares
                    // the static selection, and its uploads and deletes come back here as a sticky
                    // refresh event.
                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", PicLibFragment.class.getName());
                    intent.putExtra("extra_data", MODE_VIEW);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
            });
            // A tap anywhere on a cell is forwarded to the cell's checkbox, so it runs the same
            // select logic as tapping the box itself.
            adapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, BaseViewHolder vh, int position) {
                    ((CheckBox) vh.findView(R.id.action_button)).performClick();
                }
            });
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        loadPics();
    }

    /**
     * Removes the first entry whose pic_id equals the item's. Matching is by id, so a copy of a
     * picture with the same id still matches. The call does nothing if the list is null or empty
     * or the item is null.
     */
    private void removePicFromList(ArrayList<CouponsPic> src, CouponsPic item) {
        if (src == null || src.size() <= 0 || item == null) {
            return;
        }
        int pic_id = item.getPic_id();
        int pos = -1;
        for (int i = 0; i < src.size(); i++) {
            CouponsPic _item = src.get(i);
            if (_item.getPic_id() == pic_id) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            src.remove(pos);
            // Only a real removal marks the selection changed and refreshes the count label.
            selectionChanged = true;
            if (actionButton != null) {
                actionButton.setText("确定(" + src.size() + "/5)");
            }
        }
    }

    /**
     * The first attempt always sends force=0. The list, the pair and the call are handed to the
     * callback so a 219 reply can resend the same request with force=1.
     */
    private void requestDeletePic(CouponsPic item) {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        BasicNameValuePair pair = new BasicNameValuePair("pic_id", String.valueOf(item.getPic_id()));
        params.add(pair);
        params.add(new BasicNameValuePair("force", "0"));
        RealCall call = (RealCall) HttpManager.getInstance().newCall(Utils.decryptString(ApiPaths.deletePicFromCouponPicpoolPath), params);
        call.setTag("pic");
        final RealCall c = call;
        call.enqueue(new DeletePicCallback(this, item, params, pair, c));

    }

    /**
     * Opens the gallery for images and hands the chosen file paths to a single reused uploader,
     * which asks for confirmation before uploading.
     */
    private void openPicker() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectionMode(1)
                .setImageEngine(ImageEngineFactory.getEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // 结果回调
                        if (result == null) {
                            return;
                        }
                        ArrayList<String> imagePaths = new ArrayList<>();
                        for (LocalMedia it : result) {
                            imagePaths.add(it.getPath());
                        }
                        // One uploader is kept per fragment. A later pick only replaces its paths,
                        // and onDetach cancels its work.
                        if (uploadTask == null) {
                            uploadTask = new ImageUploader(activity, imagePaths, new TaskListener() {
                                @Override
                                public void onProgress(Object msg) {
                                    Utils.showToast("上传失败:" + msg.toString());
                                }

                                @Override
                                public void onResult(Object... results) {
                                    loadPics();
                                    Utils.showToast("上传成功!");
                                    // After a successful upload this screen reloads itself. The
                                    // sticky event makes a select screen underneath reload once it
                                    // starts again.
                                    EventBus.getDefault().postSticky(new MsgEvent(refreshEventCode));
                                }
                            });
                        } else {
                            uploadTask.setImagePaths(imagePaths);
                        }
                        uploadTask.showConfirm();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * The dialog's positive button reads "cancel" and only closes the dialog. The negative button
     * reads "confirm" and sends the delete.
     */
    private void showDeleteConfirm(CouponsPic item) {
        if (deleteConfirmDialog == null) {
            deleteConfirmDialog = new BaseDialog(activity);
            deleteConfirmDialog.setMessage("确定删除？");
            deleteConfirmDialog.getPositiveButton().setText("取消");
            deleteConfirmDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseDialog.dismissSafely(deleteConfirmDialog);
                }
            });
            deleteConfirmButton = deleteConfirmDialog.getNegativeButton();
            deleteConfirmButton.setText("确定");
        }
        // The confirm listener is replaced on every call, so it always deletes the picture most
        // recently tapped.
        deleteConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog.dismissSafely(deleteConfirmDialog);
                requestDeletePic(item);
            }
        });

        if (!deleteConfirmDialog.isShowing()) {
            deleteConfirmDialog.show();
        }
    }

    /**
     * These static accessors let DeletePicCallback, ForceDeleteCallback and
     * ForceDeleteClickListener read and write this fragment's private state.
     */
    static PicGridAdapter getAdapter(PicLibFragment fragment) {
        return fragment.adapter;
    }

    static ArrayList<CouponsPic> getSelectedPics() {
        return selectedPics;
    }

    static int getRefreshEventCode(PicLibFragment fragment) {
        return fragment.refreshEventCode;
    }

    static MessageDialog getUsedPicDialog(PicLibFragment fragment) {
        return fragment.usedPicDialog;
    }

    static void setUsedPicDialog(PicLibFragment fragment, MessageDialog dialog) {
        fragment.usedPicDialog = dialog;
    }

    static Activity getHostActivity(PicLibFragment fragment) {
        return fragment.activity;
    }

    static void removePicFromSelection(PicLibFragment fragment, ArrayList<CouponsPic> src, CouponsPic item) {
        fragment.removePicFromList(src, item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is used only for the grid layout manager. The activity is used
        // for dialogs, results and navigation.
        context = activity.getApplicationContext();
        this.activity = activity;
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra means view mode. If the intent is null, the method returns before this,
        // so mode keeps its default of 0.
        mode = intent.getIntExtra("extra_data", MODE_VIEW);
        // An existing shared selection wins over the intent. This is how a view screen opened with
        // "manage" keeps editing its caller's list.
        if (selectedPics == null) {
            selectedPics = intent.getParcelableArrayListExtra("PICLIB_EXTR");
        }
        if (selectedPics == null) {
            selectedPics = new ArrayList<>();
        }
        // Each select screen starts as unchanged, so back returns data only after edits made while
        // it is open.
        if (mode == MODE_SELECT) {
            selectionChanged = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pic_lib, container, false);
        initViews(view);
        mCreated = true;
        // If the page was shown before the view existed, onShowPage runs now that the views are
        // built.
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // The adapter is nulled so that any load reply arriving after this is skipped in
            // loadPics.
            adapter.clear2();
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only a select screen owns the shared selection, so only it clears the list. A view
        // screen leaves it for the select screen below.
        if (mode == MODE_SELECT) {
            selectedPics = null;
        }
        // 取消上传任务
        if (uploadTask != null) {
            uploadTask.cancelAll();
            uploadTask = null;
        }
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because refreshData is a sticky subscriber, registering here also delivers a refresh
        // event that was posted while this screen was stopped.
        EventBus.getDefault().register(this);

        // A screen above may have changed the shared list, so the count label is refreshed on
        // every start.
        if (selectedPics != null && selectedPics.size() > 0 && actionButton != null) {
            actionButton.setText("确定(" + selectedPics.size() + "/5)");
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void refreshData(MsgEvent msgEvent) {
        // Only select-mode instances consume the event. Removing the sticky copy means it triggers
        // one reload and is not delivered again on the next start.
        if (msgEvent.getWhat() == refreshEventCode && mode == MODE_SELECT) {
            EventBus.getDefault().removeStickyEvent(msgEvent);
            loadPics();
        }
    }
}
