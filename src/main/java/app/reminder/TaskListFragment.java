/*
 * Shows the to-do task list and opens the task editor to add or change a task. The adapter is
 * created in onAttach and bound in bindViews. loadTasks runs a fetch thread whose callback hands
 * the result list to the adapter on the UI thread. Loading runs on every onResume and on
 * onShowPage once the view exists, so the list refreshes when the user returns from the editor.
 * The editor is started with mode 1 from the action bar button, or with mode 2 and the clicked
 * task marshalled into the intent.
 */
package app.reminder;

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

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import model.ModifyRequest;
import app.task3.TodoTaskListFetcher;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;

import java.util.ArrayList;

public class TaskListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private Activity activity;
    private Context context;

    // view
    private ListView taskList;

    private TaskListAdapter adapter;
    /**
     * Non-null while a fetch runs, so overlapping calls from onResume and onShowPage start only
     * one fetch.
     */
    private TodoTaskListFetcher loadTask;

    private void loadTasks() {
        if (loadTask != null) return;
        loadTask = new TodoTaskListFetcher(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... list) {
                // The first extra argument is cast to the fetched list before the status is
                // checked. On success it replaces the adapter's list as a whole.
                final ArrayList tasks = (ArrayList) list[0];
                // Cleared before posting, so the next onResume or onShowPage can fetch again.
                loadTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            adapter.setTasks(tasks);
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

    private void bindViews(View rootView) {
        ActionBar actionBar = rootView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        // New task: mode 1 with no "extra_data", so the editor fills in the stored employee and
        // the current time.
        actionBar.addImageButton(R.drawable.ic_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", TaskEditFragment2.class.getName());
                intent.putExtra("extra_mode", 1);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
        });

        taskList = rootView.findViewById(android.R.id.list);
        TextView emptyView = rootView.findViewById(R.id.list_empty_view);
        taskList.setEmptyView(emptyView);
        taskList.setOnItemClickListener(this);

        // The adapter already exists here because onAttach runs before onCreateView.
        taskList.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        adapter = new TaskListAdapter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        bindViews(rootView);
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // getTaskAt returns null for a position past the end of the current list, and then the
        // click is ignored.
        ModifyRequest task = adapter.getTaskAt(pos);
        if (task == null) return;

        // The task is marshalled to bytes, which TaskEditFragment2 unmarshalls in update mode.
        Parcel parcel = Parcel.obtain();
        task.writeToParcel(parcel);
        parcel.setDataPosition(0);

        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", TaskEditFragment2.class.getName());
        intent.putExtra("extra_data", parcel.marshall());
        intent.putExtra("extra_mode", 2);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen resumes, which picks up tasks added or changed in the
        // editor activity.
        loadTasks();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Skipped until onCreateView has bound the list view and adapter.
        if (mCreated) {
            loadTasks();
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
}
