/*
 * Keeps one shared loader that starts background tasks for the first entity item, the first
 * service item and the pay-type list, and shows pay-type and commission dialogs on the current
 * activity. Each getInstance call rebinds the activity, so loads and dialogs use whichever caller
 * came last, and release() clears it. Each load method keeps its task in a field that acts as an
 * in-flight marker: a second call while that task runs returns at once and its listener is never
 * called. Pay types are also cached in items and announced by the local broadcast
 * "action_paytype_loaded", which an open PayTypeDialog waits for when it opened before the cache
 * was filled.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.purchase.task.QueryStorefrontPayTypeTask;
import app.purchase.ui.ItemListAdapter;
import app.reminder.CommissionEmployeeFragment;
import app.ui2.PartyInfo;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.model.QueryInfo;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.business.data.thread.EntitySearchTask;
import com.draveto.auto.business.data.thread.ServiceItemThread;
import com.draveto.auto.business.ui.fragment.DeductAdapter;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ItemDataLoader {
    private static ItemDataLoader instance;

    private Activity activity;

    /**
     * Pay-type cache filled by loadPayTypes and read by PayTypeDialog; it stays null until the
     * first pay-type result arrives.
     */
    private ArrayList items;

    private EntitySearchTask entityTask = null;
    private ServiceItemThread serviceTask = null;
    private QueryStorefrontPayTypeTask payTypeTask;

    private ItemDataLoader() {
    }

    /**
     * The instance is created once; later calls only swap the activity.
     */
    public static ItemDataLoader getInstance(Activity activity) {
        if (instance == null) {
            synchronized (ItemDataLoader.class) {
                if (instance == null) {
                    instance = new ItemDataLoader();
                }
            }
        }
        instance.updateActivity(activity);
        return instance;
    }

    /**
     * The field ends up holding the activity itself, so it stays set until release() or the next
     * getInstance call replaces it.
     */
    private void updateActivity(Activity activity) {
        WeakReference<Activity> ref = new WeakReference<>(activity);
        this.activity = ref.get();
    }

    public void loadEntityItems(final TaskListener listener) {
        if (entityTask != null) {
            return;
        }

        // Searches with an empty query for page 1 of 10 results, and only the first hit is passed
        // on.
        QueryInfo queryInfo = new QueryInfo();
        queryInfo.q = "";
        queryInfo.page_index = 1;
        queryInfo.page_size = 10;

        entityTask = new EntitySearchTask(
                activity,
                new ConfirmCallback() {
                    @Override
                    public void onResult(TaskResult result, final Object... data) {
                        // The in-flight marker is cleared on every result, successful or not.
                        entityTask = null;
                        // The field is read once so the null check and runOnUiThread use the same
                        // reference even if release() clears the field meanwhile.
                        final Activity current = activity;
                        // A failed search, a released activity or an empty list all end without
                        // calling the listener.
                        if (result.isSuccessful() && current != null) {
                            final ArrayList items = (ArrayList) data[0];
                            current.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (items.size() > 0 && listener != null) {
                                        listener.onResult(new EntityItem[]{(EntityItem) items.get(0)});
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onTaskStarted() {

                    }
                },
                queryInfo,
                -1,
                1,
                0);
        entityTask.start();
    }

    public void loadPayTypes(final TaskListener listener) {
        if (payTypeTask != null) {
            return;
        }

        // The activity must be set here, since the application context is taken from it; the
        // application context lets the task and the broadcast outlive the activity.
        final Context appContext = activity.getApplicationContext();
        payTypeTask = new QueryStorefrontPayTypeTask(appContext,
                new QueryStorefrontPayTypeTask.StorefrontPayTypeCallback() {
                    @Override
                    public void onResult(TaskResult result, Object... data) {
                        // The list is taken from data[0] whatever the result status.
                        final ArrayList<PartyInfo> items = (ArrayList<PartyInfo>) data[0];
                        payTypeTask = null;
                        HttpManager.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The cache is filled before the broadcast is sent, because the
                                // dialog's receiver reads items when the broadcast arrives.
                                ItemDataLoader.this.items = items;
                                if (items.size() > 0 && listener != null) {
                                    listener.onResult(new PartyInfo[]{items.get(0)});
                                }

                                LocalBroadcastManager lbh = LocalBroadcastManager.getInstance(appContext);
                                lbh.sendBroadcast(new Intent("action_paytype_loaded"));
                            }
                        });
                    }

                    @Override
                    public void onTaskStarted() {

                    }
                });
        payTypeTask.start();
    }

    public void loadServiceItems(final TaskListener listener) {
        if (serviceTask != null) {
            return;
        }

        // Both callbacks below hand the first service item to the listener, but only onResult
        // clears serviceTask, so a new load can start only after onResult has arrived.
        serviceTask = new ServiceItemThread(
                activity,
                new ServiceItemThread.ServiceItemCallback() {
                    @Override
                    public void onServiceItemsLoaded(final ArrayList items) {
                        final Activity current = activity;
                        // After release() the loaded items are dropped without calling the
                        // listener.
                        if (current == null) {
                            return;
                        }
                        current.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (items.size() > 0 && listener != null) {
                                    listener.onResult(new ServiceItem[]{(ServiceItem) items.get(0)});
                                }
                            }
                        });
                    }

                    @Override
                    public void onResult(TaskResult result, Object... data) {
                        final ArrayList items = (ArrayList) data[0];
                        // As with the entity search, the marker is cleared on every result,
                        // successful or not.
                        serviceTask = null;
                        HttpManager.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (items.size() > 0 && listener != null) {
                                    listener.onResult(new ServiceItem[]{(ServiceItem) items.get(0)});
                                }
                            }
                        });
                    }

                    @Override
                    public void onTaskStarted() {

                    }
                },
                "",
                0
        );
        serviceTask.start();
    }

    /**
     * Running entity and service loads stop delivering once this runs, since their callbacks check
     * for a null activity; loadPayTypes and the dialogs need getInstance to set an activity first.
     */
    public void release() {
        activity = null;
    }

    public void showDeductDialog(DeductInfo deductInfo, DeductAdapter deductAdapter, boolean fromOwner) {
        // The dialog is built before the check, but it is shown only while the activity is not
        // finishing.
        DeductDialog dialog = new DeductDialog(activity, deductInfo, deductAdapter, fromOwner);
        if (!activity.isFinishing()) {
            Utils.showDialog(dialog);
        }
    }

    public void showPayTypeDialog(final TaskListener listener) {
        PayTypeDialog dialog = new PayTypeDialog(activity, listener);
        if (!activity.isFinishing()) {
            Utils.showDialog(dialog);
        }
    }

    /**
     * Lists the cached pay types and passes the tapped one to the listener; as an inner class it
     * reads the loader's items and activity directly.
     */
    private class PayTypeDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
        private ListView listView;
        private ItemListAdapter adapter;

        private BroadcastReceiver receiver;

        public PayTypeDialog(Context context, final TaskListener listener) {
            super(context, R.style.dialog);
            setContentView(R.layout.dlg_fluid_2_titlebar_listview);

            setCancelable(false);
            setCanceledOnTouchOutside(true);

            setOnKeyListener(this);

            adapter = new ItemListAdapter(activity);
            // With an empty cache the list starts empty and is refilled when the broadcast
            // arrives. The receiver is unregistered on dismiss so a closed dialog is not updated.
            if (items == null || items.size() <= 0) {
                // Pay types not loaded yet: refresh the list once loading finishes
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (items != null && items.size() > 0) {
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                };

                LocalBroadcastManager lbh = LocalBroadcastManager.getInstance(activity);
                lbh.registerReceiver(receiver, new IntentFilter("action_paytype_loaded"));

                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LocalBroadcastManager lbh = LocalBroadcastManager.getInstance(activity);
                        lbh.unregisterReceiver(receiver);
                    }
                });

                // The null listener leaves the broadcast as the only way the list gets filled. If
                // a pay-type load is already running, this call returns at once and that load's
                // broadcast still refreshes the list.
                loadPayTypes(null);
            } else {
                adapter.setItems(items);
            }

            listView = (ListView) findViewById(R.id.listview);
            listView.setAdapter(adapter);
            listView.setEmptyView(findViewById(R.id.datalist_empty));
            // A tap on any row dismisses the dialog; the listener is called only when the position
            // maps to a non-null item.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PartyInfo item = adapter.getItemAt(position);
                    if (item != null && listener != null) {
                        listener.onResult(new PartyInfo[]{item});
                    }

                    dismiss();
                }
            });

            findViewById(R.id.button_close).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.button_close: {
                    dismiss();
                    break;
                }
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Any event other than a key release is consumed, so key-down never reaches default
            // handling; on release, back dismisses and other keys are passed on by returning
            // false.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    dismiss();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Edits the commission amount for one employee and hands the result to the adapter; tapping
     * the name instead opens an employee picker.
     */
    private class DeductDialog extends Dialog implements View.OnClickListener {
        private TextView nameView;
        private EditText deductInput;

        private final DeductInfo deductInfo;
        private final DeductAdapter callback;
        private final boolean fromOwner;

        public DeductDialog(Context context, DeductInfo deductInfo, DeductAdapter callback, boolean fromOwner) {
            super(context, R.style.dialog);
            setContentView(R.layout.dlg_deduct);

            setCancelable(false);
            setCanceledOnTouchOutside(true);

            this.deductInfo = deductInfo;
            this.callback = callback;
            this.fromOwner = fromOwner;

            nameView = (TextView) findViewById(R.id.cf_deduct_name);
            nameView.setText(deductInfo.employee_name);

            deductInput = (EditText) findViewById(R.id.cf_deduct_amount);
            // The field starts with the current amount as formatted by Utils.formatNumber.
            deductInput.setText(Utils.formatNumber(deductInfo.deduct));

            findViewById(R.id.cf_deduct_name).setOnClickListener(this);
            findViewById(R.id.button_close).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.button_close: {
                    // A new DeductInfo is built instead of editing the one passed in, so the
                    // caller's object is untouched until updateOrAddDeduct receives the copy.
                    DeductInfo deductInfo = new DeductInfo();
                    deductInfo.employee_guid = this.deductInfo.employee_guid;
                    deductInfo.employee_name = this.deductInfo.employee_name;

                    // Input that fails to parse leaves deduct at the new object's initial value,
                    // and the check below then decides.
                    try {
                        deductInfo.deduct = Utils.parseDouble(deductInput.getText().toString());
                    } catch (Exception e) {
                    }

                    // Amounts under one cent are rejected and the dialog stays open: "0.005" shows
                    // the toast, while "12.5" is sent to the adapter and closes the dialog.
                    if (deductInfo.deduct < 0.01) {
                        Utils.showToast(activity, "提成金额不能小于0.01元");
                    } else {
                        callback.updateOrAddDeduct(deductInfo);
                        dismiss();
                    }
                    break;
                }
                case R.id.cf_deduct_name: {
                    // The employee travels as marshalled Parcel bytes under "extra_default" to a
                    // SmartFragmentActivity that hosts CommissionEmployeeFragment, named by class.
                    Employee employee = new Employee();
                    employee.guid = deductInfo.employee_guid;
                    employee.name = deductInfo.employee_name;
                    Parcel parcel = Parcel.obtain();
                    employee.writeToParcel(parcel);
                    parcel.setDataPosition(0);

                    final Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
                    intent.putExtra("extra_default", parcel.marshall());
                    // The request code is 41 when fromOwner is set and 42 otherwise, so the
                    // activity's result handling can tell the two callers apart.
                    activity.startActivityForResult(intent, fromOwner ? 41 : 42);
                    activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);

                    // The dialog closes right after launching the picker, so the chosen employee
                    // must come back through the activity result, not through this dialog.
                    dismiss();
                    break;
                }
            }
        }
    }

}
