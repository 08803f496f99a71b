/*
 * Shows the entity categories in a two-level expandable list and returns the tapped leaf category
 * to the calling activity. loadCategories runs a QueryEntityCategoriesTask. Its callback clears
 * loadTask and posts to the handler, which refills the shared categories list and the adapter on
 * the thread that created the fragment. A tap on a childless group or on a child parcels that
 * category into the result intent and finishes the activity. The add dialog posts a new name, and
 * on success the list is loaded again.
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
import com.draveto.auto.business.data.model.EntityCategory;
import com.draveto.auto.business.data.thread.QueryEntityCategoriesTask;
import com.draveto.auto.business.ui.activity.EntityCategoryAdapter;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Product category picker. It lists the entity categories as a two-level expandable list and
 * returns the chosen one to the calling activity as a marshalled Parcel under "extra_data"
 * (request code 17 in AddProductFragment, EntityItemEditFragment and EditPurchaseFragment). A new
 * top-level category can be added through a dialog.
 */
public class CategoryManageFragment extends BaseFragment
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private Context context;
    private Activity activity;
    private EntityCategoryAdapter adapter;
    private AddCategoryDialog addDialog;
    /** Non-null while a load runs; a second load request is dropped. */
    private QueryEntityCategoriesTask loadTask;
    /**
     * One list reused across loads and handed to the adapter, so each refresh clears and refills
     * it in place.
     */
    private final ArrayList categories = new ArrayList();
    /**
     * Created with the fragment, so posted runnables run on that thread's looper, where the
     * adapter and views may be changed.
     */
    private final Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * The category is written into a Parcel and turned into a byte array for the intent extra. The
     * Parcel is recycled after marshall, since only the bytes travel, and the activity finishes
     * with RESULT_OK.
     */
    private void returnCategory(EntityCategory category) {
        Parcel dest = Parcel.obtain();
        category.writeToParcel(dest);
        dest.setDataPosition(0);

        Intent data = new Intent();
        data.putExtra("extra_data", dest.marshall());
        activity.setResult(Activity.RESULT_OK, data);
        dest.recycle();

        activity.finish();
        activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_service_category, container, false);
        initViews(ret);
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
        actionBar.addImageButton(R.drawable.ic_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and reused; its show override clears the name left from
                // the previous use.
                if (addDialog == null) {
                    addDialog = new AddCategoryDialog(activity);
                }
                Utils.showDialog(addDialog);
            }
        });

        adapter = new EntityCategoryAdapter(context);
        ExpandableListView listView = (ExpandableListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);

        // Loads as soon as the list exists. If onCreateView then calls onShowPage, that second
        // load is dropped while this one runs.
        loadCategories();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            loadCategories();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so a later onShowPage does not start a load for views that are
        // gone.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        EntityCategory category = (EntityCategory) adapter.getGroup(groupPosition);
        // Only groups without children are picked; the others expand.
        if (category != null && category.childCategories.size() == 0) {
            returnCategory(category);
        }
        // Returning false leaves expand and collapse to the list, so groups with children still
        // open when tapped.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        EntityCategory child = (EntityCategory) adapter.getChild(groupPosition, childPosition);
        if (child != null) {
            returnCategory(child);
        }
        return false;
    }

    /**
     * Sends the new name to the storage endpoint. A failure is ignored without a message. On
     * success the list reloads, though that reload is dropped if a load is still running.
     */
    private void addEntityCategory(String name) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("name", name));

        String path = NetUtils.buildStorageUrl(ApiPaths.addEntityCategoryPath);
        HttpManager.getInstance().newCall(path, params).enqueue(new AbstractTaskCallback() {
            @Override
            protected void onFailure(Call call, Exception e) {
            }

            @Override
            protected void onSuccess(Call call, TaskResult taskResult) {
                if (taskResult.isSuccessful()) {
                    Utils.showToast("产品分类添加成功");
                    loadCategories();
                } else {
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
        // Only one load at a time; any later request made while it runs is dropped, not queued.
        if (loadTask != null) {
            return;
        }

        loadTask = new QueryEntityCategoriesTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... results) {
                // The list is read from results before the status check, so it is taken even when
                // the status is not 200.
                final ArrayList list = (ArrayList) results[0];
                // Cleared on the callback's thread before posting, so a new load can start even
                // before this result is applied.
                loadTask = null;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            // Refills the shared list in place; the adapter gets the same
                            // reference and is told to redraw.
                            categories.clear();
                            categories.addAll(list);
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

    /**
     * Reuses the category layout with the remark field hidden, so only a name is asked for.
     */
    private class AddCategoryDialog extends Dialog implements View.OnClickListener {
        private final EditText nameInput;

        public AddCategoryDialog(Context context) {
            super(context, R.style.AppDialog);

            setContentView(R.layout.dialog_add_category);
            setCanceledOnTouchOutside(true);

            nameInput = (EditText) findViewById(R.id.name_input);
            findViewById(R.id.remark_input).setVisibility(View.GONE);

            TextView title = (TextView) findViewById(R.id.action_bar_title);
            title.setText("添加产品分类");
            findViewById(R.id.action_bar_right_btn).setOnClickListener(this);
        }

        @Override
        public void show() {
            nameInput.setText("");
            super.show();
        }

        @Override
        public void onClick(View v) {
            if (v != null && v.getId() == R.id.action_bar_right_btn) {
                // Leading and trailing spaces are trimmed, so a name of only spaces is refused.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Utils.showToast("分类名称不可为空");
                    return;
                }
                // The request is only enqueued before the dialog closes. The success toast and the
                // reload come later from the callback.
                addEntityCategory(name);
                dismiss();
            }
        }
    }
}
