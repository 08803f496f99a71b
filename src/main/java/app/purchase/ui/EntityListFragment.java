/*
 * Shows a paged, searchable list of inventory entities with a category drawer and an inactive-item
 * filter, and opens a check screen for a tapped entity. onAttach builds the InventoryEntityLoader
 * and its callback before onCreateView runs initViews, which reads the loader's page size. Every
 * fetch goes through the loader, and its replies come back to onReload or onLoadMore, which feed
 * the adapter. Typed text and IME search actions pass through scheduleSearch, which waits 400 ms
 * before the loader reloads with the keyword. When a check screen returns RESULT_OK, the page
 * holding the tapped row is fetched again.
 */
package app.purchase.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import category.CategoryDrawerHelper;
import app.fragment.BaseFragment;
import app.inventory.list.InventoryAdapter;
import app.inventory.list.InventoryDiffCallback;
import app.prefs.PreferenceHelper;
import com.draveto.auto.R;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.data.model.EntityCategory;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.SearchHistoryView;
import com.draveto.auto.model.InventoryEntity;
import com.draveto.auto.model.InventoryEntityInfo;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.FixInconsistencyLayoutManager;
import com.draveto.auto.util.Utils;

/**
 * 库存条目列表页，支持关键字搜索、分类筛选和停用过滤
 */
public class EntityListFragment extends BaseFragment implements TextWatcher {

    private DrawerLayout drawerLayout;
    private TextView categoryTitle;
    private RecyclerView categoryList;
    private CategoryDrawerHelper categoryDrawer;

    /**
     * Adapter position of the last opened entity; onActivityResult uses it to pick which page to
     * fetch again.
     */
    private int selectedIndex;

    private Context context;
    private Activity activity; //activity

    private View rootView;

    private ActionBar actionBar;
    private RecyclerView entityList;
    private EditText searchInput;
    private SearchHistoryView searchHistory;

    private SearchRunnable searchRunnable;

    private RadioGroup filterGroup;
    /**
     * Set by the first reload reply, so the radio group is seeded from the server setting only
     * once per fragment instance.
     */
    private boolean filterInitialized;

    private InventoryAdapter adapter;
    private InventoryEntityLoader loader;
    /**
     * Category from the launching intent's extra_category_id, or 0 when that extra is absent; the
     * loader sends no category filter for 0.
     */
    private long categoryId;

    /**
     * Saves the position, records the current keyword in search history if it is not empty, and
     * starts the check screen with request code 16. The entity is written into a Parcel, and the
     * Parcel's raw bytes go in extra_data.
     */
    private void openEntity(InventoryEntity entity, int position) {
        if (entity == null) {
            return;
        }
        selectedIndex = position;
        String keyword = searchInput.getText().toString();
        if (!TextUtils.isEmpty(keyword)) { //只有在keyword不为空时，才保存搜索记录
            searchHistory.addKeyword(keyword);
        }
        // 跳转盘点详情页
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        entity.writeToParcel(parcel);

        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name",
                InventoryCheckFragment.class.getName());
        intent.putExtra("extra_data", parcel.marshall());
        startActivityForResult(intent, 16);
        activity.overridePendingTransition(
                R.anim.nav_open_enter, R.anim.nav_open_exit);
        // Recycling comes last because marshall has already copied the bytes into a byte array
        // held by the intent.
        parcel.recycle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fetches only the page that holds selectedIndex, as a load-more request; with a page size
        // of 100, position 250 gives page 3.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            loader.loadPageAt(selectedIndex);
        }
    }

    private void loadCategories() {
        categoryDrawer.loadCategories(false);
    }

    /**
     * A single reused runnable carries the latest keyword to the loader when the delay ends; the
     * loader's setKeyword resets to page 1 and issues a reload.
     */
    class SearchRunnable implements Runnable {
        private String keyword;

        void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            if (loader != null) {
                loader.setKeyword(keyword);
            }
        }
    }

    private void setupSearchInput() {
        // Bit 0x20 of this preference controls the search box; the default 32 has that bit set, so
        // the box shows unless a stored value clears it.
        int extra = PreferenceHelper.getInt2(context, "inventory_list_extra_info", 32);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action goes through the same 400 ms delay as typing rather
                // than searching at once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    scheduleSearch(keyword);
                    return true;
                }
                return false;
            }
        });
        // 0x20 位决定是否显示搜索框
        if ((extra & 0x20) != 0) {
            searchInput.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            // The text watcher is attached only when the box is visible, so a hidden box never
            // starts searches.
            searchInput.addTextChangedListener(this);
        } else {
            searchInput.setVisibility(View.GONE);
        }
    }

    /**
     * A new keyword replaces any pending one, so several edits within 400 ms give a single request
     * for the final text. The visibility update runs at once, so the history panel hides as soon
     * as text appears.
     */
    private void scheduleSearch(String keyword) {
        //保证延迟只保留最后一个
        searchInput.removeCallbacks(searchRunnable);
        updateListVisibility();
        if (searchRunnable == null) {
            searchRunnable = new SearchRunnable();
        }
        searchRunnable.setKeyword(keyword);
        searchInput.postDelayed(searchRunnable, 400L);
    }

    /**
     * Shows search history in place of the list only when the fragment root is more than 100 dp
     * shorter than the window's root view and the search box is empty. For example, a 150 dp gap
     * with empty input shows history, while any typed text or a gap of 100 dp or less shows the
     * list.
     */
    private void updateListVisibility() {
        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
        int offsetDiff = Utils.px2dp(context, heightDiff);
        if (offsetDiff > 100 && TextUtils.isEmpty(searchInput.getText().toString())) {
            //显示搜索记录
            searchHistory.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        } else {
            searchHistory.setVisibility(View.GONE);
            entityList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The radio button is checked before the listener is attached, so seeding it from the server
     * value does not fire changeFilter and send a second request. Later changes by the user reload
     * page 1 with the new filter.
     */
    private void applyFilterSetting(InventoryEntityInfo info) {
        if (!filterInitialized) {
            if (info.getFilter_inactive_setting() == 1) {
                filterGroup.check(R.id.rb_fi_enabled);
                loader.setFilterInactive(1);
            } else {
                filterGroup.check(R.id.rb_fi_disabled);
                loader.setFilterInactive(0);
            }
            filterInitialized = true;
            filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rb_fi_disabled) {
                        loader.changeFilter(0);
                    } else if (checkedId == R.id.rb_fi_enabled) {
                        loader.changeFilter(1);
                    }
                }
            });
        }
    }

    private void reloadEntities() {
        loader.reload();
    }

    /**
     * Needs the loader built in onAttach, since the adapter takes its page size from it.
     */
    private void initViews(View root) {
        actionBar = root.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(
                        R.anim.nav_close_enter, R.anim.nav_close_exit);

            }
        });
        categoryDrawer = new CategoryDrawerHelper(activity);
        actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh keeps the current keyword, category and filter and restarts from page 1;
                // the categories are reloaded as well.
                loader.refresh();
                loadCategories();
            }
        });

        entityList = root.findViewById(R.id.rv_entity_list);
        filterGroup = root.findViewById(R.id.rg_filter);
        adapter = new InventoryAdapter(activity, null);
        adapter.setPageSize(loader.pageSize);
        adapter.setFooterLayout(R.layout.layout_entity_list_footer);
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView rv, BaseViewHolder vh, int pos) {
                // The position indexes into the SortedList stored in adapter.differ, which is set
                // further down in this method.
                InventoryEntity entity = (InventoryEntity) adapter.differ.get(pos);
                openEntity(entity, pos);
            }
        });
        adapter.setLoadMoreListener(new InventoryAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances the loader's page index; a failed request rolls it back.
                loader.loadNextPage();
            }
        });

        // The SortedList orders and compares its entries through an InventoryDiffCallback bound to
        // the adapter.
        SortedList<InventoryEntity> config = new SortedList<>(
                InventoryEntity.class, new InventoryDiffCallback(adapter));
        adapter.differ = config;

        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(
                ContextCompat.getDrawable(InitApp.getAppContext(), R.drawable.list_divider));
        entityList.addItemDecoration(itemDecoration);
        entityList.setAdapter(adapter);
        entityList.setLayoutManager(
                new FixInconsistencyLayoutManager(activity));

        actionBar.setEditChangeListener(this);
        searchInput = root.findViewById(R.id.et_search);
        setupSearchInput();

        searchHistory = root.findViewById(R.id.em_history);
        String historyType = "entity_list";
        searchHistory.setStoreKey(historyType);
        searchHistory.setOnKeywordClickListener(new SearchHistoryView.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                // When the text watcher is attached, setting the text fires afterTextChanged, so
                // tapping a history entry runs a delayed search.
                searchInput.setText(keyword);
            }
        });

        rootView = root.findViewById(R.id.v_root);
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        // Checks history against list again on each layout pass, so the panel follows changes in
        // the root view's height.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateListVisibility();
            }
        });

        categoryTitle = root.findViewById(R.id.tv_category_title);
        categoryList = root.findViewById(R.id.rv_category_list);
        drawerLayout = root.findViewById(R.id.drawer_layout);
        categoryDrawer.bind(categoryTitle, categoryList, drawerLayout,
                new CategoryDrawerHelper.OnCategorySelectedListener() {
                    @Override
                    public void onCategorySelected(EntityCategory category) {
                        // Switching category restarts at page 1 with the current keyword and
                        // filter. It then shows the category name as a scrolling title, and the
                        // marquee scrolls only while the view is selected.
                        loader.setCategoryId(category.guid);
                        loader.refresh();
                        // 更新标题
                        actionBar.titleView.setText(category.name);
                        actionBar.titleView.setSelected(true);
                        actionBar.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Every edit, including clearing the box, schedules a search with the full current text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();
        scheduleSearch(keyword);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The application context is used for preferences and unit conversion, while the activity
        // is kept for navigation and for building views.
        context = activity.getApplicationContext();
        this.activity = activity;
        categoryId = 0L;
        Intent data = activity.getIntent();
        if (data != null) {
            categoryId = data.getLongExtra("extra_category_id", categoryId);
        }
        // Created here, before onCreateView, because initViews reads the loader's page size.
        loader = new InventoryEntityLoader();
        loader.setCategoryId(categoryId);
        loader.setCallback(new InventoryEntityLoader.LoadCallback() {

            @Override
            public void onReload(InventoryEntityInfo info) {
                // The empty layout is installed only on the first reload. Each reload also passes
                // through the one-time filter seeding and hands the returned list to the adapter's
                // setData.
                if (!adapter.hasEmptyView()) {
                    adapter.setEmptyLayout(R.layout.layout_pay_type_detail_header);
                }
                applyFilterSetting(info);
                adapter.setData(info.getEntity_list());
            }

            @Override
            public void onLoadMore(InventoryEntityInfo info) {
                adapter.replaceData(info.getEntity_list());
                int numPages = info.getNum_pages();
                int index = info.getPage_index();
                // A page index at or past the page count marks the end: with 3 pages, page 3 sets
                // the empty state. A count of 0 always takes the complete branch.
                if (index >= numPages && numPages != 0) {
                    adapter.setStateEmpty();
                } else {
                    adapter.setStateComplete();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_entity_list, container, false);
        initViews(root);
        // mCreated is set before the check, so that when the page is already showing, onShowPage
        // passes its own mCreated test and loads data.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Loading waits for the views, since the callbacks write into the adapter built in
        // initViews.
        if (mCreated) {
            reloadEntities();
            loadCategories();
        }
    }

    @Override
    public void onDestroy() {
        // The history view is null if the view was never created; otherwise its keywords are saved
        // before the fragment is destroyed.
        if (searchHistory != null) {
            searchHistory.persistHistory();
        }
        super.onDestroy();
    }
}
