/*
 * Shows the flow items of one finance record, filtered by the checked radio button. The record is
 * read from the shared CacheHolder under "extra_data" when the fragment attaches. A FlowItemFilter
 * built over the record's items then turns a radio button id into the list the adapter displays.
 * The list is refreshed on each radio change and in onShowPage, which runs on every resume and at
 * view creation when the page is already showing. The cache entry is dropped in onDestroy only
 * when the activity is finishing.
 */
package app.finance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.fragment.BaseFragment;

import com.draveto.auto.R;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.main.ui.widget.ActionBar;

import finance.FinanceRecord;
import finance2.FlowItemFilter;

import java.util.ArrayList;

public class FlowListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private Activity activity;
    private Context context;
    private FinanceRecord extraData;

    private ActionBar actionBar;
    private ListView listView;
    private RadioGroup radioGroup;
    private FinanceFlowAdapter adapter;
    private FlowItemFilter filter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // The adapter gets the application context, so it holds no reference to the activity.
        context = activity.getApplicationContext();

        // The adapter is created before any view exists, so initViews can attach it and refreshes
        // can call it.
        adapter = new FinanceFlowAdapter(context);

        Intent intent = activity.getIntent();
        // Without an intent the method stops here, leaving both the record and the filter unset.
        if (intent == null) {
            return;
        }

        // The record stays in the cache until the screen closes for good (onDestroy), so a
        // fragment recreated with its activity reads it again.
        try {
            CacheHolder cacheHolder = CacheHolder.INSTANCE;
            // If the cached entry is some other type, the cast throws, the activity is told to
            // finish, and execution carries on below with extraData still null.
            extraData = (FinanceRecord) cacheHolder.get("extra_data");
        } catch (Exception e) {
            this.activity.finish();
        }

        if (extraData == null) {
            // An empty record gives the later reads of remark and items something to work on.
            extraData = new FinanceRecord(); // prevent NPE
        }
        // The filter is built over the full item list; radio choices and onShowPage give the
        // adapter its result for the checked button.
        filter = new FlowItemFilter(extraData.items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_flow_list, container, false);

        initViews(v);

        // mCreated and mShowing come from BaseFragment. If the page became visible before its
        // views existed, the first refresh happens here.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return v;
    }

    private void initViews(View v) {
        actionBar = (ActionBar) v.findViewById(R.id.action_bar);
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

        listView = (ListView) v.findViewById(android.R.id.list);
        TextView emptyView = (TextView) v.findViewById(R.id.text_empty);
        // The ListView shows this view in place of the rows whenever the adapter count is 0.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        radioGroup = (RadioGroup) v.findViewById(R.id.radio);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the newly checked button, or -1 when the group is cleared. The
                // filter maps that id to a list.
                ArrayList items = filter.getFilteredItems(checkedId);
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.getFlowItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refreshes the adapter with the list of the checked radio button.
        onShowPage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        // Views and radioGroup exist only after onCreateView, so nothing is touched before then.
        if (mCreated) {
            // refresh UI
            if (!TextUtils.isEmpty(extraData.remark)) {
                actionBar.titleView.setText(extraData.remark);
            }
            // getCheckedRadioButtonId returns -1 when no button is checked, and that value goes to
            // the filter unchanged.
            adapter.setItems(filter.getFilteredItems(radioGroup.getCheckedRadioButtonId()));
            adapter.notifyDataSetChanged();
        }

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
    public void onDestroy() {
        super.onDestroy();
        if (activity.isFinishing()) {
            CacheHolder.INSTANCE.remove("extra_data");
        }
    }
}
