/*
 * Lets the user pick employees for an order, either returning one tapped employee to the calling
 * activity or, in multi-select mode, posting the whole selection to the server to reassign
 * commission. onAttach reads the preselected employees, the order type and the order id from the
 * launching intent. initViews wires the list, the action bar and the confirm button. onResume and
 * onShowPage start an employee load whose result fills the adapter on the UI thread. A
 * multi-select submission goes through a confirm dialog and submitCommission, and finishes the
 * screen only when the server reports success.
 */
package app.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
import app.dialog.BaseDialog;
import app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionEmployeeFragment extends BaseFragment {

    /**
     * Set in onAttach and used for dialogs, results, finishing and runOnUiThread, so every method
     * here assumes the fragment is attached.
     */
    private Activity activity;
    private EmployeeAdapter adapter;
    private Button confirmButton;
    private BaseDialog confirmDialog;
    /**
     * While true, tapping an item no longer ends the screen.
     */
    private boolean multiSelect;
    private TextView multiSelectLabel;
    /**
     * Zero means no order was supplied: the multi-select toggle is not added and showConfirmDialog
     * returns early for any value of zero or below.
     */
    private long orderGuid;
    /**
     * Non-null while a load thread is running, which stops onResume and onShowPage from starting a
     * second load.
     */
    private EmployeeListThread loadTask;
    /**
     * Employees passed in by the caller; they seed the adapter's selection, and the first one is
     * echoed back as extra_default.
     */
    private final List selectedEmployees;
    /**
     * Picks the endpoint in submitCommission: 1 dispatches a service order, 2 resets a service
     * order salesman and 3 resets an entity order salesman; any other value leaves the url empty.
     */
    private int multiType;

    public CommissionEmployeeFragment() {
        selectedEmployees = new ArrayList();
    }

    /**
     * The dialog appears only with at least one employee selected and a positive order id;
     * otherwise the tap does nothing.
     */
    private void showConfirmDialog() {
        Set selected = this.adapter.getSelected();
        if (selected == null || selected.isEmpty() || this.orderGuid <= 0) {
            return;
        }
        // Built once and reused, so the click listener is registered a single time however often
        // the button is tapped.
        if (this.confirmDialog == null) {
            this.confirmDialog = new BaseDialog(this.activity);
            this.confirmDialog.negativeButton.setText("确定");
            this.confirmDialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommissionEmployeeFragment.this.submitCommission();
                    Utils.dismissDialog(CommissionEmployeeFragment.this.confirmDialog);
                }
            });
        }
        // Rebuilt on every show so the count is current; with three selected employees the
        // placeholder becomes 3.
        this.confirmDialog.setMessage(String.format("将项目提成重新分配给选中的%s人，是否继续？", Integer.valueOf(selected.size())));
        Utils.showDialog(this.confirmDialog);
    }

    private void loadEmployees() {
        // A load already in flight makes this call a no-op.
        if (this.loadTask != null) {
            return;
        }
        this.loadTask = new EmployeeListThread(new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, final Object... extra) {
                // The employee list arrives as the first extra and is captured before the status
                // check.
                final ArrayList employees = (ArrayList) extra[0];
                // Cleared on the worker thread before the UI update, so a later resume can start a
                // fresh load.
                CommissionEmployeeFragment.this.loadTask = null;
                CommissionEmployeeFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 200 replaces the adapter data; any other code is handed to
                        // handleStatusCode.
                        if (taskResult.statusCode == 200) {
                            CommissionEmployeeFragment.this.adapter.setData(employees);
                        } else {
                            taskResult.handleStatusCode(CommissionEmployeeFragment.this.activity);
                        }
                    }
                });
            }
        });
        this.loadTask.start();
    }

    /**
     * Marshals the tapped employee into a byte array under extra_data, so the caller must
     * unmarshal it with the same Employee parcel layout.
     */
    private void finishWithEmployee(Employee employee) {
        Parcel parcel = Parcel.obtain();
        employee.writeToParcel(parcel);
        parcel.setDataPosition(0);
        Intent intent = new Intent();
        intent.putExtra("extra_data", parcel.marshall());
        // Uses the same key that onAttach reads, so the caller also gets back its original default
        // employee.
        if (!this.selectedEmployees.isEmpty()) {
            Parcel defaultParcel = Parcel.obtain();
            ((Employee) this.selectedEmployees.get(0)).writeToParcel(defaultParcel);
            defaultParcel.setDataPosition(0);
            intent.putExtra("extra_default", defaultParcel.marshall());
        }
        // -1 is Activity.RESULT_OK.
        this.activity.setResult(-1, intent);
        this.activity.finish();
        this.activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    private void initViews(View view) {
        this.confirmButton = (Button) view.findViewById(R.id.confirm);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommissionEmployeeFragment.this.showConfirmDialog();
            }
        });
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set on this path, so the caller receives the platform's
                // RESULT_CANCELED.
                CommissionEmployeeFragment.this.activity.finish();
                CommissionEmployeeFragment.this.activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        // The toggle is offered only with an order id, because a multi-selection can only be
        // submitted against an order.
        if (this.orderGuid != 0) {
            // Toggles between single and multi selection; the label shows the mode to switch to
            this.multiSelectLabel = actionBar.addTextButton("多选", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each toggle resets the adapter's selection to the caller's preselected list,
                    // dropping choices made in the previous mode.
                    CommissionEmployeeFragment.this.adapter.setSelected(CommissionEmployeeFragment.this.selectedEmployees);
                    if ("多选".contentEquals(CommissionEmployeeFragment.this.multiSelectLabel.getText())) {
                        CommissionEmployeeFragment.this.multiSelect = true;
                        CommissionEmployeeFragment.this.adapter.setMultiSelect(true);
                        CommissionEmployeeFragment.this.multiSelectLabel.setText("单选");
                        // 0 is View.VISIBLE and 8 is View.GONE; the confirm button exists only in
                        // multi-select mode.
                        CommissionEmployeeFragment.this.confirmButton.setVisibility(0);
                        return;
                    }
                    CommissionEmployeeFragment.this.multiSelect = false;
                    CommissionEmployeeFragment.this.adapter.setMultiSelect(false);
                    CommissionEmployeeFragment.this.multiSelectLabel.setText("多选");
                    CommissionEmployeeFragment.this.confirmButton.setVisibility(8);
                }
            });
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.employee_rv);
        // Starts with no data until loadEmployees delivers the list.
        this.adapter = new EmployeeAdapter(this.activity, null);
        this.adapter.setSelectionListener(new EmployeeAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(Employee employee, int selectCount) {
                String label;
                // Zero or fewer selected shows the plain confirm text; otherwise the count is
                // prefixed in parentheses, for example 2 gives a "(2" prefix.
                if (selectCount <= 0) {
                    label = "确定";
                } else {
                    label = "(" + selectCount + "人) 确定";
                }
                CommissionEmployeeFragment.this.confirmButton.setText(label);
            }
        });
        this.adapter.setHeaderLayout(R.layout.layout_collect_employee_header);
        this.adapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
                Employee employee = (Employee) CommissionEmployeeFragment.this.adapter.getItem2(position);
                // getItem2 can yield null, and such taps are ignored.
                if (employee == null) {
                    return;
                }
                // In multi-select mode only the confirm button submits; a tap here does not
                // finish.
                if (!CommissionEmployeeFragment.this.multiSelect) {
                    CommissionEmployeeFragment.this.finishWithEmployee(employee);
                }
            }
        });
        // Preselected employees appear selected as soon as the list is shown.
        this.adapter.setSelected(this.selectedEmployees);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Sends the order id under a key matching multiType, the selection as a JSON string in
     * employee_list, and ave_deduct fixed at 1; two selected guids 11 and 12 give
     * [{"employee_guid":"11"},{"employee_guid":"12"}].
     */
    private void submitCommission() {
        String url;
        ArrayList params = new ArrayList();
        if (this.multiType == 1) {
            url = NetUtils.buildCarwashingUrl(ApiPaths.dispatchOrderV1Path);
            params.add(new BasicNameValuePair("service_order_guid", "" + this.orderGuid));
        } else if (this.multiType == 3) {
            url = NetUtils.buildCarwashingUrl(ApiPaths.resetEntityOrderSalesmanPath);
            params.add(new BasicNameValuePair("entity_order_guid", "" + this.orderGuid));
        } else if (this.multiType == 2) {
            url = NetUtils.buildCarwashingUrl(ApiPaths.resetServiceOrderSalesmanPath);
            params.add(new BasicNameValuePair("service_order_guid", "" + this.orderGuid));
        } else {
            url = "";
        }
        Iterator<Employee> it = this.adapter.getSelected().iterator();
        JSONArray employeeArray = new JSONArray();
        // The try wraps the whole loop, so a JSONException stops adding further employees, but the
        // request is still sent with those already added.
        try {
            while (it.hasNext()) {
                JSONObject employeeObject = new JSONObject();
                employeeObject.put("employee_guid", "" + it.next().guid);
                employeeArray.put(employeeObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add(new BasicNameValuePair("employee_list", employeeArray.toString()));
        params.add(new BasicNameValuePair("ave_deduct", "1"));
        HttpManager.getInstance().newCall(url, params).enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult task) {
                // On success this screen closes, any open CollectOrderDetailsActivity is finished
                // through ActivityStack, and a toast is shown.
                if (task.isSuccessful(CommissionEmployeeFragment.this.activity)) {
                    CommissionEmployeeFragment.this.finishByAnim();
                    ActivityStack.getInstance().finishActivity(CollectOrderDetailsActivity.class);
                    Utils.showToast("提成修改成功");
                }
            }

            @Override
            protected void onFailure(Call call, Exception e) {
            }
        });
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.activity = context;
        Intent intent = context.getIntent();
        byte[] defaultData = intent.getByteArrayExtra("extra_default");
        if (defaultData != null) {
            Parcel defaultParcel = Parcel.obtain();
            defaultParcel.unmarshall(defaultData, 0, defaultData.length);
            defaultParcel.setDataPosition(0);
            Employee employee = new Employee();
            employee.readFromParcel(defaultParcel);
            // Added before the multi-employee list, so the default employee sits at index 0, which
            // finishWithEmployee echoes back.
            this.selectedEmployees.add(employee);
            defaultParcel.recycle();
        }
        // A missing MULTI_TYPE gives 0, which matches no endpoint in submitCommission.
        this.multiType = intent.getIntExtra("MULTI_TYPE", 0);
        this.orderGuid = intent.getLongExtra("SERVICE_OR_ENTITY_GUID", 0L);
        byte[] extra = intent.getByteArrayExtra("EXTRA_MULTI_EMPLOYEE");
        if (extra != null) {
            // Parcel holds the employee count followed by the employees
            Parcel multiParcel = Parcel.obtain();
            multiParcel.unmarshall(extra, 0, extra.length);
            multiParcel.setDataPosition(0);
            // The count is the parcel's first int; zero or a negative value adds no employees.
            int count = multiParcel.readInt();
            for (int index = 0; index < count; index++) {
                Employee employee = new Employee();
                employee.readFromParcel(multiParcel);
                this.selectedEmployees.add(employee);
            }
            multiParcel.recycle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commission_employee, container, false);
        initViews(view);
        // mCreated and mShowing come from BaseFragment; if the page was shown before its view
        // existed, the deferred onShowPage runs here.
        this.mCreated = true;
        if (this.mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that onShowPage does not start a load for a view that is gone.
        this.mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; the loadTask guard absorbs an overlap with onShowPage.
        loadEmployees();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Loads only once initViews has created the adapter that the result is written into.
        if (this.mCreated) {
            loadEmployees();
        }
    }
}
