/*
 * Lists service categories in an expandable list and returns the one the user picks to the calling
 * activity. ServiceCategoryThread loads the list into categories, which feeds the CategoryAdapter.
 * Tapping a child, or a group with no children, marshals that category into an "extra_data" byte
 * array, sets RESULT_OK and finishes. The action bar's new button opens AddCategoryDialog; its
 * submit posts a name and remark through HttpManager and reloads the list on success. loadTask
 * lets only one load run at a time.
 */
package app.purchase.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.fragment.BaseFragment;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.ServiceCategory;
import com.draveto.auto.business.data.thread.ServiceCategoryThread;
import com.draveto.auto.business.ui.activity.CategoryAdapter;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceCategoryFragment extends BaseFragment
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private Context context;
    private Activity activity;
    private ExpandableListView listView;
    private CategoryAdapter adapter;
    /**
     * Created on the first tap and then reused; its show() clears the inputs each time.
     */
    private AddCategoryDialog addDialog;
    /**
     * Set only while a load is running. loadCategories returns early while it is set.
     */
    private ServiceCategoryThread loadTask;

    private boolean loaded = false;
    /**
     * The backing list handed to the adapter. showCategories refills it in place, so the adapter
     * keeps the same list object.
     */
    private ArrayList categories = new ArrayList();

    private Handler handler = new Handler();

    /**
     * value direction
     * <p/>
     * Activity -> Fragment : attach()
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * value direction
     * <p/>
     * Fragment -> Activity : returnCategory()
     */

    private void returnCategory(ServiceCategory category) {
        // The category is written into a pooled Parcel, rewound and marshalled to bytes. A
        // receiver must unmarshall it and read the fields back in the same order.
        Parcel dest = Parcel.obtain();
        category.writeToParcel(dest);
        dest.setDataPosition(0);

        Intent data = new Intent();
        data.putExtra("extra_data", dest.marshall());
        // setResult comes before finish so the result is in place when the activity closes. The
        // Parcel is recycled afterwards, because marshall has already copied its bytes into the
        // extra.
        activity.setResult(Activity.RESULT_OK, data);

        dest.recycle();

        activity.finish();
        activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
    }

    /**
     * lifecycle stage
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_service_category, container, false);

        // views
        initViews(ret);

        // create done.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return ret;
    }

    private void initViews(View rootView) {
        ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        // Lazily builds the add dialog on the activity, since a dialog needs an activity window
        // rather than the application context.
        actionBar.addImageButton(R.drawable.ic_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addDialog == null) {
                    addDialog = new AddCategoryDialog(activity);
                }
                Utils.showDialog(addDialog);
            }
        });

        adapter = new CategoryAdapter(context);
        listView = (ExpandableListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);


        // Loads on every view creation. If the page is already showing, the onShowPage call that
        // follows also reaches loadCategories, but the loadTask guard makes that second call do
        // nothing while the first load runs.
        loadCategories();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Reloads each time the page is shown again, but only after the views exist.
        if (mCreated) {
            loadCategories();
        }
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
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

    /**
     * listener
     */

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // A group with zero children is itself a selectable entry. Groups with children are not
        // returned, and returning false lets the list expand or collapse them as usual.
        ServiceCategory category = (ServiceCategory) adapter.getGroup(groupPosition);
        if (category != null && category.childCategories.size() == 0) {
            returnCategory(category);
        }
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ServiceCategory child = (ServiceCategory) adapter.getChild(groupPosition, childPosition);
        if (child != null) {
            returnCategory(child);
        }
        // Returning false leaves the default child-click handling in place, even though a
        // selection already finishes the activity.
        return false;
    }

    /**
     * subroutine
     */

    private void addServiceCategory(String name, String remark) {
        // Sent as form name/value pairs. The remark is passed as typed, so it may be empty.
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("remark", remark));

        String path = NetUtils.buildCarwashingUrl(ApiPaths.addServiceCategoryPath);
        // The request is asynchronous. onFailure ignores errors, so a network failure shows no
        // message.
        HttpManager.getInstance().newCall(path, params).enqueue(new AbstractTaskCallback() {
            @Override
            protected void onFailure(Call call, Exception e) {
                // do nothing.
            }

            @Override
            protected void onSuccess(Call call, TaskResult taskResult) {
                // On success, a sticky MsgEvent with code 198 is posted so that EventBus
                // subscribers registered later still receive it, and then the list is reloaded to
                // include the new category.
                if (taskResult.isSuccessful()) {
                    Utils.showToast("服务分类添加成功");
                    // post event
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new MsgEvent(198));
                    // reload categories.
                    loadCategories();
                } else {
                    // A response that is not successful is passed to handleStatusCode with the
                    // activity.
                    taskResult.handleStatusCode(activity);
                }
            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }
        });
    }

    private void loadCategories() {
        if (loadTask != null) {
            return;
        }

        loadTask = new ServiceCategoryThread(context, new ConfirmCallback() {

            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... results) {
                final ArrayList list = (ArrayList) results[0];
                // Cleared before the UI work is posted, so a later onShowPage can start a new load
                // at once.
                loadTask = null;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // HTTP 200 shows the list. Any other status goes to handleStatusCode, and
                        // the list currently shown stays unchanged.
                        if (taskResult.statusCode == HttpURLConnection.HTTP_OK) {
                            showCategories(list);
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        });
        loadTask.start();
    }

    private void showCategories(ArrayList list) {
        // copy DATA
        categories.clear();
        // Replaces the contents rather than appending: a reload returning 4 groups after an
        // earlier 3 leaves exactly 4.
        categories.addAll(list);

        // adapter
        if (adapter != null) {
            // setGroups takes the shared list, and notifyDataSetChanged redraws the groups and
            // children.
            adapter.setGroups(categories);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * inner class : AddCategoryDialog
     */

    private class AddCategoryDialog extends Dialog implements View.OnClickListener {
        private EditText nameInput;
        private EditText remarkInput;

        public AddCategoryDialog(Context context) {
            // Uses the AppDialog style, and a touch outside the dialog cancels it.
            super(context, R.style.AppDialog);

            setContentView(R.layout.dialog_add_category);
            setCanceledOnTouchOutside(true);

            nameInput = (EditText) findViewById(R.id.name_input);
            remarkInput = (EditText) findViewById(R.id.remark_input);

            TextView tickBtn = (TextView) findViewById(R.id.action_bar_title);
            // The view with the title id only carries the dialog's heading text.
            tickBtn.setText("添加服务分类");
            View cancelBtn = findViewById(R.id.action_bar_right_btn);
            // The right action-bar button is the submit control, handled in onClick.
            cancelBtn.setOnClickListener(this);
        }

        @Override
        public void show() {
            // Clears both inputs so the reused dialog opens empty each time.
            if (nameInput != null) {
                nameInput.setText("");
                remarkInput.setText("");
            }
            super.show();
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            if (v.getId() == R.id.action_bar_right_btn) {
                // The name is trimmed and required; a blank name keeps the dialog open with a
                // toast. The remark is sent untrimmed.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Utils.showToast("分类名称不可为空");
                    return;
                }
                String remark = remarkInput.getText().toString();

                addServiceCategory(name, remark);
                // Dismissed as soon as the request is queued, without waiting for the reply. The
                // typed text is not kept, because show() clears it the next time the dialog opens.
                dismiss();
            }
        }
    }
}
