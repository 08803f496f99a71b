/*
 * Shows a service order decoded from the host activity's intent, lets the user tick employees in a
 * grid, and submits them as a dispatch for that order. onAttach decodes the order, onCreate binds
 * the print service, and onCreateView builds the views and triggers the worker load through
 * onShowPage. Worker loading and submission run on background task threads whose callbacks post UI
 * work to the shared main-thread handler. Each task field doubles as a running flag that the
 * callback clears. An EventBus subscription keeps the shown plate number in step with MsgEvent
 * updates.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.draveto.auto.R;
import app.callback.ConfirmCallback;
import app.device.status.DeviceErrorCode;
import app.fragment.BaseFragment;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.business.data.thread.OrderDispatchThread;
import com.draveto.auto.business.data.thread.QueryServiceOrderEmployeesTask;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.business.ui.activity.ServiceItemAdapter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostGridView;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

public class NewPurchaseOrderFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created on the main thread with the fragment. Task callbacks and the service connection post
     * UI work through it, and onDestroy empties its queue.
     */
    final Handler handler = new Handler();
    private ServiceOrder order;
    /*工作人员*/
    private ServiceItemAdapter workerAdapter;
    private AtMostGridView workerGrid;
    private TextView plateNumberView;

    /**
     * Non-null while a worker query runs, so repeated starts are ignored. The task's result
     * callback resets it to null.
     */
    private QueryServiceOrderEmployeesTask loadTask;
    /**
     * Same guard as loadTask, for the dispatch submission.
     */
    private OrderDispatchThread submitTask;

    private Context context;

    /**
     * Set when the print service connects and cleared again on disconnect.
     */
    private GpService printService = null;
    private PrintServiceConnection printConnection = new PrintServiceConnection();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onCreate, which runs later, needs it to bind the print service.
        context = activity.getApplicationContext();
        workerAdapter = new ServiceItemAdapter(context);

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        // The order arrives as raw Parcel bytes and the extra must be present, since its length is
        // read. The position is reset so readFromParcel reads from the start, and the parcel is
        // recycled once the order is filled.
        byte[] data = intent.getByteArrayExtra("extra_order_data");
        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        this.order = new ServiceOrder();
        this.order.readFromParcel(parcel);
        parcel.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(context, GpPrintService.class);
        // BIND_AUTO_CREATE starts the service if needed. onDestroy unbinds with this same
        // connection object.
        context.bindService(intent, printConnection, Context.BIND_AUTO_CREATE);
    }

    class PrintServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Wraps the binder in the AIDL proxy, then posts the status query to the handler
            // instead of running it inline.
            printService = GpService.Stub.asInterface(iBinder);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    queryPrinterStatus();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            printService = null;
        }
    }

    private void queryPrinterStatus() {
        int status = 0;
        try {
            // The returned int is used as an index into DeviceErrorCode.values(). If the remote
            // call throws, status stays 0 and the first constant is picked.
            status = printService.openPort(0, 3, "192.168.1.200", 9100);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        DeviceErrorCode deviceStatus = DeviceErrorCode.values()[status];
        // the status is read but not acted upon
        if (deviceStatus != DeviceErrorCode.SUCCESS) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_purchase_order, container, false);
        initViews(view);
        // Pairs with the unregister in onDestroy and lets onPlateNumChange receive events.
        EventBus.getDefault().register(this);
        // The flags are inherited. If the page was shown before the view existed, onShowPage is
        // replayed now so the workers load.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // After unbinding the print service, any runnables still queued on the handler are
        // dropped.
        context.unbindService(printConnection);
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        // Loading waits until the view exists. Before that, onCreateView replays this call.
        if (mCreated) {
            loadWorkers();
        }
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    private void submitOrder() {
        // A second tap while a dispatch is in flight does nothing.
        if (submitTask != null) {
            return;
        }

        // The order guid and the currently selected employees are captured when the thread is
        // built. In the result, 200 closes the activity with the close animation. 206 shows a
        // toast with desc, or a default message if desc is empty. Any other code goes to
        // handleStatusCode.
        submitTask = new OrderDispatchThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null when the fragment has detached before the posted runnable runs.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if(taskResult.statusCode == 200){
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                        }else if(taskResult.statusCode == 206) {
                            Utils.showToast(activity, TextUtils.isEmpty(taskResult.desc) ?"至少选择一名员工" : taskResult.desc);
                        }else{
                            // 未知错误
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
                // Cleared on the callback's thread right after posting, so a later tap can start a
                // new submission.
                submitTask = null;
            }
        }, this.order.guid, workerAdapter.getSelectedEmployees());
        submitTask.start();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_complete:
                // Checked locally so no thread starts with an empty selection.
                if (workerAdapter.getSelectedEmployees().size() == 0) {
                    Utils.showToast(getContext().getApplicationContext(), "至少选择一名员工");
                    return;
                }
                submitOrder();
                break;
            case R.id.plate_number:
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(activity, CarInfoActivity.class);
                // Passes the raw plate_num, while the label on screen shows plateNumberToString().
                intent.putExtra("extra_plate_number", this.order.carInfo.plate_num);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
        }
    }

    /*初始化view*/
    private void initViews(View view) {
        ActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.finish();
                activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });

        plateNumberView = view.findViewById(R.id.plate_number);
        // Needs the order decoded in onAttach. The remark row is only made visible, trimmed and
        // prefixed, when remark is non-empty.
        plateNumberView.setText(this.order.carInfo.plateNumberToString());
        if(!TextUtils.isEmpty(this.order.remark)) {
            ((TextView)view.findViewById(R.id.remark)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.remark)).setText("备注：" + this.order.remark.trim());
        }
        ((TextView)view.findViewById(R.id.category_name)).setText(this.order.service_item_name);
        plateNumberView.setOnClickListener(this);

        workerGrid = view.findViewById(R.id.service_item_grid);
        workerGrid.setAdapter(workerAdapter);
        workerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the row's checkbox and the employee's selected flag in step.
                // notifyDataSetChanged then redraws the grid from the adapter's data.
                CheckBox cb = view.findViewById(R.id.selected);
                if (cb == null) {
                    return;
                }
                if (cb.isChecked()) {
                    cb.setChecked(false);
                    workerAdapter.getEmployee(position).selected = false;
                } else {
                    cb.setChecked(true);
                    workerAdapter.getEmployee(position).selected = true;
                }
                workerAdapter.notifyDataSetChanged();
            }
        });

        view.findViewById(R.id.btn_complete).setOnClickListener(this);
    }

    private void loadWorkers() {
        if (loadTask != null) {
            return;
        }
        loadTask = new QueryServiceOrderEmployeesTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... os) {
                // The payload is cast on the task's thread before posting. It is only applied to
                // the adapter when the status is 200.
                final ArrayList employees = (ArrayList) os[0];
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            workerAdapter.setEmployees(employees);
                            workerAdapter.notifyDataSetChanged();
                        } else {
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
                // Reset after posting so a later onShowPage can query again.
                loadTask = null;
            }
        }, this.order.guid);
        loadTask.start();
    }

    @Subscribe
    public void onPlateNumChange(MsgEvent msgEvent) {
        // Only events whose what is 204 are handled. The payload is cast to String and stored as
        // the plate number, and the label is refreshed only if the view has been built.
        if (msgEvent.getWhat() == 204) {
            order.carInfo.plate_num = (String)msgEvent.getData();
            if (plateNumberView != null) {
                plateNumberView.setText(order.carInfo.plateNumberToString());
            }
        }
    }
}
