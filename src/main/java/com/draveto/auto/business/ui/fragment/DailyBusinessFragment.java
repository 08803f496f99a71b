package com.draveto.auto.business.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.OrderAmoutListInfo;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One day's order counts on the business home page (index 0 = yesterday, 1 = today), from the
 * order count statistics of that day.
 */
public class DailyBusinessFragment extends Fragment {

    private static final String ARG_INDEX = "extra_index";

    private TextView totalView;
    private TextView debtView;
    private TextView recordView;

    public static DailyBusinessFragment newInstance(int index) {
        DailyBusinessFragment fragment = new DailyBusinessFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing arguments or a missing key fall back to 1, which is today.
     */
    private int getIndex() {
        Bundle args = getArguments();
        return args == null ? 1 : args.getInt(ARG_INDEX, 1);
    }

    public String getTitle() {
        return getIndex() == 0 ? "昨日" : "今日";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        totalView = addCell(layout);
        debtView = addCell(layout);
        recordView = addCell(layout);
        // Zeros stay on screen until the first load answers, and also if it fails.
        show(0, 0, 0);
        return layout;
    }

    private TextView addCell(LinearLayout layout) {
        TextView view = new TextView(layout.getContext());
        view.setGravity(Gravity.CENTER);
        layout.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    private void show(int total, int debt, int record) {
        totalView.setText("订单\n" + total);
        debtView.setText("挂账\n" + debt);
        recordView.setText("入账\n" + record);
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    /**
     * The pager adapter uses BEHAVIOR_SET_USER_VISIBLE_HINT, so this runs when the page becomes
     * current. totalView is null before onCreateView and after onDestroyView, and no load is
     * started then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && totalView != null) {
            load();
        }
    }

    private void load() {
        // Index 0 steps back one day (86,400,000 ms), index 1 uses now. The same date goes in
        // start_dt and end_dt, so the counts cover that single day.
        String day = DateUtils2.formatSlashDate(System.currentTimeMillis() - (1 - getIndex()) * 24L * 3600 * 1000);
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("start_dt", day));
        params.add(new BasicNameValuePair("end_dt", day));
        Call call = HttpManager.getInstance().newCall(NetUtils.buildDatastatUrl(ApiPaths.queryOrderCountPath), params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                // The answer can arrive after the view is gone; totalView, cleared in
                // onDestroyView, stops the write to views no longer shown.
                if (result.isSuccessful() && totalView != null) {
                    OrderAmoutListInfo info = GsonUtils.getGson().fromJson(result.resultJson, OrderAmoutListInfo.class);
                    show(info.getTotal_count(), info.getTotal_debt_count(), info.getTotal_record_count());
                }
            }

            @Override
            protected void onFailure(Call call, Exception e) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only totalView is cleared because it is the field both load paths check.
        totalView = null;
    }
}
