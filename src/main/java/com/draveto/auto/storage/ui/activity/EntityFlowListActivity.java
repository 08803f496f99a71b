/*
 * Shows the flow records of one entity, which is decoded from a marshalled Parcel in the launching
 * intent. A RecordLoader holds the records and reports progress to MessageHandler, which spins the
 * refresh button and reloads the adapter. Text typed in the search field becomes the loader's
 * keywords. A global-layout listener guesses whether the keyboard is open and switches between the
 * search history and the result list. onCreate must create the loader and adapter before initView,
 * because initView attaches the adapter and wires the refresh button to the loader.
 */
package com.draveto.auto.storage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.SearchHistoryView;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.purchase.ui.OrderListAdapter;
import app.ui2.FlowRecord;
import app.loader.RecordLoader;
import app.prefs.PreferenceHelper;

public class EntityFlowListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher {
    private static final String TAG = "EntityFlowListActivity";

    /**
     * Filled from the intent in onCreate; its name becomes the title and its guid is passed to the
     * loader's setSinceTime.
     */
    public EntityItem entity = new EntityItem();

    private Context context;

    private ActionBar actionBar;
    private ImageButton refreshButton;
    private ListView listView;
    private RecordLoader dataManager;
    private OrderListAdapter adapter;

    private EditText searchEdit;

    private View resultContainer;
    private SearchHistoryView searchHistory;
    private View keyboardAnchor;

    /**
     * Registered with the loader in onCreate and removed in onDestroy, so loader updates stop once
     * the activity is destroyed.
     */
    final MessageHandler handler = new MessageHandler();

    class MessageHandler extends Handler {

        // arg1 carries the stage of the loading task
        private void onHandleLoadingMessage(Message msg) {
            switch (msg.arg1) {
                // Stage 1 starts the spin; the null check matters because the observer is
                // registered before initView creates the button.
                case 1: {
                    if (refreshButton != null) {
                        final Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_ntimes);
                        refreshButton.startAnimation(rotate);
                    }
                }
                break;

                case 2:
                case 3:
                    refreshList();
                    break;

                // Final stage: stop the spin and reload the list; a non-TaskResult or null obj
                // skips status handling, and any status other than 200 is handed back to the
                // result with this activity.
                case 4: {
                    if (refreshButton != null) {
                        refreshButton.clearAnimation();
                    }
                    refreshList();
                    if (msg.obj instanceof TaskResult) {
                        TaskResult result = (TaskResult) msg.obj;
                        if (result.statusCode != 200) {
                            result.handleStatusCode(EntityFlowListActivity.this);
                        }
                    }
                }
                break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onHandleLoadingMessage(msg);
                    break;

                // Reloads the list without touching the refresh animation.
                case 2:
                    refreshList();
                    break;
            }
        }
    }

    private void setupSearchField() {
        // The default 32 equals 0x20, so the search field is shown when the preference was never
        // set.
        int extra = PreferenceHelper.getInt2(context, "entity_flow_list_extra_info", 32);
        // bit 0x20 enables the search field
        if ((extra & 0x20) != 0) {
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            // The listener is attached only in the visible branch, so a hidden field never drives
            // afterTextChanged.
            searchEdit.addTextChangedListener(this);
        } else {
            searchEdit.setVisibility(View.GONE);
        }
    }

    private void updateSearchVisibility() {
        View v = keyboardAnchor;
        // If px2dp maps the root-minus-anchor difference to, say, 273, that exceeds 100 and the
        // keyboard counts as open; with an empty query the history replaces the results.
        int rootHeight = v.getRootView().getHeight();
        int callHeight = v.getHeight();

        boolean showHistory = (Utils.px2dp(context, (rootHeight - callHeight)) > 100) &&
                TextUtils.isEmpty(searchEdit.getText().toString());
        if (showHistory) {
            searchHistory.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
        } else {
            searchHistory.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Finishing plays a slide-back animation in place of the default transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        actionBar.titleView.setText(entity.name);

        // detects the keyboard show/hide events
        keyboardAnchor = findViewById(R.id.keyboard_anchor);
        // The callback uses searchEdit, searchHistory and resultContainer, which are assigned
        // further down, so it must not fire before initView returns.
        keyboardAnchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateSearchVisibility();
            }
        });

        refreshButton = actionBar.addImageButton(R.drawable.ic_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the loader to reload; new records arrive through the handler's
                // messages.
                EntityFlowListActivity.this.dataManager.refresh();
            }
        });

        listView = (ListView) findViewById(android.R.id.list);

        TextView emptyView = (TextView) findViewById(R.id.first_page_empty_text);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        // The adapter is created in onCreate before initView; the empty text shows while it has no
        // items.
        listView.setAdapter(adapter);

        searchEdit = (EditText) findViewById(R.id.edit_text);
        setupSearchField();

        searchHistory = (SearchHistoryView)findViewById(R.id.search_history);
        // History lives under this key and is written out by persistHistory in onDestroy.
        searchHistory.setStoreKey("entity_flow_list");
        searchHistory.setOnKeywordClickListener(new SearchHistoryView.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                // Setting the text fires afterTextChanged when the listener is attached, so a
                // picked keyword becomes the loader's filter at once.
                searchEdit.setText(keyword);
            }
        });
        resultContainer = findViewById(R.id.result_container);
    }

    public void refreshList() {
        // Takes whatever the loader currently holds; called on create and on each handler update.
        ArrayList<FlowRecord> flows = dataManager.getRecords();
        adapter.setItems(flows);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is shared by the loader, adapter, preferences, animation and
        // ProcessExitManager.
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);

        setContentView(R.layout.entity_collect_flow_list);

        if (getIntent() == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The extra must hold a marshalled EntityItem; without it bytes is null and bytes.length
        // throws.
        byte[] bytes = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end, so it is rewound before readFromParcel.
        parcel.setDataPosition(0);
        entity.readFromParcel(parcel);
        parcel.recycle();

        dataManager = new RecordLoader(context);
        // The observer is registered before the first refreshList, so stage messages can arrive
        // before the views exist.
        dataManager.addObserver(handler, 1);
        dataManager.setSinceTime(entity.guid);

        adapter = new OrderListAdapter(context);

        initView();
        refreshList();
    }

    @Override
    protected void onDestroy() {
        // The loader is null when onCreate finished early, so it is checked before unregistering
        // and cancelling.
        if (dataManager != null) {
            dataManager.removeObserver(handler);
            dataManager.cancel();
        }
        if (searchHistory != null) {
            // Saves the keywords that onItemClick added during this session.
            searchHistory.persistHistory();
        }
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Each resume, including the first after onCreate, asks the loader to fetch again.
        dataManager.refresh();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        FlowRecord item = adapter.getItemAt(position);
        // Positions the adapter cannot resolve return null and are ignored.
        if (item != null) {
            item.openCollectOrderDetails(this);
            final String keyword = searchEdit.getText().toString();
            // A query is remembered only when the user opens a result while it is non-empty.
            if (!TextUtils.isEmpty(keyword)) {
                searchHistory.addKeyword(keyword);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit updates the loader's filter; clearing the text with the keyboard open brings
        // the history back.
        dataManager.setKeywords(s.toString());
        updateSearchVisibility();
    }
}
