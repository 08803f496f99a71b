/*
 * Shows the insurance records of one plate, taken from the hosting activity's intent, in a list
 * whose empty view also reports loading and "none". A QueryCarInsuranceListThread fetches the list
 * each time the page is shown after its view exists, and its results are posted to the UI thread,
 * where they replace the contents of the list the adapter reads. Tapping a row or the add button
 * opens CarInsuranceEditFragment inside SmartFragmentActivity: mode 2 carries the tapped record as
 * parcel bytes, and mode 1 carries no record. The loadTask field lets only one query run at a
 * time.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInsurance;
import com.draveto.auto.business.data.thread.QueryCarInsuranceListThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CarInsuranceFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    private Context context;
    private Activity activity;

    private ListView listView;
    private TextView emptyView;

    private String plateNum;

    private CarInsuranceAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so it is changed in place with clear and
     * addAll and never replaced.
     */
    private List insurances = new ArrayList();

    /**
     * Non-null while a query runs; loadInsurances returns early while it is set, and the result
     * callback clears it.
     */
    private QueryCarInsuranceListThread loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_car_insurance, container, false);
        initViews(v);
        // The view and adapter exist from here on, so a page already marked as showing loads at
        // once instead of waiting for the next show.
        mCreated = true;

        if (mShowing) {
            onShowPage();
        }
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // The application context outlives the activity and is the one passed to the adapter and
        // the query thread.
        this.context = activity.getApplicationContext();


        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        // plateNum stays null when the activity has no intent or no such extra; the title then
        // shows the temporary plate label.
        plateNum = intent.getStringExtra("extra_plate_num");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, so returning from the edit screen shows the saved changes.
        onShowPage();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Before onCreateView the empty view and adapter are still null, so loading is skipped
        // until the view is created.
        if (mCreated) {
            loadInsurances();
        }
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
        // Cleared so that a later show call does not load into a destroyed view.
        mCreated = false;
        super.onDestroyView();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes insurances directly, because that list is the adapter's data set.
        CarInsurance insurance = (CarInsurance) insurances.get(position);
        if (insurance == null) {
            return;
        }

        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", CarInsuranceEditFragment.class.getName());

        // The record is written to a Parcel, rewound and marshalled to a byte array so that it can
        // travel as a plain intent extra.
        Parcel dest = Parcel.obtain();
        insurance.writeToParcel(dest);
        dest.setDataPosition(0);
        intent.putExtra("extra_data", dest.marshall());
        // Mode 2 goes with an existing record in extra_data; the add button sends mode 1 without
        // one.
        intent.putExtra("extra_mode", 2);
        intent.putExtra("extra_plate_num", plateNum);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_alpha_anim);
    }

    public String getDisplayPlate() {
        // A null or empty plate, or one starting with "t_" (for example "t_123"), is shown as the
        // fixed temporary plate label.
        if (TextUtils.isEmpty(plateNum) || plateNum.startsWith("t_")) {
            return "临牌";
        }
        return plateNum;
    }

    private void initViews(View v) {

        ActionBar actionBar = (ActionBar) v.findViewById(com.luck.picture.lib.R.id.action_bar);
        actionBar.titleView.setText("车辆保险信息 " + getDisplayPlate());
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.push_bottom_out);
            }
        });

        actionBar.addImageButton(R.drawable.title_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", CarInsuranceEditFragment.class.getName());
                intent.putExtra("extra_mode", 1);
                intent.putExtra("extra_plate_num", plateNum);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_alpha_anim);
            }
        });

        // Cleared so that a recreated view starts empty until the next load finishes.
        insurances.clear();
        adapter = new CarInsuranceAdapter(context, insurances, R.layout.item_car_brief);
        listView = (ListView) v.findViewById(android.R.id.list);
        emptyView = (TextView) v.findViewById(R.id.empty);
        // The empty view appears while the adapter has no rows, and its text is reused as the
        // loading and "none" indicator.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    private void loadInsurances() {
        // Only one query is in flight at a time; show calls made while it runs do nothing.
        if (loadTask != null) {
            return;
        }

        loadTask = new QueryCarInsuranceListThread(context,
                new ConfirmCallback() {
                    @Override
                    public void onTaskStarted() {
                        // Views may only be touched on the UI thread, so the text change is posted
                        // there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyView.setText("正在加载中...");
                            }
                        });

                    }

                    @Override
                    public void onResult(TaskResult result, Object... obj) {
                        // The first extra result is cast to ArrayList before the status is
                        // checked.
                        final ArrayList data = (ArrayList) obj[0];
                        // Cleared before the UI update is posted, so the next show can start a new
                        // query.
                        loadTask = null;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                emptyView.setText("无");
                                // Status 200 replaces the rows; any other code is handed to
                                // TaskResult with the activity, and the old rows stay.
                                if (result.statusCode == 200) {
                                    insurances.clear();
                                    insurances.addAll(data);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    result.handleStatusCode(activity);
                                }
                            }
                        });
                    }
                }, plateNum
        );
        loadTask.start();
    }
}
