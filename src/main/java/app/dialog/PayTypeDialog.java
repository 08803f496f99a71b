/*
 * Lists the storefront's payment types and reports the chosen one through PayTypeListener. When no
 * types are cached, the constructor starts QueryStorefrontPayTypeTask and registers a local
 * broadcast receiver. The task's result is posted to the HttpManager handler, stored in payTypes
 * and announced with action_paytype_loaded, which makes the receiver fill the adapter. Picking a
 * row, the negative button and the back key all end in dismiss, and dismissing unregisters the
 * receiver.
 */
package app.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;

import java.util.ArrayList;

import app.callback.HttpManager;
import app.purchase.task.QueryStorefrontPayTypeTask;
import app.purchase.ui.ItemListAdapter;
import app.ui2.PartyInfo;

public class PayTypeDialog extends Dialog implements View.OnClickListener,
        DialogInterface.OnKeyListener {
    private Context context;
    private ItemListAdapter adapter;
    private PayTypeListener listener;
    private BroadcastReceiver receiver;
    /**
     * Raw list whose items are cast to PartyInfo when reported; it is assigned only by the load
     * callback.
     */
    private ArrayList payTypes;
    /**
     * Non-null while a query is running; loadPayTypes returns early in that case, so one dialog
     * never runs two queries at once.
     */
    private QueryStorefrontPayTypeTask loader;

    public PayTypeDialog(Context context, PayTypeListener listener) {
        super(context, R.style.AppDialog);

        this.context = context;
        this.listener = listener;

        setContentView(R.layout.dialog_pay_type_2);
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setOnKeyListener(this);

        adapter = new ItemListAdapter(this.context);
        if (payTypes != null && payTypes.size() > 0) {
            adapter.setItems(payTypes);
        } else {
            loadPayTypes();

            // The receiver fills the adapter only after the result has been stored, since the
            // broadcast is sent after payTypes is assigned in the same posted runnable.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (payTypes != null && payTypes.size() > 0) {
                        adapter.setItems(payTypes);
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver,
                    new IntentFilter("action_paytype_loaded"));
            // The receiver is unregistered on dismiss; this listener is only installed on the
            // loading path where the receiver exists.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    LocalBroadcastManager.getInstance(PayTypeDialog.this.context).unregisterReceiver(receiver);
                }
            });
        }
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        View emptyView = findViewById(R.id.tv_empty);
        // Until the adapter has items, the list shows tv_empty instead.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                PartyInfo partyInfo = adapter.getItemAt(i);
                // A null entry still dismisses the dialog but reports nothing.
                if (partyInfo != null && PayTypeDialog.this.listener != null) {
                    PayTypeDialog.this.listener.onPayTypeSelected(partyInfo);
                }
                dismiss();
            }
        });

        findViewById(R.id.negativeButton).setOnClickListener(this);
    }

    private void loadPayTypes() {
        if (loader != null) {
            return;
        }

        loader = new QueryStorefrontPayTypeTask(context, new QueryStorefrontPayTypeTask.StorefrontPayTypeCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult result, Object... items) {
                // The first vararg is taken as the list of types, and loader is cleared so a later
                // call can query again.
                final ArrayList types = (ArrayList) items[0];
                loader = null;
                HttpManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        payTypes = types;
                        // As soon as types arrive, the first one is reported as selected without a
                        // tap, so the caller receives a default choice even if the user picks
                        // nothing.
                        if (types.size() > 0) {
                            if (listener != null) {

                                listener.onPayTypeSelected((PartyInfo) types.get(0));
                            }
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_paytype_loaded"));
                    }
                });
            }
        });
        loader.start();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.negativeButton) {
            dismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key-downs are consumed; only the back key's release dismisses.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    public interface PayTypeListener {
        public void onPayTypeSelected(PartyInfo partyInfo);
    }

}
