/*
 * Picks a bound VIP user and returns it to the calling activity, with a keyword filter over the
 * loaded list. Showing the page starts a QueryBindUserListTask once the view exists; a 200 result
 * replaces the full list in vipInfos and shows it all. Each edit of the search box builds a new
 * filtered list from vipInfos for the adapter and leaves vipInfos unchanged. A tap marshals the
 * chosen VipInfo into "extra_data", sets RESULT_OK and finishes, as the category picker does.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.task.QueryBindUserListTask;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.business.ui.fragment.VipInfoAdapter;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;

import java.util.ArrayList;

public class VipInfoPickerFragment extends BaseFragment implements AdapterView.OnItemClickListener, TextWatcher {

    private Context context;
    private Activity activity;

    private VipInfoAdapter adapter;
    private ListView listView;

    private EditText searchInput;

    /**
     * Holds the full unfiltered result; filtering only builds new lists from it.
     */
    private ArrayList vipInfos = new ArrayList();

    private QueryBindUserListTask loadTask;

    private void loadVipInfos() {
        // A non-null loadTask means a query is in flight, so repeat calls start nothing; onResult
        // clears it so a later show reloads.
        if (loadTask != null) return;

        loadTask = new QueryBindUserListTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult taskResult, Object... values) {
                // values[0] is cast before the status check, so the task is expected to always
                // supply a list there.
                final ArrayList retList = (ArrayList) values[0];

                loadTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the adapter gets the full list even if the search box holds
                        // text; the filter applies again only on the next text change.
                        if (taskResult.statusCode == 200) {
                            vipInfos.clear();
                            vipInfos.addAll(retList);

                            adapter.setItems(vipInfos);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Non-200 codes go to handleStatusCode, and the rows already shown
                            // stay.
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        });
        loadTask.start();
    }

    //region - init views -
    private void bindViews(View view) {
        ActionBar actionBar = view.findViewById(R.id.action_bar);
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

        listView = (ListView) view.findViewById(android.R.id.list);
        TextView emptyView = view.findViewById(R.id.list_empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        adapter = new VipInfoAdapter(context);
        listView.setAdapter(adapter);

        searchInput = (EditText) view.findViewById(R.id.filter_edit_text);
        // The fragment itself watches the box; only afterTextChanged acts on the text.
        searchInput.addTextChangedListener(this);
    }
    //endregion

    //region - Lifecycle -
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        final View v = inf.inflate(R.layout.fragment_vip_info_picker, container, false);

        bindViews(v);

        // Set after bindViews so the load triggered through onShowPage finds the adapter and
        // search box ready.
        mCreated = true;

        if (mShowing)
            onShowPage();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Loading waits for the view, because the result handler writes into the adapter that
        // bindViews creates.
        if (mCreated)
            loadVipInfos();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so a later onShowPage does not start a load with no view.
        mCreated = false;
        super.onDestroyView();
    }
    //endregion

    //region OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts rows of what the adapter currently holds, which may be a filtered list
        // rather than vipInfos.
        VipInfo vipInfo = adapter.getVipInfo(position);
        if (vipInfo == null) return;

        Parcel parcel = Parcel.obtain();
        vipInfo.writeToParcel(parcel);
        parcel.setDataPosition(0);

        Intent intent = new Intent();
        intent.putExtra("extra_data", parcel.marshall());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
    }
    //endregion

    //region text watcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Empty because filtering happens once the edit is complete, in afterTextChanged.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit swaps in a fresh filtered list built from the full vipInfos.
        adapter.setItems(filterVipInfos());
        adapter.notifyDataSetChanged();
    }

    public ArrayList filterVipInfos() {
        ArrayList filteredVipInfos = new ArrayList();
        int m = vipInfos.size();
        for (int i = 0; i < m; i++) {
            VipInfo vipInfo = (VipInfo) vipInfos.get(i);
            // The box is read and split again for each item, but within one call every item is
            // tested against the same keywords.
            if (vipInfo.match(splitKeywords(searchInput.getText().toString()))) {
                filteredVipInfos.add(vipInfo);
            }
        }
        return filteredVipInfos;
    }

    // 分割关键词
    public ArrayList splitKeywords(String input) {
        // Input is trimmed and lowercased, and blank input yields an empty list.
        String keywords = input.trim().toLowerCase();
        ArrayList keywordList = new ArrayList();
        if (!TextUtils.isEmpty(keywords)) {
            // Splits on single spaces, so a double space gives an empty token: "ab  cd" becomes
            // ["ab", "", "cd"].
            String[] tokens = keywords.split(" ");
            for (String token : tokens) {
                keywordList.add(token.toLowerCase());
            }
        }
        return keywordList;
    }
    //endregion
}
