/*
 * Lists rights that may be purchased and returns the one the user taps to the calling activity.
 * Once the view exists, onViewCreated starts an HTTP request to the purchase-rights path under a
 * loading dialog. A successful reply is parsed from JSON into OnSellRightsListInfo and handed to
 * the recycler adapter. Tapping a row serializes that entry back to JSON in the "EXTRA_DATA"
 * extra, sets RESULT_OK and finishes; the action bar's left button finishes without setting a
 * result.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.fragment.BaseFragment;
import app.ui.widget.LoadingDialog;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.customer.data.model.OnSellRightsListInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

public class OnSellRightsFragment extends BaseFragment {

    private Context context;
    /**
     * Stored from getActivity() in onAttach; the item click handler and the success callback use
     * this reference rather than a fresh getActivity().
     */
    private FragmentActivity activity;

    private BaseRecyclerAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        this.context = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_sell_rights, container, false);
        initViews(view);

        // Set after initViews, so onShowPage, which runs below when the page is already showing,
        // sees a built view.
        mCreated = true;

        if (mShowing) {
            onShowPage();
        }

        return view;
    }

    private void initViews(View view) {
        ActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at click time, so a detached fragment does nothing here.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        RecyclerView rv = view.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        // Starts with no data; rows appear once loadRights calls setData. Each row shows the name
        // and the formatted sell price.
        adapter = new BaseRecyclerAdapter(getContext(), null, R.layout.item_on_sell_rights) {
            @Override
            public void convert(BaseViewHolder holder, Object o, int position) {
                OnSellRightsListInfo.OnSellRights rights = (OnSellRightsListInfo.OnSellRights) o;
                bind(holder, rights, position);
            }

            public void bind(BaseViewHolder holder, OnSellRightsListInfo.OnSellRights rights, int position) {
                holder.setText2(R.id.name, rights.getName());
                holder.setText2(R.id.tv_price, Utils.formatNumber(rights.getSell_price()));
            }
        };
        adapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
                Intent intent = new Intent();
                OnSellRightsListInfo.OnSellRights rights = (OnSellRightsListInfo.OnSellRights) adapter.getItem2(position);
                intent.putExtra("EXTRA_DATA", GsonUtils.getGson().toJson(rights));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        rv.setAdapter(adapter);
    }

    private void loadRights() {
        final LoadingDialog dialog = LoadingDialog.create(getContext());
        dialog.show();

        String url = NetUtils.buildCarwashingUrl(ApiPaths.queryAllowPurchaseRightsListPath);
        HttpManager.getInstance().newCall(url, null).enqueue(new AbstractTaskCallback() {
            @Override
            protected void onFailure(Call call, Exception e) {
                // A failure only closes the dialog; the list keeps what it showed before, which is
                // empty on first load.
                dialog.dismiss();
            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult tr) {
                dialog.dismiss();

                // Only a reply that passes isSuccessful is parsed; otherwise the list stays
                // unchanged.
                if (!tr.isSuccessful(activity)) {
                    return;
                }

                // resultJson maps onto OnSellRightsListInfo, and its rights list replaces the
                // adapter's data.
                OnSellRightsListInfo info = GsonUtils.getGson().fromJson(tr.resultJson, OnSellRightsListInfo.class);
                adapter.setData(info.getRights_list());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a recreated view issues a new request and shows the
        // dialog again.
        loadRights();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }
}
