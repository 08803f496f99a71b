/*
 * Shows the contacts stored for one vehicle plate, read from the hosting activity's intent, in a
 * list, and opens an edit screen for adding or changing them. Loading starts from onShowPage,
 * reached from onResume or from onCreateView when the page is already showing, and only once the
 * views exist. The load runs on a QueryCarContactsThread, and its callback refills the shared
 * contacts list on the UI thread. Taps on a row, on a contact's call action and on the add button
 * each start a new activity with their own intent extras.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarContact;
import com.draveto.auto.business.data.thread.QueryCarContactsThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class CarContactFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach; context holds the application context, not the activity.
     */
    private Activity activity;
    private Context context;

    private ListView listView;
    private TextView emptyView;

    /**
     * Read from the hosting activity's intent; stays null if that intent is null.
     */
    private String plateNum;

    private CarContactAdapter adapter;
    /**
     * The adapter holds this same list object, so it is only ever cleared and refilled, never
     * replaced.
     */
    private List<CarContact> contacts = new ArrayList<>();

    /**
     * Non-null while a query runs; it guards against starting a second query when onResume and
     * onCreateView both reach onShowPage.
     */
    private QueryCarContactsThread task;

    /**
     * Does nothing while a previous query has not delivered its result.
     */
    private void loadContacts() {
        if (task != null) {
            return;
        }

        task = new QueryCarContactsThread(
                context,
                new ConfirmCallback() {
                    @Override
                    public void onTaskStarted() {
                        // Callbacks may come from the worker thread, so every view change is
                        // posted through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyView.setText("正在加载中...");
                            }
                        });
                    }

                    @Override
                    public void onResult(final TaskResult taskResult, Object... params) {
                        final ArrayList<CarContact> list = (ArrayList<CarContact>) params[0];
                        // Cleared before the UI post, so a later onShowPage can start a fresh
                        // query even if the posted runnable has not run yet.
                        task = null;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The empty view is only visible when the list has no rows, so
                                // this text shows only when no contacts were loaded.
                                emptyView.setText("无");

                                if (taskResult.statusCode == HttpsURLConnection.HTTP_OK) {
                                    contacts.clear();
                                    contacts.addAll(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    taskResult.handleStatusCode(activity);
                                }
                            }
                        });
                    }
                },
                plateNum);

        task.start();
    }

    private void initView(View view) {
        ActionBar bar = (ActionBar) view.findViewById(R.id.action_bar);
        bar.titleView.setText("车辆联系人 " + getTitleText());
        bar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        bar.addImageButton(R.drawable.ic_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the list at two contacts; the add screen opens only with zero or one.
                if (contacts.size() == 2) {
                    Utils.showToast(context, "最多只能添加两位联系人");
                    return;
                }

                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", CarContactEditFragment.class.getName());
                // Mode 1 is sent by this add button, while onItemClick sends mode 2 together with
                // the tapped contact.
                intent.putExtra("extra_mode", 1);
                intent.putExtra("extra_plate_num", plateNum);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
        });

        // Starts empty so rows from an earlier view are not shown before the new query returns.
        contacts.clear();

        adapter = new CarContactAdapter(context, contacts, new CarContactAdapter.OnContactClickListener() {
            @Override
            public void onContactClick(CarContact carContact) {
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+carContact.contact_phone));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
        });

        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        // The empty view must be found before setEmptyView, which lets the ListView toggle it as
        // the adapter's row count changes.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        plateNum = intent.getStringExtra("extra_plate_num");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_car_contact, container, false);

        initView(v);

        // Set only after initView, so onShowPage cannot load into views that do not exist yet.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the views go away, so onShowPage stops loading until onCreateView runs
        // again.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The ListView's position indexes directly into contacts, which is the adapter's backing
        // list.
        CarContact carContact = contacts.get(position);
        if (carContact == null) {
            return;
        }

        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", CarContactEditFragment.class.getName());

        // The contact is handed to the edit page as marshalled parcel bytes
        Parcel parcel = Parcel.obtain();
        carContact.writeToParcel(parcel);
        // Rewinds the parcel after writing; the bytes from marshall are put into the intent as a
        // byte array.
        parcel.setDataPosition(0);
        intent.putExtra("extra_data", parcel.marshall());
        intent.putExtra("extra_mode", 2);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    @Override
    public void onResume() {
        super.onResume();

        onShowPage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        if (!mCreated) {
            return;
        }

        loadContacts();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public String getTitleText() {
        // An empty plate, or one starting with "t_", gives "临牌": "ABC123" returns "ABC123", while
        // "t_42" and null both return "临牌".
        if (!TextUtils.isEmpty(plateNum) && !plateNum.startsWith("t_")) {
            return plateNum;
        } else {
            return "临牌";
        }
    }
}
