/*
 * Shows a queue screen with two lists: the main queue in a top RecyclerView and a second list
 * inside a bottom sheet, each filled from its own OrderRequestManager.fetch call. refreshQueue is
 * the single entry for reloading; it spins the action-bar refresh icon and issues both fetches. It
 * runs on the first data load, from the refresh button, and after a new number is taken. Taking a
 * number goes out through PlateNumberActivity and comes back in onActivityResult, which creates an
 * order for the returned plate. The bottom sheet, its scrim and the toggle label are kept in step
 * by a sheet callback and by the click handler.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.draveto.auto.R;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.ui.fragment.QueueListAdapter;
import com.draveto.auto.business.ui.fragment.QueueListAdapter2;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MyBaseActivity;
import com.draveto.auto.model.QueueListInfo;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;

import java.util.List;

/**
 * Handles clicks for both the toggle label and the scrim, so both register this activity as their
 * listener.
 */
public class QueueListActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Set from outside through setPlateCallback; it receives the plate returned for request code
     * 54 and stays null until set.
     */
    private QueueListAdapter.PlateCallback plateCallback;

    private QueueListAdapter queueAdapter;
    /**
     * Adapter for the bottom-sheet list; the sheet callback reads its data to decide whether the
     * sheet may stay open.
     */
    private QueueListAdapter2 pendingAdapter;
    private BottomSheetBehavior sheetBehavior;
    private TextView countText;
    /**
     * Label that opens or closes the sheet; its text follows the sheet state, and it is disabled
     * while the second fetch reports zero entries.
     */
    private TextView viewToggleText;
    /**
     * Kept so refreshQueue can start the spin and the first fetch can stop it; null until initView
     * adds the button.
     */
    private ImageButton refreshButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_queue_list;
    }

    @Override
    protected void initView() {
        final ActionBar actionBar = findViewById(R.id.action_bar);
        final RecyclerView queueRecycler = findViewById(R.id.recycler_queue);
        countText = findViewById(R.id.txt_count);
        viewToggleText = findViewById(R.id.txt_view);
        viewToggleText.setOnClickListener(this);

        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        this.refreshButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshQueue();
            }
        });

        // Opens plate entry with usefor value 3 under request code 1; the chosen plate comes back
        // to onActivityResult.
        actionBar.addTextButton("取新号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QueueListActivity.this, PlateNumberActivity.class);
                intent.putExtra("extra_number_usefor", 3);
                QueueListActivity.this.startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
        });

        // bottom sheet
        final View bottomSheet = findViewById(R.id.fl_bottom_sheet);
        final View scrim = findViewById(R.id.view_scrim);
        scrim.setOnClickListener(this);
        // The sheet is not hideable, so it moves only between the 45dp collapsed peek strip and
        // expanded, and slideOffset stays within 0 to 1.
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setHideable(false);
        sheetBehavior.setPeekHeight(Utils.dp2px(this, 45.0F));
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Collapsing hides the scrim and resets the label. Any other state (dragging,
                // settling, expanded) shows the scrim only when the second list has rows;
                // otherwise the sheet is pushed back to collapsed, so an empty list cannot be
                // opened.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    scrim.setVisibility(View.GONE);
                    viewToggleText.setText("查看");
                } else {
                    if (pendingAdapter != null) {
                        if (pendingAdapter.getData().isEmpty()) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        } else {
                            scrim.setVisibility(View.VISIBLE);
                            viewToggleText.setText("隐藏");
                        }
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Fades the scrim with the sheet: alpha is 0 when collapsed, 1 when fully expanded
                // and 0.5 halfway.
                scrim.setAlpha(slideOffset);
            }
        });

        final RecyclerView pendingRecycler = findViewById(R.id.recycler_pending);
        pendingRecycler.setLayoutManager(new LinearLayoutManager(this));
        pendingAdapter = new QueueListAdapter2(this, null);
        // Written with the full androidx name because the simple name DividerItemDecoration inside
        // this class resolves to the inner class below.
        final androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration =
                new androidx.recyclerview.widget.DividerItemDecoration(this,
                        androidx.recyclerview.widget.DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(InitApp.getContext(), R.drawable.list_divider);
        dividerItemDecoration.setDrawable(dividerDrawable);
        pendingRecycler.addItemDecoration(dividerItemDecoration);
        pendingRecycler.setAdapter(pendingAdapter);

        queueRecycler.setLayoutManager(new LinearLayoutManager(this));
        queueAdapter = new QueueListAdapter(this);
        // Uses the inner decoration with 1dp spacing, converted to pixels.
        queueRecycler.addItemDecoration(new DividerItemDecoration(Utils.dp2px(InitApp.getContext(), 1.0F)));
        queueRecycler.setAdapter(queueAdapter);
    }

    @Override
    protected void initData() {
        refreshQueue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no Intent are ignored for both request codes.
        if (data == null)
            return;
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                final String plateNumber = data.getStringExtra("extra_plate_number");
                // An empty plate for this request is refused with a dialog saying temporary-plate
                // vehicles cannot use the queue system, and no order is created.
                if (TextUtils.isEmpty(plateNumber)) {
                    final BaseDialog msgDialog = new TaskResultDialog(this);
                    msgDialog.setMessage("临牌车辆不能使用排队系统!");
                    Utils.showDialog(msgDialog);
                    return;
                }
                OrderRequestManager.getInstance().createOrder(plateNumber, new TaskListener<TaskResult>() {
                    @Override
                    public void onResult(TaskResult... results) {
                        // On success the queue is reloaded so the new number appears; here
                        // isSuccessful is given this activity, unlike the calls in fetchQueueList.
                        if (results[0].isSuccessful(QueueListActivity.this)) {
                            Utils.showToast("取号成功");
                            refreshQueue();
                        }
                    }
                });
            }
        } else if (requestCode == 54) {
            // Request 54 passes the plate to the callback stored by setPlateCallback. An empty
            // plate only shows a toast, and with no callback set the plate is dropped.
            final String plateNumber = data.getStringExtra("extra_plate_number");
            if (TextUtils.isEmpty(plateNumber)) {
                Utils.showToast("车牌号码不能为空！");
                return;
            }
            if (plateCallback != null) {
                plateCallback.onPlateNumber(plateNumber);
            }
        }
    }

    /**
     * The rotation is stopped only inside the first fetch's success branch.
     */
    public void refreshQueue() {
        if (this.refreshButton != null) {
            final Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.refresh_rotate);
            this.refreshButton.startAnimation(rotate);
        }
        fetchQueueList();
    }

    public void setPlateCallback(QueueListAdapter.PlateCallback callback) {
        this.plateCallback = callback;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txt_view) {
            // Any state other than expanded, including dragging or settling, makes a tap expand
            // the sheet.
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        } else if (id == R.id.view_scrim) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Sends two independent requests whose callbacks may arrive in either order. Argument 0 fills
     * the main queue and stops the refresh spin; argument 1 fills the sheet list and updates the
     * count label. A failed result leaves the existing data and label unchanged.
     */
    private void fetchQueueList() {
        OrderRequestManager.getInstance().fetch(0, new TaskListener<TaskResult>() {
            @Override
            public void onResult(TaskResult... results) {
                if (results[0].isSuccessful()) {
                    String json = results[0].resultJson;
                    QueueListInfo queueListInfo = GsonUtils.getGson().fromJson(json, QueueListInfo.class);
                    final List<QueueListInfo.Queue> queueList = queueListInfo.getQueue_list();
                    queueAdapter.setData(queueList);
                    refreshButton.clearAnimation();
                }
            }
        });
        OrderRequestManager.getInstance().fetch(1, new TaskListener<TaskResult>() {
            @Override
            public void onResult(TaskResult... results) {
                if (results[0].isSuccessful()) {
                    String json = results[0].resultJson;
                    QueueListInfo queueListInfo = GsonUtils.getGson().fromJson(json, QueueListInfo.class);
                    final List<QueueListInfo.Queue> queueList = queueListInfo.getQueue_list();
                    pendingAdapter.setData(queueList);

                    final int count = queueList.size();
                    // Disabling the label with zero entries stops the sheet from being opened by
                    // tap; the sheet callback also collapses it if it is dragged open while empty.
                    viewToggleText.setEnabled(count != 0);
                    final SpannableString spannableString = new SpannableString("已完成: " + count);
                    // The prefix is five characters, so the span from index 5 colours only the
                    // number. A count of 12 gives a 7-character string, and the digits at indexes
                    // 5 and 6 are coloured.
                    spannableString.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(QueueListActivity.this,
                                    R.color.queue_list_span)), 5, spannableString.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    countText.setText(spannableString);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the queue request manager when the screen is destroyed; the next getInstance
        // builds a fresh one.
        OrderRequestManager.release();
    }

    /**
     * Item decoration that reserves spacing pixels below every row except the last and paints that
     * gap with the queue_list_paint colour; being an inner class, it reads resources from the
     * activity.
     */
    class DividerItemDecoration extends RecyclerView.ItemDecoration {
        int spacing;
        private final Paint dividerPaint;

        public DividerItemDecoration(int spacing) {
            this.spacing = spacing;
            dividerPaint = new Paint();
            dividerPaint.setColor(getResources().getColor(R.color.queue_list_paint));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter == null) {
                super.getItemOffsets(outRect, view, parent, state);
                return;
            }
            // The last item gets no bottom gap, so the list does not end with a spacer. With 4
            // items, positions 0 to 2 get spacing and position 3 gets zero.
            if (position == adapter.getItemCount() - 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, spacing);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            // 获取RecyclerView中的所有子View
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = parent.getChildAt(i);

                // 获取子View的位置信息
                int left = childView.getLeft();
                int top = childView.getBottom();
                int right = childView.getRight();
                // The rectangle spans the child's width and starts at its bottom edge, filling the
                // gap reserved by getItemOffsets.
                int bottom = top + spacing;

                // 绘制矩形
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
