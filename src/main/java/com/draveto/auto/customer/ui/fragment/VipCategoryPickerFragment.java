/*
 * Lets the user pick a VIP category and returns it to the calling activity. When the page is shown
 * and its view exists, a VipCategoryTask loads the categories; its callbacks post list updates to
 * the UI thread before touching the adapter. The loadTask field lets only one load run at a time.
 * A tap marshals the chosen category into Parcel bytes under "extra_data", sets RESULT_OK and
 * finishes the activity.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.fragment.BaseFragment;
import app.task.VipCategoryTask;

import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.VipCategory;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;

import java.util.ArrayList;

public class VipCategoryPickerFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private Context context;
    private Activity activity;

    private VipCategoryAdapter adapter;
    private ListView listView;
    /**
     * The backing list is cleared and refilled in place on each result, and the same object is
     * handed to the adapter.
     */
    private ArrayList categories = new ArrayList();
    private VipCategoryTask loadTask;

    private void loadCategories() {
        // A non-null loadTask means a load is already running, so repeated onShowPage calls start
        // nothing new; onResult resets it to null so a later show reloads.
        if (loadTask != null) return;

        loadTask = new VipCategoryTask(context, new VipCategoryTask.VipCategoryCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onCategoriesLoaded(final ArrayList categories) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VipCategoryPickerFragment.this.categories.clear();
                        VipCategoryPickerFragment.this.categories.addAll(categories);

                        adapter.setCategories(VipCategoryPickerFragment.this.categories);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... values) {
                // values[0] is cast before the status check, so the task is expected to always
                // pass a list in that slot.
                final ArrayList retList = (ArrayList) values[0];

                // Cleared before the UI post, so a new load can start even before this result has
                // been applied.
                loadTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 200 replaces the rows; any other code goes to
                        // handleStatusCode and the rows already shown stay.
                        if (taskResult.statusCode == 200) {
                            categories.clear();
                            categories.addAll(retList);

                            adapter.setCategories(categories);
                            adapter.notifyDataSetChanged();
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        });
        loadTask.start();
    }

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

        // Uses the platform id android.R.id.list; the empty view shows whenever the adapter has no
        // rows.
        listView = (ListView) view.findViewById(android.R.id.list);
        TextView emptyView = view.findViewById(R.id.list_empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        adapter = new VipCategoryAdapter(context);
        listView.setAdapter(adapter);
    }

    //region -- Lifecycle --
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
        final View v = inf.inflate(R.layout.fragment_vip_category_picker, container, false);

        bindViews(v);

        // Set after bindViews so the load triggered through onShowPage finds the adapter ready; a
        // show that happened before the view existed is replayed here.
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
        // Loading waits for the view, because the result handlers write into the adapter that
        // bindViews creates.
        if (mCreated)
            loadCategories();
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
        // Cleared before super so any onShowPage after this point does not start a load against a
        // view that no longer exists.
        mCreated = false;

        super.onDestroyView();
    }
    //endregion

    //region -- onItemClickListener --
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VipCategory category = adapter.getCategory(position);
        // Positions the adapter cannot resolve to a category are ignored.
        if (category == null) return;

        Parcel parcel = Parcel.obtain();
        // The receiver has to unmarshall these bytes, rewind to 0 and read the fields in the order
        // writeToParcel wrote them.
        category.writeToParcel(parcel);
        parcel.setDataPosition(0);

        Intent intent = new Intent();
        intent.putExtra("extra_data", parcel.marshall());
        // The result is set before finish so it reaches the calling activity.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
    }
    //endregion
}
