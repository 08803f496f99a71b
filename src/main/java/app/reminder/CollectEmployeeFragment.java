package app.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.R;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.data.thread.EmployeeListThread;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user reassign workers on a collected order. The current workers come in through the
 * activity intent and start out preselected.
 */
public class CollectEmployeeFragment extends BaseFragment {
    private Activity activity;
    private EmployeeAdapter employeeAdapter;
    private EmployeeListThread employeeTask;
    private long orderGuid;
    private Button confirmButton;
    /**
     * Filled in onAttach before initViews hands it to the adapter, so the preselection is present
     * when the list first binds.
     */
    private final List selectedEmployees = new ArrayList<>();

    private void submitEmployees() {

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        String url = NetUtils.buildCarwashingUrl(ApiPaths.modifyOrderWorkerPath);
        nameValuePairs.add(new BasicNameValuePair("collect_order_guid", orderGuid + ""));
        final JSONArray result = new JSONArray();
        try {
            // The adapter's selection is assumed to be a Set of Employee; a bulk setSelected
            // replaces it with whatever collection was passed in.
            Set<Employee> selectedEmployees = (Set<Employee>) employeeAdapter.getSelected();
            for (Employee item : selectedEmployees) {
                JSONObject obj = new JSONObject();
                // Each guid is sent as a string inside an object, so the list looks like
                // [{"employee_guid":"12"}]. An empty selection sends [].
                obj.put("employee_guid", item.guid + "");
                result.put(obj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        nameValuePairs.add(new BasicNameValuePair("worker_id_list", result.toString()));
        HttpManager.getInstance().newCall(url, nameValuePairs).enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call c) {
                return false;
            }

            @Override
            protected void onSuccess(Call c, TaskResult result) {
               // On success both this screen and the order details screen close, so the details
               // page does not show the old workers.
               if (result.isSuccessful(activity)) {
                    finishByAnim();
                    ActivityStack.getInstance().finishActivity(CollectOrderDetailsActivity.class);
                    Utils.showToast("修改成功");
               }
            }

            @Override
            protected void onFailure(Call c, Exception e) {

            }
        });
    }

    /**
     * Skipped while a load is running. onShowPage and onResume can both call this, and the guard
     * keeps it to one load at a time.
     */
    private void loadEmployees() {
        if (employeeTask != null)
            return;

        employeeTask = new EmployeeListThread(new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult result, Object... args) {
                // args[0] is cast before the status check, so the thread is expected to supply a
                // list even on failure.
                final ArrayList<Employee> employees = (ArrayList<Employee>) args[0];
                employeeTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.statusCode == 200) {
                            employeeAdapter.setData(employees);
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });

            }
        });
        employeeTask.start();
    }

    private void initViews(View view) {
        confirmButton = (Button) view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitEmployees();
            }
        });

        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.content_list);
        employeeAdapter = new EmployeeAdapter(activity, null);
        employeeAdapter.setMultiSelect(true);
        employeeAdapter.setSelectionListener(new EmployeeAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(Employee item, int numSelected) {
                // With nothing selected the plain label is shown; otherwise the count goes in
                // front, e.g. 3 gives "(3人) 确定修改".
                String str =
                        numSelected <= 0 ? "确定修改" : "(" + numSelected + "人) 确定修改";
                confirmButton.setText(str);
            }
        });
        employeeAdapter.setHeaderLayout(R.layout.layout_collect_employee_header);
        employeeAdapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView rv, BaseViewHolder vh, int i) {
                Employee emlpoyee = (Employee) employeeAdapter.getItem2(i);
            }
        });
        // setSelected also fires the selection listener, so the button label shows the preselected
        // count at once. The listener is attached just above, which makes that call reach it.
        employeeAdapter.setSelected(selectedEmployees);

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(employeeAdapter);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Intent intent = activity.getIntent();
        // 0 is used when the intent has no order guid, and that 0 is what gets submitted.
        orderGuid = intent.getLongExtra("extra_order_guid",0L);
        byte[] arr = intent.getByteArrayExtra("EXTRA_EMPLOYEE_LIST");
        if (arr != null){
            Parcel p = Parcel.obtain();
            p.unmarshall(arr,0,arr.length);
            p.setDataPosition(0);
            // The byte array starts with an int count followed by that many Employee records, read
            // back in order from position 0.
            int size = p.readInt();
            for (int i =0 ;i<size;i++){
                Employee employee = new Employee();
                employee.readFromParcel(p);
                selectedEmployees.add(employee);
            }
            p.recycle();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_employee, container, false);
        initViews(view);
        mCreated = true;
        if (mShowing)
            onShowPage();
        return view;
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            loadEmployees();
        }
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadEmployees();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that onShowPage does not load into a destroyed view.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
