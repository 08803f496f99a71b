/*
 * The loader is created in onAttach with the intent's query and reports its state changes as
 * MSG_LOADER messages. Typing is debounced into MSG_SEARCH, which hands the current text to the
 * loader. State messages redraw the list, spinner and empty text, while reaching the list's end
 * asks for the next page. A tapped member is marshalled through a Parcel into the detail page's
 * intent. The BaseFragment flags mCreated and mShowing decide when the list may be touched.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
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
import app.order2.VipListLoader;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.customer.ui.fragment.CustomerDetailFragment;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import loading.LoadingScrollListener;

import java.util.ArrayList;

/**
 * 会员搜索: pages through the members matching the typed text (vip_search) and opens the chosen
 * member's detail page. Opened with extra_action 1 (more results of the quick search, query in
 * extra_query_text) or 3 (member recharge from the business home page).
 */
public class VipSearchFragment extends BaseFragment implements AdapterView.OnItemClickListener, TextWatcher {

    /**
     * MSG_LOADER carries a loader state in arg1 and possibly a TaskResult in obj; MSG_SEARCH is
     * the debounced query.
     */
    private static final int MSG_LOADER = 1;
    private static final int MSG_SEARCH = 2;

    private Activity activity;
    private Context context;
    private String queryText = "";
    /**
     * Defaults to 1; here it only chooses the search hint, with 3 giving the recharge wording.
     */
    private int action;

    private ListView listView;
    private TextView statusView;
    private ImageButton refreshButton;
    private EditText searchEdit;
    private View footerView;

    private VipInfoAdapter adapter;
    private VipListLoader loader;

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * and all messages are handled there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH) {
                // Typing passes false; the refresh button passes true for the same text.
                loader.setQuery(searchEdit.getText().toString(), false);
            } else if (msg.what == MSG_LOADER && mCreated) {
                handleLoadState(msg);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();

        Intent intent = activity.getIntent();
        if (intent != null) {
            // A missing extra counts as action 1.
            action = intent.getIntExtra("extra_action", 1);
            String query = intent.getStringExtra("extra_query_text");
            if (!TextUtils.isEmpty(query)) {
                queryText = query;
            }
        }
        adapter = new VipInfoAdapter(context);
        loader = new VipListLoader(context, queryText);
        // Registered here and removed in onDestroy, so the loader reports across view recreation,
        // while mCreated filters what arrives between views.
        loader.addListener(handler, MSG_LOADER);
        // Marked showing up front, so onCreateView shows the list at once.
        mShowing = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_car_info_search, container, false);

        ActionBar actionBar = v.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        refreshButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setQuery(searchEdit.getText().toString(), true);
            }
        });

        // Inflated once and attached or detached by updateList according to the items and loader
        // state.
        footerView = inflater.inflate(R.layout.layout_entity_list_footer, null);
        listView = v.findViewById(android.R.id.list);
        statusView = v.findViewById(R.id.list_empty_view);
        // The status view doubles as the empty view, so its loading and "无" texts appear only
        // while the list has no rows.
        listView.setEmptyView(statusView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        LoadingScrollListener scrollListener = new LoadingScrollListener();
        listView.setOnScrollListener(scrollListener);
        scrollListener.setOnLoadMoreListener(new LoadingScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loader.nextPage();
            }
        });

        searchEdit = v.findViewById(R.id.filter_edit_text);
        searchEdit.setHint(action == 3 ? "输入会员卡号/姓名/电话, 选择充值会员" : "输入会员卡号/姓名/电话");
        searchEdit.setText(queryText);
        // Attached after setText, so filling in the initial query does not schedule a search.
        searchEdit.addTextChangedListener(this);

        // Set before onShowPage, which only redraws when the view exists.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return v;
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            updateList();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away, so late loader messages no longer reach it.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops a pending debounced search, then detaches from the loader before cancelling it, so
        // no message arrives after destruction.
        handler.removeMessages(MSG_SEARCH);
        if (loader != null) {
            loader.removeListener(handler);
            loader.cancel();
        }
        super.onDestroy();
    }

    private void updateList() {
        // An empty query lists nothing, so the loader is not started for it.
        ArrayList items = TextUtils.isEmpty(searchEdit.getText()) ? new ArrayList() : loader.getItems();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        try {
            // Always removed first, so the footer is never added twice. It returns only when there
            // are items and the loader's state is not 5.
            listView.removeFooterView(footerView);
            if (!items.isEmpty() && loader.getState() != 5) {
                listView.addFooterView(footerView);
            }
        } catch (Exception e) {
            // ignore footer errors
        }
    }

    private void handleLoadState(Message msg) {
        // State 1 starts the spinner and loading text. States 2 and 3 only redraw. State 4 stops
        // the spinner, sets the empty text, redraws, and hands a non-200 TaskResult to the
        // activity. Other states are ignored.
        switch (msg.arg1) {
            case 1:
                refreshButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.refresh_rotate));
                statusView.setText("正在加载中...");
                break;
            case 2:
            case 3:
                updateList();
                break;
            case 4:
                refreshButton.clearAnimation();
                statusView.setText("无");
                updateList();
                FragmentActivity current = getActivity();
                // getActivity is null once detached, and then the error is not shown.
                if (current != null && msg.obj instanceof TaskResult) {
                    TaskResult result = (TaskResult) msg.obj;
                    if (result.statusCode != 200) {
                        result.handleStatusCode(current);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VipInfo info = adapter.getVipInfo(position);
        if (info == null) {
            return;
        }
        // The member is written to a Parcel, rewound, and sent as raw bytes under extra_data for
        // CustomerDetailFragment inside SmartFragmentActivity to read.
        Parcel p = Parcel.obtain();
        info.writeToParcel(p);
        p.setDataPosition(0);

        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", CustomerDetailFragment.class.getName());
        intent.putExtra("extra_data", p.marshall());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit cancels the pending search and schedules another 500 ms later. Typing "abc"
        // quickly therefore sends one query, "abc", half a second after the last key.
        handler.removeMessages(MSG_SEARCH);
        handler.sendEmptyMessageDelayed(MSG_SEARCH, 500);
    }
}
