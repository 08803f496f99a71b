/*
 * Lists entity items that an EntityItemLoader loads page by page, narrowed by search text,
 * category and car number, and lets the user pick items from the list. Intent extras set the
 * behaviour: action type 2 opens a detail screen, type 7 posts a ReplaceEntityMsg over EventBus
 * and closes, and other types return the picks to the caller as marshalled Parcel bytes through
 * setResult. In multi-select mode, picks build up in selectedItems with a per-item count, and a
 * bottom dialog can edit that list before confirming. The loader reports its state to
 * EntityHandler, which redraws the list and footer; typing is debounced through the same handler.
 * The category drawer, the category-option result and the add-product result all change the
 * loader's category with setSince followed by reset.
 */
package com.draveto.auto.business.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.R;
import com.draveto.auto.ActivityHandler;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.data.model.EntityCategory;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.SearchHistoryView;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.model.ReplaceEntityMsg;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;

import category.CategoryDrawerHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.ui.widget.LoadMoreScrollListener;
import app.order2.EntityItemLoader;
import app.order2.FlyToCartAnimator;
import app.prefs.PreferenceHelper;
import app.purchase.ui.AddProductFragment;
import app.purchase.ui.EntityDetailFragment;

import java.util.ArrayList;

public class EntityListActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        TextWatcher, View.OnClickListener {

    private static final String TAG = EntityListActivity.class.getSimpleName();
    /**
     * Plays two roles: it is registered as the loader's listener in initData, and it carries the
     * delayed MSG_SEARCH_START messages that afterTextChanged queues.
     */
    final EntityHandler handler = new EntityHandler(this);
    private ActionBar actionBar;
    private ListView listView;
    private TextView emptyTextView;
    private Context context;
    private EntityItemAdapter listAdapter;
    private View footerView;
    private EntityItemLoader dataManager;
    /**
     * Read from "extra_action" with a default of 2, which opens item details; 7 sends a
     * replacement event, 4 makes the new button return an empty list, and any other value returns
     * the tapped item.
     */
    private int actionType;
    private boolean multiSelectMode = false;

    private EditText searchEditText;
    private SearchHistoryView searchHistoryView;

    private View resultView;

    // 用于监听键盘是否打开
    private View keyboardProbeView;

    private TextView totalTextView, confirmButton;
    private View selectedListButton;

    private boolean showFilterOption = false;

    private FlyToCartAnimator selectionPopup;
    /**
     * Set on each ACTION_DOWN in the list. X is relative to the view (getX) while Y is the raw
     * screen coordinate (getRawY); both go to FlyToCartAnimator.flyAt.
     */
    private int touchX, touchY;

    private ItemCountAdapter selectionAdapter;
    /**
     * Holds EntityItem objects, one per guid, each with its pick count in selected_count; the
     * SelectionDialog adapter is given this same list through setItems.
     */
    private ArrayList selectedItems = new ArrayList();

    private TextView categoryView;
    private RecyclerView categoryRecycler;
    private DrawerLayout drawerLayout;
    private CategoryDrawerHelper categoryPanel;

    private ImageButton loadingIcon;
    private String carNumber = null;

    /**
     * Zero by default; loadCategoryName does nothing for values of zero or less.
     */
    private long categoryId = 0;
    private String categoryName = "";

    /**
     * Only used for action type 7, where it is stored in the ReplaceEntityMsg posted on item
     * click.
     */
    private int replacementPosition;

    /**
     * initData must run before initView, because initView configures dataManager and attaches
     * listAdapter to the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens before the null-intent early return, so the unregister in onDestroy
        // always has a matching register.
        EventBus.getDefault().register(this);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);

        setContentView(R.layout.activity_entity_list);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        actionType = intent.getIntExtra("extra_action", 2);
        carNumber = intent.getStringExtra("extra_car_number");
        categoryName = intent.getStringExtra("extra_category_name");
        categoryId = intent.getLongExtra("extra_category_id", 0);
        multiSelectMode = intent.getBooleanExtra("extra_multi_select_mode", false);
        showFilterOption = intent.getBooleanExtra("extra_show_filter_option", false);
        // Each extra has a fallback: action 2, category id 0, position 0 and both flags false; the
        // car number and category name stay null when absent.
        replacementPosition = intent.getIntExtra("extra_replacement_pos", 0);

        initData();
        initView();
    }


    @Override
    protected void onDestroy() {
        // The null checks cover the case where onCreate finished early on a null intent before
        // initData created these objects.
        if (dataManager != null) {
            // The handler is detached before cancel so that no further state messages reach an
            // activity that is being destroyed.
            dataManager.removeListener(handler);
            dataManager.cancel();
        }

        if (searchHistoryView != null) {
            // Saves the keywords that onItemClick added, under the "entity_list" store key set in
            // initView.
            searchHistoryView.persistHistory();
        }

        EventBus.getDefault().unregister(this);

        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    /**
     * Matches existing entries by guid with ==. A repeat pick only raises its count, while a new
     * item starts at 1 and is appended. For example, picking A, then A, then B gives [A(2), B(1)]
     * and a total of 3. The adapter is notified only on an append, and only while the selection
     * dialog holds it.
     */
    private void addSelectedItem(EntityItem data) {
        boolean b = false;
        for (Object obj : selectedItems) {
            EntityItem item = (EntityItem) obj;
            if (item.guid == data.guid) {
                item.selected_count += 1;
                b = true;
                break;
            }
        }

        if (!b) {
            data.selected_count = 1;
            selectedItems.add(data);
            if (selectionAdapter != null) {
                selectionAdapter.notifyDataSetChanged();
            }
        }

        updateTotal();
    }

    private void returnSingleItem(EntityItem data) {
        ArrayList list = new ArrayList();
        list.add(data);
        returnItems(list);
    }

    /**
     * Writes the item count first and then each item in list order, so the receiver has to read an
     * int and then that many items. An empty list (the action type 4 new button) writes only a
     * count of 0.
     */
    private void returnItems(ArrayList data) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(data.size());
        for (Object object : data) {
            EntityItem product = (EntityItem) object;
            product.writeToParcel(parcel);
        }

        Intent intent = new Intent();
        // The "全部" category is sent back as an empty name; any other name, including null, is
        // passed through unchanged.
        if ("全部".equals(categoryName)) {
            intent.putExtra("extra_category_name", "");
        } else {
            intent.putExtra("extra_category_name", categoryName);
        }
        parcel.setDataPosition(0);
        intent.putExtra("extra_product_data", parcel.marshall());
        // marshall runs before recycle because a recycled parcel must no longer be used; finish
        // then closes the activity with the result set.
        setResult(Activity.RESULT_OK, intent);
        parcel.recycle();
        finish();
        overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
    }

    /**
     * refresh is false for debounced typing; the filter checkboxes call setQuery with true
     * instead.
     */
    private void searchEntities(boolean refresh) {
        String keyword = searchEditText.getText().toString();
        dataManager.setQuery(keyword, refresh);
    }

    private void closeDrawer() {
        if (categoryPanel != null) {
            categoryPanel.setDrawerOpen(false);
        }
    }

    /**
     * Sends a single item as "extra_data" to SmartFragmentActivity, which is told by class name to
     * host EntityDetailFragment. Unlike returnItems, no count prefix is written.
     */
    private void openEntityDetail(EntityItem data) {
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        data.writeToParcel(parcel);

        Intent intent = new Intent(this, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name",
                EntityDetailFragment.class.getName());
        intent.putExtra("extra_data", parcel.marshall());
        startActivity(intent);
        overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
        parcel.recycle();

    }


    private void setupSearchField() {
        // The default of 0x20 keeps the field visible when nothing is stored. A stored value
        // without bit 0x20, such as 0x01, hides the field and leaves the TextWatcher unattached,
        // so typing-driven searches never start.
        int mask = PreferenceHelper.getInt2(context, "entity_list_extra_info", 0x20);
        if ((mask & 0x20) == 0x20) {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            searchEditText.addTextChangedListener(this);
        } else {
            searchEditText.setVisibility(View.GONE);
        }
    }

    /**
     * The loader is only set up here; loading begins when initView calls reset.
     */
    private void initData() {
        dataManager = new EntityItemLoader(context);
        dataManager.addListener(handler, (1 << 0));
        dataManager.setFilter(carNumber);
        dataManager.setSince(categoryId);
        listAdapter = new EntityItemAdapter(context);
    }

    private void initView() {
        actionBar = (ActionBar) findViewById(R.id.action_bar);

        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        // Keeps a reference to the refresh button so that handler state 1 can spin it and state 4
        // can stop it. Tapping it calls cancelPendingLoad, which resets the loader in the same way
        // initView starts the first load.
        loadingIcon = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPendingLoad();
                closeDrawer();
            }
        });

        actionBar.addImageButton(R.drawable.ic_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With action type 4 the button returns an empty result right away. Otherwise it
                // opens AddProductFragment with request code 18, and the new product comes back
                // through onActivityResult.
                if (actionType == 4) {
                    returnItems(new ArrayList());
                } else {
                    Intent intent = new Intent(EntityListActivity.this,
                            SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name",
                            AddProductFragment.class.getName());
                    if (!"全部".equals(categoryName)) {
                        intent.putExtra("extra_category", categoryName);
                    }
                    startActivityForResult(intent, 18);
                    overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
            }
        });

        View filterOptionPanel = findViewById(R.id.search_option_panel);
        filterOptionPanel.setVisibility(showFilterOption ? View.VISIBLE : View.GONE);
        // Each checkbox state is held in the loader as 0 or 1, through setTotal and setPageSize,
        // and persisted under its own preference key. Every toggle re-queries the current text
        // with refresh set to true, then saves the new value.
        if (showFilterOption) {
            CheckBox filterCheckBox = (CheckBox) findViewById(R.id.filter_check_box);
            CheckBox orderByDtCheckBox = (CheckBox) findViewById(R.id.order_by_dt_check_box);
            dataManager.setTotal(PreferenceHelper.getInt2(context,
                    PreferenceHelper.entitySearchFilterCountKey, 0));
            dataManager.setPageSize(PreferenceHelper.getInt2(context,
                    PreferenceHelper.entitySearchOrderByDtKey, 0));
            filterCheckBox.setChecked(dataManager.getTotal() == 1);
            orderByDtCheckBox.setChecked(dataManager.getPageSize() == 1);

            filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dataManager.setTotal(isChecked ? 1 : 0);
                    dataManager.setQuery(searchEditText.getText().toString(), true);
                    PreferenceHelper.putInt(context, PreferenceHelper.entitySearchFilterCountKey,
                            dataManager.getTotal());
                }
            });

            orderByDtCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dataManager.setPageSize(isChecked ? 1 : 0);
                    dataManager.setQuery(searchEditText.getText().toString(), true);
                    PreferenceHelper.putInt(context, PreferenceHelper.entitySearchOrderByDtKey,
                            dataManager.getPageSize());
                }
            });
        }

        listView = (ListView) findViewById(android.R.id.list);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a parent; refreshListView adds and removes it depending
        // on the loader state.
        footerView = mInflater.inflate(R.layout.layout_entity_list_footer, null);

        emptyTextView = (TextView) findViewById(R.id.list_empty_view);
        // The empty view's text is switched between the loading and finished messages by handler
        // states 1 and 4.
        listView.setEmptyView(emptyTextView);

        listView.setOnItemClickListener(this);
        listView.setAdapter(listAdapter);
        LoadMoreScrollListener lmsl = new LoadMoreScrollListener();
        listView.setOnScrollListener(lmsl);
        lmsl.setLoadMoreListener(new LoadMoreScrollListener.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No next page is requested while the loader reports state 5, which is also the
                // state in which refreshListView leaves the footer off.
                if ((5 != dataManager.getState())) {
                    dataManager.nextPage();
                }
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getRawY();
                }
                // Returning false lets the list go on handling the touch, so item clicks still
                // fire after the coordinates are recorded.
                return false;
            }
        });

        actionBar.setEditChangeListener(this);
        if (!TextUtils.isEmpty(categoryName)) {
            actionBar.titleView.setText(categoryName);
            actionBar.titleView.setSelected(true);
            actionBar.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        setupSearchField();

        searchHistoryView = (SearchHistoryView) findViewById(R.id.history_view);
        searchHistoryView.setStoreKey("entity_list");
        searchHistoryView.setOnKeywordClickListener(new SearchHistoryView.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                // When the watcher is attached, setting the text triggers afterTextChanged, which
                // runs the debounced search for the chosen keyword.
                searchEditText.setText(keyword);
            }
        }
        );

        resultView = findViewById(R.id.result_view);

        keyboardProbeView = (View) findViewById(R.id.keyboard_probe_view);
        // Runs on every layout pass, including the resizes caused by the soft keyboard opening or
        // closing, so the history panel follows the keyboard.
        keyboardProbeView.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                  ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                      @Override
                                                                                      public void onGlobalLayout() {
                                                                                          updateHistoryVisibility();
                                                                                      }
                                                                                  }
        );

        totalTextView = (TextView) findViewById(R.id.total_text_view);
        confirmButton = (TextView) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        selectedListButton = (View) findViewById(R.id.selected_list_button);
        selectedListButton.setOnClickListener(this);

        categoryView = (TextView) findViewById(R.id.category_text_view);
        categoryView.setOnClickListener(this);
        categoryRecycler = (RecyclerView) findViewById(R.id.category_recycler);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        categoryPanel = new CategoryDrawerHelper(this);
        // A selected category replaces both the id and the name, then reloads from the start; the
        // drawer itself is handled by CategoryDrawerHelper.
        categoryPanel.setup(categoryView, categoryRecycler, drawerLayout, new CategoryDrawerHelper.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(EntityCategory category) {
                categoryId = category.guid;
                categoryName = category.name;
                dataManager.setSince(categoryId);
                dataManager.reset();

                actionBar.titleView.setText(categoryName);
                actionBar.titleView.setSelected(true);
                actionBar.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
        });

        // This is the first load. It comes after the adapter and all listeners are in place, so
        // the handler's state messages find the views ready.
        dataManager.setSince(categoryId);
        dataManager.reset();

        closeDrawer();
    }

    /**
     * Runs on every refreshListView. The lookup starts only while the title still shows the
     * default entity_list_title string and a positive category id is set, so once a non-empty name
     * has been shown, no further lookups are made.
     */
    private void loadCategoryName() {
        if (actionBar.titleView == null) {
            return;
        }

        if (categoryId <= 0) {
            return;
        }

        if (!actionBar.titleView.getText().equals(getString(R.string.entity_list_title))) {
            return;
        }

        categoryPanel.loadCategoryName(categoryId, new CategoryDrawerHelper.OnCategoryNameLoadedListener() {
            @Override
            public void onCategoryNameLoaded(String name) {
                if (!TextUtils.isEmpty(name)) {
                    categoryName = name;
                    actionBar.titleView.setText(categoryName);
                    actionBar.titleView.setSelected(true);
                    actionBar.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                }
            }
        });
    }

    /**
     * The gap between the root height and the probe view's height, after Utils.px2dp, is treated
     * as the keyboard when it is above 100. History replaces the results only while the keyboard
     * is up and the search text is empty; otherwise the results are shown.
     */
    private void updateHistoryVisibility() {
        int heightDiff = keyboardProbeView.getRootView().getHeight() - keyboardProbeView.getHeight();
        heightDiff = Utils.px2dp(context, heightDiff);

        if ((heightDiff > 100)
                && TextUtils.isEmpty(searchEditText.getText().toString())) {
            searchHistoryView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        } else {
            searchHistoryView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums the pick counts, not the number of distinct items, so [A(2), B(1)] shows 3; confirm
     * stays disabled while the total is 0. This updates the activity's own bar, and
     * SelectionDialog.updateTotals updates the dialog's copy.
     */
    private void updateTotal() {
        double total = 0;
        for (Object data : selectedItems) {
            EntityItem entityItem = (EntityItem) data;
            total += entityItem.selected_count;
        }
        totalTextView.setText(Utils.formatNumber(total));

        boolean enabled = (total > 0);
        confirmButton.setEnabled(enabled);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each keystroke removes the pending search and queues a new one 500 ms later, so quickly
        // typing "abc" runs a single search for "abc".
        handler.removeMessages(EntityHandler.MSG_SEARCH_START);
        handler.sendEmptyMessageDelayed(EntityHandler.MSG_SEARCH_START, 500);
        updateHistoryVisibility();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Despite its name, this resets the loader, the same call that starts or restarts loading
     * elsewhere.
     */
    public void cancelPendingLoad() {
        if (dataManager != null) {
            dataManager.reset();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.confirm_button:
                // Returns every entry with its count; the confirm button can only be pressed while
                // updateTotal has enabled it.
                returnItems(selectedItems);
                break;
            case R.id.selected_list_button:
                SelectionDialog selectionDialog = new SelectionDialog(this);
                // The dialog is not shown once the activity is finishing, because showing a dialog
                // for a closing window can fail.
                if (!isFinishing()) {
                    selectionDialog.show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Bottom dialog over selectedItems in which counts can be edited. It puts its adapter into the
     * outer selectionAdapter field so that addSelectedItem and the count callbacks can notify it
     * while it is open, and onDismiss clears that field again.
     */
    private class SelectionDialog extends Dialog implements
            View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {
        private TextView totalTextView, confirmTextView;
        private ListView dialogListView;

        public SelectionDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_selection);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            // Back presses are handled in onKey, which dismisses on key-up instead of relying on
            // the cancelable flag.
            setOnKeyListener(this);

            Window window = getWindow();
            // The window is pinned to the bottom edge at full width and content height, with the
            // bottom popup animation.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomPopupAnimation);
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            setOnDismissListener(this);
            findViewById(R.id.selected_list_button).setOnClickListener(this);
            totalTextView = (TextView) findViewById(R.id.total_text_view);
            confirmTextView = (TextView) findViewById(R.id.confirm_button);
            confirmTextView.setOnClickListener(this);

            selectionAdapter = new ItemCountAdapter(EntityListActivity.this);
            selectionAdapter.setItems(selectedItems);
            selectionAdapter.setListener(new ItemCountAdapter.CountListener() {
                @Override
                public void onCountZero(EntityItem data) {
                    // The adapter's removeItem drops the entry whose count reached zero, and the
                    // totals are then summed again from selectedItems.
                    if (selectionAdapter != null) {
                        selectionAdapter.removeItem(data);
                        selectionAdapter.notifyDataSetChanged();
                    }
                    updateTotals();
                }

                @Override
                public void onCountChanged(EntityItem data) {
                    if (selectionAdapter != null) {
                        selectionAdapter.notifyDataSetChanged();
                    }
                    updateTotals();
                }
            });

            dialogListView = (ListView) findViewById(android.R.id.list);
            emptyTextView = (TextView) findViewById(R.id.list_empty_view);
            dialogListView.setEmptyView(emptyTextView);
            dialogListView.setAdapter(selectionAdapter);

            updateTotals();
        }

        /**
         * Uses the same sum and enable rule as the activity's updateTotal, but writes to the
         * dialog's own total and confirm views.
         */
        private void updateTotals() {
            double total = 0;
            for (Object data : selectedItems) {
                EntityItem entityItem = (EntityItem) data;
                total += entityItem.selected_count;
            }
            totalTextView.setText(Utils.formatNumber(total));

            boolean enabled = (total > 0);
            confirmTextView.setEnabled(enabled);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.selected_list_button:
                    dismiss();
                    break;
                case R.id.confirm_button:
                    // dismiss runs first, so onDismiss refreshes the list before returnItems sends
                    // the result and finishes the activity.
                    dismiss();
                    returnItems(selectedItems);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clearing the field stops later picks from notifying a closed dialog; refreshListView
            // also calls updateTotal, so count edits made in the dialog show up in the activity's
            // bar.
            selectionAdapter = null;
            refreshListView();
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every event except key-up is consumed, so each key press is acted on once, at the up
            // event.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
                case KeyEvent.KEYCODE_SEARCH:
                    return false;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Holds the activity through ActivityHandler and passes it as the target. Loader states arrive
     * as MSG_LOAD with the state in arg1, MSG_PRODUCT_DETAIL carries a product from the
     * add-product result, MSG_SEARCH_START is the typing debounce, and MSG_ERROR carries a
     * TaskResult.
     */
    static class EntityHandler extends ActivityHandler {
        private static final int MSG_LOAD = 1;
        private static final int MSG_PRODUCT_DETAIL = 2;
        private static final int MSG_ERROR = 3;
        private static final int MSG_SEARCH_START = 4;

        public EntityHandler(EntityListActivity target) {
            super(target);
        }

        @Override
        protected void handleTargetMessage(Object target, Message msg) {
            dispatchMessage((EntityListActivity) target, msg);
        }

        protected void dispatchMessage(EntityListActivity target, Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    handleStateMessage(target, msg);
                    break;
                case MSG_PRODUCT_DETAIL:
                    EntityItem product = (EntityItem) msg.obj;
                    if (product != null) {
                        int actionType = target.actionType;
                        // For action types other than 2 and 7, a newly added product is treated
                        // like a pick. In multi-select mode it resets the loader and adds the
                        // product with a count; otherwise it returns the product at once with a
                        // count of 1.
                        if (actionType != 2
                                && actionType != 7) {
                            if (target.multiSelectMode) {
                                target.cancelPendingLoad();
                                target.addSelectedItem(product);
                            } else {
                                product.selected_count = 1;
                                target.returnSingleItem(product);
                            }

                        } else {
                            // For types 2 and 7, the list switches to the product's category when
                            // its id is positive and searches for its name. If the watcher is
                            // attached, setText also queues a debounced searchEntities call 500 ms
                            // later.
                            if (product.entity_category_id > 0) {
                                target.categoryId = product.entity_category_id;
                                target.actionBar.titleView.setText(product.category_name);
                                target.dataManager.setSince(product.entity_category_id);
                            }
                            target.searchEditText.setText(product.name);
                            target.dataManager.search(product.name);
                        }
                    }
                    break;
                case MSG_SEARCH_START:
                    target.searchEntities(false);
                    break;
                case MSG_ERROR:
                    if (msg.obj instanceof TaskResult) {
                        TaskResult taskResult = (TaskResult) msg.obj;
                        taskResult.handleStatusCode(target);
                    }
                    break;
            }
        }

        private void handleStateMessage(EntityListActivity target, Message msg) {
            switch (msg.arg1) {
                // State 1 shows the loading text and starts spinning the refresh icon.
                case 1:
                    target.emptyTextView.setText("正在加载中...");
                    target.loadingIcon.startAnimation(AnimationUtils.loadAnimation(InitApp.getInstance(),
                            R.anim.refresh_rotate));
                    break;
                case 2:
                // States 2 and 3 only redraw the list from the loader's current items.
                case 3:
                    target.refreshListView();
                    break;
                case 4:
                    // 恢复空数据提示
                    target.emptyTextView.setText("无");
                    // State 4 stops the spin, redraws, and passes any TaskResult whose statusCode
                    // is not 200 to handleStatusCode.
                    target.loadingIcon.clearAnimation();
                    target.refreshListView();

                    if (msg.obj instanceof TaskResult) {
                        TaskResult taskResult = (TaskResult) msg.obj;
                        if (taskResult.statusCode != 200) {
                            taskResult.handleStatusCode(target);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Rebuilds the adapter from the loader's full item list on every call. The footer is always
     * removed first and re-added unless the state is 5, so it appears at most once; any exception
     * from these footer changes is ignored.
     */
    public void refreshListView() {
        ArrayList items = dataManager.getItems();
        loadCategoryName();
        listAdapter.setItems(items);
        listAdapter.notifyDataSetChanged();

        try {
            listView.removeFooterView(footerView);
            if (dataManager.getState() != 5) {
                listView.addFooterView(footerView);
            }
        } catch (Exception e) {
        }

        // In multi-select mode, the selected-list button is shown and the total is synced;
        // otherwise the button is hidden.
        if (multiSelectMode) {
            selectedListButton.setVisibility(View.VISIBLE);
            updateTotal();
        } else {
            selectedListButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        // A null item, for example at a position with no EntityItem, ends the click with no
        // effect.
        EntityItem data = listAdapter.getEntityItem(position);
        if (data == null) {
            return;
        }

        String keyword = searchEditText.getText().toString();
        // Any non-empty search text is saved to history before the click is acted on, whatever the
        // action type.
        if (!TextUtils.isEmpty(keyword)) {
            searchHistoryView.addKeyword(keyword);
        }

        // Multi-select is checked first, so it wins over every action type; for example, type 2
        // with multi-select on adds the item instead of opening details.
        if (multiSelectMode) {
            if (selectionPopup == null) {
                selectionPopup = new FlyToCartAnimator(this, totalTextView);
            }
            selectionPopup.flyAt(touchX, touchY);

            addSelectedItem(data);
        } else if (actionType == 2) {
            openEntityDetail(data);
        } else if (actionType == 7) {
            // For type 7 the item is sent with a count of 1 and the stored replacementPosition to
            // whichever EventBus subscriber handles ReplaceEntityMsg, and the activity then closes
            // without setting a result.
            data.selected_count = 1;
            ReplaceEntityMsg<EntityItem> msg = new ReplaceEntityMsg(1, data);
            msg.setPosition(replacementPosition);
            EventBus.getDefault().post(msg);
            finish();
            overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
        } else {
            data.selected_count = 1;
            returnSingleItem(data);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private static final int REQUEST_CODE_CATEGORY_OPTION = 17;
    /**
     * This code matches the literal 18 that the new button in initView passes to
     * startActivityForResult.
     */
    private static final int REQUEST_CODE_ADD_PRODUCT = 18;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_CATEGORY_OPTION:
                if (resultCode == Activity.RESULT_OK) {
                    // The category arrives as marshalled parcel bytes. The bytes are unmarshalled,
                    // rewound to position 0 and read into an EntityCategory, then the loader is
                    // pointed at that category and reset.
                    byte[] productData = data.getByteArrayExtra("extra_data");
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(productData, 0, productData.length);
                    parcel.setDataPosition(0);
                    EntityCategory option = new EntityCategory();
                    option.readFromParcel(parcel);
                    parcel.recycle();

                    dataManager.setSince(option.guid);
                    categoryId = option.guid;
                    categoryName = option.name;

                    dataManager.reset();
                    actionBar.titleView.setText(option.name);
                }
                break;

            case REQUEST_CODE_ADD_PRODUCT:
                if (resultCode == Activity.RESULT_OK) {
                    byte[] productData = data.getByteArrayExtra("extra_data");
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(productData, 0, productData.length);
                    parcel.setDataPosition(0);
                    EntityItem product = new EntityItem();
                    // Reading is done here, while showing the product is left to the handler, so
                    // the product goes through the same MSG_PRODUCT_DETAIL path after this
                    // callback returns.
                    product.readFromParcel(parcel);

                    Message msg = handler.obtainMessage(EntityHandler.MSG_PRODUCT_DETAIL, 0, 0, product);
                    handler.sendMessage(msg);
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking: each onResume call here is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * EventBus delivers this because onCreate registered the activity. Only events whose what
     * equals 199 close the category drawer.
     */
    @Subscribe
    public void onAddNewCategory(MsgEvent event) {
        if (event.getWhat() == 199) {
            closeDrawer();
        }
    }
}
