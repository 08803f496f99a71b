/*
 * Lets the user pick service items from a searchable, category-filtered list and returns them to
 * the caller as a marshalled Parcel byte array under "extra_data". A ServiceItemLoader fetches the
 * items and posts progress to UpdateHandler, which redraws through refreshList; typing passes
 * keywords to the loader, and a category drawer narrows the list by category guid. In
 * single-select mode the first tapped item ends the activity at once, while multi-select mode
 * collects picks in selectedItems, shows a count panel and lets them be reviewed in a bottom
 * dialog before submitting. Items created in another screen are added to the selection when it
 * returns.
 */
package com.draveto.auto.business.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.EntityCategory;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.SearchHistoryView;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import category.CategoryDrawerHelper;
import app.order2.FlyToCartAnimator;
import app.order2.ServiceItemLoader;
import app.purchase.ui.AddServiceFragment;
import app.prefs.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServiceListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        TextWatcher,
        View.OnClickListener {

    private static final String TAG = ServiceListActivity.class.getSimpleName();

    private Context context;
    private ServiceItemLoader dataManager;

    // view
    private ActionBar actionBar;
    private ImageButton confirmButton;
    private EditText input;
    private TextView emptyView;

    private ListView listView;
    private ServiceItemAdapter3 adapter;

    // for multi select
    private ArrayList selectedItems = new ArrayList();
    private TextView countView;
    private TextView submitButton;
    private View selectedPanel;
    /**
     * Overwritten in onCreate from "extra_multi_select_mode", which defaults to true when the
     * extra is absent.
     */
    private boolean multiSelectMode = false;

    // for animation
    private FlyToCartAnimator tipPopup;

    private SearchHistoryView searchHistory;
    private View listContainer;
    private View rootLayout;

    private String plateNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so @Subscribe methods such as
        // onAddNewCategory only fire while the activity exists.
        EventBus.getDefault().register(this);
        // The application context serves the loader, adapters, preferences and the exit registry;
        // the dialog is built with the activity itself instead.
        context = this.getApplicationContext();

        // Paired with removeEntry at the end of onDestroy, keyed by the class's simple name.
        ProcessExitManager.getInstance(context).addEntry(TAG);

        setContentView(R.layout.activity_service_list);

        Intent intent = this.getIntent();
        // Returning here skips initData and initView, so dataManager and searchHistory stay null;
        // onDestroy checks both before using them.
        if (intent == null) {
            finish();
            return;
        }

        plateNumber = intent.getStringExtra("extra_plate_number");
        multiSelectMode = intent.getBooleanExtra("extra_multi_select_mode", true);

        // initData must come first: initView ends with refreshList, which reads
        // dataManager.getItems().
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        if (dataManager != null) {
            // The handler is detached before the loader is cancelled, and the search history is
            // persisted before unregistering and super.onDestroy.
            dataManager.removeListener(handler);
            dataManager.cancel();
        }
        if (searchHistory != null) {
            searchHistory.persistHistory();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initData() {
        dataManager = new ServiceItemLoader(context);
        // UpdateHandler only reacts to messages whose what equals 1, the same value passed here.
        dataManager.addListener(handler, 1);

        // The plate number from the intent becomes the loader's starting keyword; typed text later
        // goes through setKeywords.
        dataManager.setKeyword(plateNumber);
    }

    private void initView() {
        // 初始化ActionBar
        actionBar = (ActionBar) this.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceListActivity.this.finish();
                ServiceListActivity.this.overridePendingTransition(R.anim.nav_close_enter,
                        R.anim.nav_close_exit);
            }
        });
        input = (EditText) this.findViewById(R.id.common_search_input);
        initSearchInput();
        // Kept in a field so UpdateHandler can spin and stop it; a tap resets the loader and
        // re-enables the category drawer.
        confirmButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadData();
                enableCategoryDrawerHelper();
            }
        });
        actionBar.addImageButton(R.drawable.ic_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ServiceListActivity.this, SmartFragmentActivity.class);
                i.putExtra("extra_fragment_class_name", AddServiceFragment.class.getName());
                // Request code 31 is matched in onActivityResult, where the created item is read
                // back from "extra_data".
                startActivityForResult(i, 31);
                ServiceListActivity.this.overridePendingTransition(R.anim.nav_open_enter,
                        R.anim.nav_open_exit);
            }
        });

        listView = (ListView) findViewById(android.R.id.list);
        emptyView = (TextView) this.findViewById(R.id.list_empty);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        adapter = new ServiceItemAdapter3(context);
        listView.setAdapter(adapter);

        searchHistory = findViewById(R.id.search_history);
        searchHistory.setStoreKey("service_list");
        searchHistory.setOnKeywordClickListener(new SearchHistoryView.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                input.setText(keyword);
            }
        });
        listContainer = findViewById(R.id.list_container);

        rootLayout = findViewById(R.id.layout_root);
        // Runs on every global layout pass, so updateSearchVisibility re-measures whenever the
        // root's size changes.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateSearchVisibility();
            }
        });

        countView = (TextView) this.findViewById(R.id.selected_count);
        submitButton = (TextView) this.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        selectedPanel = this.findViewById(R.id.select_layout);
        selectedPanel.setOnClickListener(this);

        TextView mCategoryTv = (TextView) findViewById(R.id.entity_category_tv);
        mCategoryTv.setOnClickListener(this);
        RecyclerView mCategoryRv = (RecyclerView) findViewById(R.id.rvCategory);
        DrawerLayout mCategoryDrawer = (DrawerLayout) findViewById(R.id.categoryDrawer);
        // Assigned before refreshList and enableCategoryDrawerHelper run at the end of initView;
        // the field is declared after this method.
        categoryDrawer = new CategoryDrawerHelper(this);
        categoryDrawer.setup(mCategoryTv, mCategoryRv, mCategoryDrawer, new CategoryDrawerHelper.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(EntityCategory category) {
                // The category's guid goes to the loader through setSince before reset reloads;
                // the title marquee scrolls only while the view is selected, hence
                // setSelected(true).
                dataManager.setSince(category.guid);
                reloadData();

                // 更改actionbar的标题
                actionBar.titleView.setText(category.name);
                actionBar.titleView.setSelected(true);
                actionBar.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
        });
        refreshList();
        enableCategoryDrawerHelper();
    }

    /**
     * Null until initView assigns it, so enableCategoryDrawerHelper depends on initView having
     * run.
     */
    private CategoryDrawerHelper categoryDrawer;

    private void enableCategoryDrawerHelper() {
        categoryDrawer.setEnabled(true);
    }

    private void initSearchInput() {
        // Only bit 0x20 is tested. The default 32 equals 0x20, so when getInt2 returns its default
        // the input is shown, focused and watched; a stored value without that bit, e.g. 16, hides
        // it and no text watcher is attached.
        int scopedExtraInfo = PreferenceHelper.getInt2(context, "service_list_extra_info", 32);
        if ((scopedExtraInfo & 0x20 /* 0b10_0000 */) != 0) {
            input.setVisibility(View.VISIBLE);
            input.requestFocus();
            input.addTextChangedListener(this);
        } else {
            input.setVisibility(View.GONE);
        }
    }

    /**
     * reset is the only reload trigger here; progress and results come back through UpdateHandler,
     * not a return value.
     */
    private void reloadData() {
        if (dataManager != null) {
            dataManager.reset();
        }
    }

    private void updateSearchVisibility() {
        // Whole window height minus rootLayout's height. For example, a 1920 px root view and a
        // 1200 px layout give 720 px; once converted by Utils.px2dp and above 100 with an empty
        // search box, history replaces the list. Any typed text keeps the list shown whatever the
        // height.
        int keyboardHeight = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
        if (Utils.px2dp(context, keyboardHeight) > 100
                && TextUtils.isEmpty(input.getText().toString())) {
            // keyboard is opened
            searchHistory.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        } else {
            searchHistory.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built at field initialization, so it exists before initData registers it; a no-argument
     * Handler is bound to the looper of the thread that creates the activity.
     */
    final UpdateHandler handler = new UpdateHandler();

    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dispatchStatus(msg);
            }
        }

        private void dispatchStatus(Message msg) {
            // arg1 selects the step: 1 starts the refresh spin and sets one empty text, 2 and 3
            // only redraw, and 4 stops the spin, restores the other empty text, redraws and passes
            // a non-200 TaskResult in obj to handleStatusCode. Other values are ignored.
            switch (msg.arg1) {
                case 1:
                    if (confirmButton != null) {
                        confirmButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.refresh_rotate));
                    }
                    // After SelectedItemsDialog has been built, emptyView refers to the dialog's
                    // view, so these texts land there.
                    emptyView.setText(R.string.purchase_list_empty_2);
                    break;
                case 2:
                case 3:
                    refreshList();
                    break;
                case 4:
                    if (confirmButton != null) {
                        confirmButton.clearAnimation();
                    }
                    emptyView.setText(R.string.purchase_list_empty);
                    refreshList();
                    if (msg.obj instanceof TaskResult) {
                        TaskResult taskResult = (TaskResult) msg.obj;
                        if (taskResult.statusCode != 200) {
                            taskResult.handleStatusCode(ServiceListActivity.this);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Hands the loader's current list to the adapter and redraws; in multi-select mode it also
     * syncs the panel, e.g. 0 picks shows "0" with submit disabled, 2 picks shows "2" with submit
     * enabled.
     */
    public void refreshList() {
        ArrayList items = dataManager.getItems();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        if (multiSelectMode) {
            selectedPanel.setVisibility(View.VISIBLE);
            int count = selectedItems.size();
            countView.setText(String.valueOf(count));
            submitButton.setEnabled(count > 0);
        } else {
            selectedPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // A null from the adapter ends the click with nothing recorded.
        ServiceItem item = adapter.getServiceItem(position);
        if (item == null) {
            return;
        }

        // The search text is saved to history only when a row is picked, so searches that pick
        // nothing are not stored.
        String keyword = input.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            searchHistory.addKeyword(keyword);
        }

        selectedItems.add(item);
        if (!multiSelectMode) {
            // return directly
            finishWithResult(selectedItems);
        } else {
            // Built once with countView and reused for every later tap; refreshList then updates
            // the count.
            if (tipPopup == null) {
                tipPopup = new FlyToCartAnimator(this, countView);
            }
            tipPopup.flyFromView(v);
            refreshList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 31 && resultCode == RESULT_OK) {
            // After unmarshall, setDataPosition(0) rewinds the Parcel so readFromParcel starts at
            // the first byte.
            byte[] bytes = data.getByteArrayExtra("extra_data");
            Parcel p = Parcel.obtain();
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);

            ServiceItem newItem = new ServiceItem();
            newItem.readFromParcel(p);

            // The new item joins the selection like a tap: multi-select redraws the panel,
            // single-select returns at once; the loader is reset in both cases.
            selectedItems.add(newItem);
            if (multiSelectMode) {
                refreshList();
            } else {
                finishWithResult(selectedItems);
            }
            reloadData();
        }
    }

    @Subscribe
    public void onAddNewCategory(MsgEvent event) {
        // Only events whose what is 198 re-enable the drawer; all other MsgEvent values are
        // ignored.
        if (event.getWhat() == 198) {
            enableCategoryDrawerHelper();
        }
    }

    /**
     * Writes an int count followed by each item's own writeToParcel data, e.g. two items give the
     * count 2 then both items in order. The cast assumes every element is a ServiceItem, and the
     * bytes are taken with marshall before recycle returns the Parcel.
     */
    private void finishWithResult(ArrayList items) {
        Parcel p = Parcel.obtain();
        p.writeInt(items.size());
        for (ServiceItem item : (ArrayList<ServiceItem>) items) {
            item.writeToParcel(p);
        }
        p.setDataPosition(0);
        Intent data = new Intent();
        data.putExtra("extra_data", p.marshall());
        setResult(RESULT_OK, data);
        p.recycle();

        finish();
        overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit sends the full text to the loader and re-evaluates visibility, so clearing
        // the box while the keyboard is open brings the history back.
        dataManager.setKeywords(s.toString());
        updateSearchVisibility();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_submit:
                finishWithResult(selectedItems);
                break;
            case R.id.select_layout:
                // A new dialog is built on each panel tap; show is skipped when the activity is
                // already finishing.
                Dialog dialog = new SelectedItemsDialog(this);
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Bottom sheet for reviewing selectedItems. Its count and submit state read selectedItems
     * directly, and dismissing it redraws the activity's panel through refreshList.
     */
    private class SelectedItemsDialog extends Dialog
            implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {

        private TextView countView;
        private TextView submitButton;
        private ListView listView;
        private ServiceItemAdapter2 adapter;

        public SelectedItemsDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_selection);

            setCancelable(false);
            setCanceledOnTouchOutside(true);
            // Key handling goes through onKey, so back closes the dialog on release.
            this.setOnKeyListener(this);

            Window w = this.getWindow();
            w.setGravity(Gravity.BOTTOM);
            w.setWindowAnimations(R.style.BottomPopupAnimation);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
            this.setOnDismissListener(this);

            this.findViewById(R.id.select_layout).setOnClickListener(this);
            countView = (TextView) this.findViewById(R.id.selected_count);
            submitButton = (TextView) this.findViewById(R.id.btn_submit);
            submitButton.setOnClickListener(this);

            adapter = new ServiceItemAdapter2(ServiceListActivity.this.context);
            adapter.setItems(selectedItems);
            adapter.setOnItemRemovedListener(new ServiceItemAdapter2.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(ServiceItem item) {
                    // Removal goes through the adapter, then updateCount re-reads selectedItems
                    // for the count and submit state.
                    adapter.removeItem(item);
                    adapter.notifyDataSetChanged();
                    updateCount();
                }
            });

            listView = (ListView) this.findViewById(android.R.id.list);
            // the activity's empty view now points at the dialog's list
            emptyView = (TextView) this.findViewById(R.id.list_empty);
            listView.setEmptyView(emptyView);
            listView.setAdapter(adapter);

            // Sets the count once at construction; afterwards only removals update it.
            updateCount();
        }

        private void updateCount() {
            int count = selectedItems.size();
            countView.setText(String.valueOf(count));
            submitButton.setEnabled(count > 0);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.select_layout:
                    dismiss();
                    break;
                case R.id.btn_submit:
                    dismiss();
                    // Dismisses first, then returns the full selection exactly as the activity's
                    // own submit button does.
                    ServiceListActivity.this.finishWithResult(selectedItems);
                    break;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Detaches and drops the adapter, then refreshList brings the activity's count and
            // submit state in line with the selection after any removals.
            listView.setAdapter(null);
            adapter = null;
            refreshList();
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every non-UP event is consumed, so keys act only on release; back dismisses, and
            // other keys fall through with false.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
    }
}
