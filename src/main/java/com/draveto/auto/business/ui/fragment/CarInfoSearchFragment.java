/*
 * Lets the user search vehicles by text and opens the detail screen for a tapped result. onAttach
 * builds the adapter and a CarInfoBriefLoader seeded with any query from the hosting activity's
 * intent, and registers SearchHandler to get the loader's messages under code 1. Typed text is
 * debounced through the same handler before it reaches the loader. The action-bar refresh button
 * and event 204 force a search with results reset. Loader state messages drive the status text,
 * the refresh-button spin and updateList, which copies the loader's items into the adapter and
 * toggles the load-more footer, while scrolling to the end asks for the next page.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.fragment.BaseFragment;
import app.order2.CarInfoBriefLoader;
import com.draveto.auto.R;
import com.draveto.auto.ActivityHandler;
import com.draveto.auto.business.data.model.CarInfoBrief;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import loading.LoadingScrollListener;

import java.util.ArrayList;

/**
 * 车辆搜索
 */
public class CarInfoSearchFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher {

    private Context context;
    private Activity activity;
    /**
     * Initial search text, replaced in onAttach by a non-empty extra_query_text from the activity
     * intent and otherwise left empty.
     */
    private String queryText = "";

    // UI
    private ListView listView;
    private TextView statusView;
    private ImageButton refreshButton;
    private EditText searchEdit;

    /**
     * Load-more footer, which updateList attaches or detaches depending on the loader state.
     */
    private View footerView;
    private CarInfoAdapter adapter;
    private CarInfoBriefLoader searchManager;

    /**
     * Created in onAttach and shared by the loader callbacks and the text debounce, so loader
     * updates and debounced searches both arrive through handleResult.
     */
    private SearchHandler handler;

    /**
     * Reads the live text box rather than queryText, so queryText only seeds the first query;
     * resetResults is true for explicit refreshes and false for debounced typing.
     */
    private void search(boolean resetResults) {
        searchManager.setQuery(searchEdit.getText().toString(), resetResults);
    }

    private void initViews(View v) {
        // actionbar
        final ActionBar actionBar = v.findViewById(R.id.action_bar);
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
        // The button reference is kept so loader messages can spin or stop it and event 204 can
        // click it from code.
        refreshButton = actionBar.addImageButton(R.drawable.ic_action_refresh,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        search(true);
                    }
                });

        // footer
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because ListView attaches footers itself.
        footerView = inflate.inflate(R.layout.layout_entity_list_footer, null);

        listView = v.findViewById(android.R.id.list);
        statusView = v.findViewById(R.id.list_empty_view);
        // With the empty view set, statusView shows the loading or empty text whenever the adapter
        // has no rows.
        listView.setEmptyView(statusView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // 加载更多
        LoadingScrollListener scrollListener = new LoadingScrollListener();
        listView.setOnScrollListener(scrollListener);
        scrollListener.setOnLoadMoreListener(new LoadingScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                int state = searchManager.getState();
                // Any state other than 5 asks for another page; state 5 leaves paging idle, the
                // same rule updateList uses for the footer.
                if (5 != state) {
                    searchManager.loadNextPage();
                }
            }
        });

        searchEdit = (EditText) v.findViewById(R.id.filter_edit_text);
        // The text is set before the watcher is attached, so the seeded query does not schedule a
        // debounced search.
        searchEdit.setText(queryText);
        searchEdit.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each keystroke cancels the pending search and restarts a 500 ms timer, so three letters
        // typed 200 ms apart trigger one search 500 ms after the last letter.
        handler.removeMessages(SearchHandler.MSG_LOADER_TO_SEARCH);
        handler.sendEmptyMessageDelayed(SearchHandler.MSG_LOADER_TO_SEARCH, 500);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // The application context outlives the activity and is used for the adapter, the loader,
        // inflation and animations.
        this.context = activity.getApplicationContext();
        this.handler = new SearchHandler(this.activity);

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        String query = intent.getStringExtra("extra_query_text");
        if (!TextUtils.isEmpty(query)) {
            queryText = query;
        }

        adapter = new CarInfoAdapter(context);
        searchManager = new CarInfoBriefLoader(context, queryText);
        searchManager.addListener(handler, 1);
        // Marks the page as showing so onCreateView calls onShowPage once the views exist.
        mShowing = true;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_car_info_search, container, false);
        initViews(v);
        // Subscribes this fragment to MsgEvent delivery, paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // The handler is removed before the loader is cancelled, so it is no longer notified once
        // the views are going away.
        if (searchManager != null) {
            searchManager.removeListener(handler);
            searchManager.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions for which the adapter has no brief are ignored.
        CarInfoBrief brief = adapter.getBrief(position);
        if (brief == null) {
            return;
        }
        Intent intent = new Intent(activity, CarInfoActivity.class);
        intent.putExtra("extra_plate_number", brief.plate_num);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    @Subscribe
    public void onPlateNumChange(MsgEvent event) {
        switch (event.getWhat()) {
            case 204: {
                if (refreshButton != null) {
                    // Clicking the refresh button runs search(true), so this event gets the same
                    // reset search as a manual refresh.
                    refreshButton.performClick();
                }
                break;
            }
        }
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        // Before onCreateView sets mCreated there is no list to fill, so the update waits until
        // creation calls onShowPage.
        if (mCreated) {
            updateList();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void updateList() {
        ArrayList<CarInfoBrief> items = searchManager.getItems();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        try {
            // The footer is removed first so repeated calls never stack more than one footer; it
            // is added back only while the state is not 5.
            listView.removeFooterView(footerView);
            // 如果不是都已加载更新选项，则显示载入更多
            int state = searchManager.getState();
            if (5 != state) {
                listView.addFooterView(footerView);
            }
        } catch (Exception e) {
            // 忽略增删 footer 时的异常
        }
    }

    /**
     * Inner class, so it reaches the fragment's fields and methods directly; the activity given to
     * the base class comes back as the first argument of handleTargetMessage.
     */
    class SearchHandler extends ActivityHandler {
        public static final int MSG_LOADER_TO_SEARCH = 2;

        public SearchHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleTargetMessage(Object activity, Message msg) {
            handleResult((Activity) activity, msg);
        }

        public void handleResult(Activity activity, Message msg) {
            // what 1 is the code this handler was registered with on the loader;
            // MSG_LOADER_TO_SEARCH comes from the text debounce.
            switch (msg.what) {
                case 1: {
                    handleLoadState(msg);
                    break;
                }
                case MSG_LOADER_TO_SEARCH: {
                    search(false);
                    break;
                }
            }
        }

        private void handleLoadState(Message msg) {
            // arg1 1 starts the refresh spin and the loading text, 2 and 3 only refresh the rows,
            // and 4 stops the spin, sets the empty text, refreshes and then checks the attached
            // TaskResult.
            switch (msg.arg1) {
                case 1: {
                    refreshButton.startAnimation(
                            AnimationUtils.loadAnimation(context, R.anim.refresh_rotate));
                    statusView.setText("正在加载中...");
                    break;
                }
                case 2:
                case 3: {
                    updateList();
                    break;
                }
                case 4: {
                    refreshButton.clearAnimation();
                    statusView.setText("无");
                    updateList();
                    FragmentActivity activity = CarInfoSearchFragment.this.getActivity();
                    // The fragment may be detached by the time this message arrives, and without
                    // an activity the status code cannot be handled.
                    if (activity == null) {
                        break;
                    }
                    Object resultObj = msg.obj;
                    if (resultObj instanceof TaskResult) {
                        TaskResult result = (TaskResult) resultObj;
                        // Only non-200 results are passed to handleStatusCode, along with the
                        // activity.
                        if (result.statusCode != 200) {
                            result.handleStatusCode(activity);
                        }
                    }
                    break;
                }
            }
        }
    }

}
