/*
 * Lists the shops the user can switch to, leaving out the one that is currently active, and
 * switches when a row is tapped. A tap starts a ShopSwitchTask. Its callback moves to the UI
 * thread and then either enters the shop, opens a password prompt that runs a LoginThread, or lets
 * TaskResult handle the status. Entering a shop stores the chain and employee, starts a version
 * check, finishes all tracked activities and opens MainActivity. AppConstants.currentChainId is
 * global state that is read when filtering the list and written when entering a shop.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.network.task.LoginThread;
import app.network.task.ShopSwitchTask;
import app.prefs.PreferenceHelper;

import com.draveto.auto.ActivityStack;
import com.draveto.auto.AppConstants;
import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.main.data.model.ChainShop;
import com.draveto.auto.main.data.model.SwitchShopInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.util.PhoneDataSyncHelper;
import com.draveto.auto.util.Utils;

import java.util.Iterator;
import java.util.List;

public class ShopSwitchDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    private Activity activity;
    private Context context;

    private final TextView titleView;

    private ShopListAdapter adapter;
    private ListView listView;

    private ShopSwitchTask switchTask;

    private PhoneDataSyncHelper loadingDialog;

    public ShopSwitchDialog(Activity activity, String title, List shops) {
        super(activity, R.style.BaseDialog);
        this.activity = activity;
        // Preferences are read and written through the context from InitApp.getAppContext() rather than the
        // activity, so they do not depend on this dialog's activity being alive.
        this.context = InitApp.getAppContext();

        setContentView(R.layout.dialog_shopswitch_list);
        // Non-cancelable, so back does not cancel on its own; onKey dismisses the dialog on back
        // release instead, and outside touches still close it.
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setOnKeyListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        adapter = new ShopListAdapter(activity);
        adapter.setShops(shops);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Guards against a tap on a position past the adapter's list. The dialog is
                // dismissed right after the task starts, so results are handled through the stored
                // activity rather than this dialog's window.
                if (adapter.getShops().size() > position) {
                    startSwitchTask(adapter.getShop(position));
                    dismiss();
                } else {
                    Utils.showToast("门店列表异常，稍后请重试");
                }
            }
        });
    }

    private void startSwitchTask(SwitchShopInfo info) {
        // switchTask doubles as an in-flight flag: a second tap while a switch is running is
        // ignored, and the callback clears it when the result arrives.
        if (switchTask == null && info != null) {
            switchTask = new ShopSwitchTask(activity, new ShopSwitchCallback(this, info), info.chain_id);
            switchTask.start();
        }
    }

    /**
     * Sends the stored username, the lower-case MD5 hex of the typed password, the target chain
     * and the stored tenant id (0 if none is stored) on the HttpManager executor. LoginCallback
     * carries the password dialog so that it can be closed on success.
     */
    private void login(long chainId, String password, DialogInterface loginDialog) {
        String username = PreferenceHelper.getString2(context, "login_username", "");

        ChainShop shop = new ChainShop();
        shop.chainId = chainId;
        long tenantId = PreferenceHelper.getLong2(context, "key_tenant_id", 0);

        LoginThread loginThread = new LoginThread(InitApp.getAppContext(), username, Utils.md5(password).toLowerCase(), shop, tenantId,
                new LoginCallback(this, loginDialog, chainId));
        HttpManager.getExecutor().execute(loginThread);
    }

    // 切换门店成功
    private void enterShop(long chainId, Employee employee) {
        // Setting the global current chain makes later list filtering leave out this shop.
        AppConstants.currentChainId = chainId;

        PreferenceHelper.putString(context, "employee_name", employee.name);
        PreferenceHelper.putLong(context, "employee_guid", employee.guid);

        if (loadingDialog == null) {
            loadingDialog = new PhoneDataSyncHelper(activity, true);
        }
        // The sync helper is created once with the activity and reused on later calls.
        loadingDialog.checkVersion(true);

        // Every tracked activity is finished and MainActivity is started fresh for the new shop,
        // with a fade transition.
        ActivityStack.getInstance().finishAll();
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Builds a separate dialog on the activity, independent of this one, which was already
     * dismissed when the row was tapped. The hint is the chain name followed by a password suffix.
     * Empty input shows a toast and leaves the prompt open. Otherwise login runs, and the prompt
     * stays open until a successful result closes it.
     */
    private void showPasswordDialog(SwitchShopInfo info) {
        final Dialog dialog = new Dialog(activity, R.style.BaseDialog);
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_login, null, false);
        final EditText passwordInput = root.findViewById(R.id.password_input);
        passwordInput.setHint(info.chain_name + "密码");
        View cancelBtn = root.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.dismissDialog(dialog);
            }
        });
        View loginBtn = root.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable text = passwordInput.getText();
                if (TextUtils.isEmpty(text)) {
                    Utils.showToast("请输入密码");
                    return;
                }
                login(info.chain_id, text.toString(), dialog);
            }
        });
        dialog.setContentView(root);
        Utils.showDialog(dialog);
    }

    /**
     * Reapplies the current-shop filter through the adapter and refreshes the rows. The filter
     * removes entries from the passed list itself, so the caller's list is changed.
     */
    public void setShops(List shops) {
        if (adapter != null) {
            adapter.setShops(shops);
            adapter.notifyDataSetChanged();
        }
    }

    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Consumes every event that is not a key release, so keys act only on release. On release,
     * back dismisses the dialog and is consumed, while other keys return false and pass through.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    class ShopSwitchCallback extends ConfirmCallback {
        final ShopSwitchDialog dialog;
        final SwitchShopInfo info;

        ShopSwitchCallback(ShopSwitchDialog dialog, SwitchShopInfo info) {
            this.dialog = dialog;
            this.info = info;
        }

        @Override
        public void onTaskStarted() {
        }

        /**
         * The first extra object is cast to Employee before the status is checked. switchTask is
         * cleared so another switch can start, and the result is posted to the UI thread only
         * while the activity is not finishing.
         */
        @Override
        public void onResult(TaskResult result, Object... objects) {
            final Employee employee = (Employee) objects[0];
            dialog.switchTask = null;
            if (dialog.activity != null && !dialog.activity.isFinishing()) {
                dialog.activity.runOnUiThread(new ShopSwitchResultTask(this, result, employee));
            }
        }

        class ShopSwitchResultTask implements Runnable {
            final ShopSwitchCallback callback;
            final TaskResult result;
            final Employee employee;

            ShopSwitchResultTask(ShopSwitchCallback callback, TaskResult result, Employee employee) {
                this.callback = callback;
                this.result = result;
                this.employee = employee;
            }

            @Override
            public void run() {
                // Status 200 stores the new chain id and enters the shop, 231 opens the password
                // prompt for that chain, and any other status goes to handleStatusCode with the
                // activity.
                if (result.statusCode == 200) {
                    PreferenceHelper.putLong(dialog.context, "chain_id", callback.info.chain_id);
                    dialog.enterShop(callback.info.chain_id, employee);
                } else if (result.statusCode == 231) {
                    // 需要输入该门店的密码
                    dialog.showPasswordDialog(callback.info);
                } else {
                    result.handleStatusCode(dialog.activity);
                }
            }
        }
    }

    class LoginCallback extends ConfirmCallback {
        final ShopSwitchDialog dialog;
        final DialogInterface loginDialog;
        final long chainId;

        LoginCallback(ShopSwitchDialog dialog, DialogInterface loginDialog, long chainId) {
            this.dialog = dialog;
            this.loginDialog = loginDialog;
            this.chainId = chainId;
        }

        @Override
        public void onTaskStarted() {
        }

        @Override
        public void onResult(final TaskResult result, Object... objects) {
            // Hands the result to the HttpManager handler, so LoginResultTask runs on that
            // handler's thread rather than on the caller's.
            HttpManager.getInstance().getHandler().post(new LoginResultTask(this, result, objects));
        }

        class LoginResultTask implements Runnable {
            final LoginCallback callback;
            final TaskResult result;
            final Object[] objects;

            public LoginResultTask(LoginCallback callback, TaskResult result, Object[] objects) {
                this.callback = callback;
                this.result = result;
                this.objects = objects;
            }

            @Override
            public void run() {
                // On success the password prompt is closed and the shop is entered with the
                // Employee from objects[0]. On failure the prompt stays open for another try.
                if (result.isSuccessful()) {
                    if (callback.loginDialog != null) {
                        callback.loginDialog.dismiss();
                    }

                    Employee employee = (Employee) objects[0];
                    callback.dialog.enterShop(callback.chainId, employee);
                } else {
                    result.handleStatusCode(dialog.activity);
                }
            }
        }
    }


    /**
     * Rows are SwitchShopInfo items, and each row's id is its chain id.
     */
    public class ShopListAdapter extends BaseAdapter {
        private Context context;
        private List shops = null;

        public ShopListAdapter(Context context) {
            this.context = context;
        }

        public List getShops() {
            return shops;
        }

        /**
         * Returns null for a null list or an index past the end.
         */
        public SwitchShopInfo getShop(int index) {
            if (shops == null) {
                return null;
            }
            if (index >= shops.size()) {
                return null;
            }
            return (SwitchShopInfo) shops.get(index);
        }

        // 从列表中去掉当前所在门店
        public void setShops(List shops) {
            // Removes every entry whose chain_id equals AppConstants.currentChainId. If that value
            // is negative, it is first loaded from the stored chain_id, or -1 when nothing is
            // stored. For example, with current chain 5 and shops 3, 5 and 7, the list becomes 3
            // and 7. A null or empty list is kept as given.
            if (shops != null && shops.size() > 0) {
                Iterator i = shops.iterator();
                while (i.hasNext()) {
                    SwitchShopInfo shop = (SwitchShopInfo) i.next();
                    if (AppConstants.currentChainId < 0) {
                        AppConstants.currentChainId = PreferenceHelper.getLong2(context, "chain_id", -1);
                    }
                    if (shop.chain_id == AppConstants.currentChainId) {
                        i.remove();
                    }
                }
            }
            this.shops = shops;
        }

        @Override
        public int getCount() {
            return shops != null ? shops.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return shops.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The chain id doubles as the stable item id.
            return ((SwitchShopInfo) shops.get(position)).chain_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShopViewHolder holder = null;
            // A row is inflated only when no view is offered for reuse; otherwise the holder kept
            // in the tag supplies the title view. The chain name is trimmed before it is shown.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_shopswitch, null);
                holder = new ShopViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ShopViewHolder) convertView.getTag();
            }

            holder.shop = (SwitchShopInfo) shops.get(position);
            holder.nameView.setText(holder.shop.chain_name.trim());
            return convertView;
        }

        class ShopViewHolder {
            SwitchShopInfo shop;
            TextView nameView;
        }
    }

}
