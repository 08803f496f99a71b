/*
 * Lets the user pick a paired Bluetooth printer and send a prebuilt byte array to it. initData
 * takes the print bytes from a bundle extra. initView wires the device list, the Bluetooth
 * settings button and the print button. onResume refills the list with paired devices and
 * re-checks the saved printer's connection through PrinterManager. Tapping a device marks it and
 * connects; tapping print hands selectedDevice and the bytes to PrinterManager, which calls back
 * into showProgress, dismissProgress, refreshConnection and showPrintSuccessDialog. The current
 * printer is held both in selectedDevice and as the adapter's checked index, and the click handler
 * and the reconnect callback update both.
 */
package com.draveto.auto.print;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bluetooth.BluetoothHelper;
import app.prefs.PreferenceHelper;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.ConstructionOrderPrintActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MyBaseActivity;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import app.dialog.MessageDialog;

import java.util.List;

public class PrinterActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Callers put a Bundle under EXTRA_BUNDLE holding the print bytes under EXTRA_BYTE_ARRAY;
     * initData reads only that nesting.
     */
    public static String EXTRA_BUNDLE = "PRINTERACTIVITY_BUNDLE";
    public static String EXTRA_BYTE_ARRAY = "PRINTERACTIVITY_BYTEARRAY";
    /**
     * Stays null when the bundle or array is missing; the print button then only shows a toast.
     */
    private byte[] printData;
    private TextView statusText;
    /**
     * Null until a row is tapped or the saved printer is reported connected. printWithConnection
     * falls back to the saved address when it receives null.
     */
    private BluetoothDevice selectedDevice;
    private ProgressDialog progressDialog;
    private DeviceListAdapter deviceAdapter;
    private Button settingsButton;
    private PrinterManager printerManager;
    private MessageDialog printSuccessDialog;

    /**
     * The listener fires only when the saved address is non-empty and currently connected. An
     * empty address, or one that is not connected, leaves the status text and selection unchanged.
     */
    private void reconnectSavedPrinter() {
        String address = PreferenceHelper.getString2(this, PreferenceHelper.printerAddressKey, "");
        printerManager.connectByAddress(address, new TaskListener() {
            @Override
            public void onResult(Object[] result) {
                onStatusChecked((Boolean[]) result);
            }

            // Not an override; onResult casts its array and forwards here.
            public void onStatusChecked(Boolean... result) {
                String name = PreferenceHelper.getString2(PrinterActivity.this, PreferenceHelper.printerNameKey, "");
                statusText.setText(getString(R.string.printer_str) + name);

                List<BluetoothDevice> devices = deviceAdapter.getData();
                // BluetoothDevice equality compares hardware addresses, so indexOf finds the
                // paired row for the saved address. If the device is not in the paired list, the
                // index is -1 and no row is checked, but selectedDevice is still set.
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                final int index = devices.indexOf(device);
                if (index >= 0) {
                    deviceAdapter.setSelectedIndex(index);
                    deviceAdapter.notifyDataSetChanged();
                }
                selectedDevice = device;
            }
        });
    }

    /**
     * Connects to a tapped device. onStarted shows the blocking progress dialog, onResult means
     * connected, and onProgress is handled as a lost connection; both of the latter close the
     * dialog.
     */
    private void connectPrinter(BluetoothDevice device) {
        printerManager.connect(device, new TaskListener() {
            @Override
            public void onStarted() {
                showProgress("请稍候...");
            }

            @Override
            public void onResult(Object[] result) {
                onConnected((BluetoothSocket[]) result);
            }

            public void onConnected(BluetoothSocket... result) {
                dismissProgress();
                String name = device.getName();
                statusText.setText(getString(R.string.printer_str) + name);
                Utils.showToast(name + "连接成功");
            }

            @Override
            public void onProgress(Object progress) {
                dismissProgress();
                Utils.showToast("蓝牙已断开连接，请重试");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_printer;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
        if (bundle != null) {
            printData = bundle.getByteArray(EXTRA_BYTE_ARRAY);
        }
    }

    @Override
    protected void initView() {
        ActionBar toolbar = findViewById(R.id.toolbar);
        toolbar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        RecyclerView devicesListView = findViewById(R.id.devices_list);

        settingsButton = findViewById(R.id.bottom_button_left);
        statusText = findViewById(R.id.text_status);
        settingsButton.setOnClickListener(this);

        Button printButton = findViewById(R.id.bottom_button_right);
        printButton.setOnClickListener(this);

        // Starts with no data; onResume supplies the paired devices.
        deviceAdapter = new DeviceListAdapter(this, null);
        deviceAdapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
                // The check mark moves before connecting, so it stays on the tapped row even if
                // the connection then fails.
                deviceAdapter.setSelectedIndex(position);
                deviceAdapter.notifyDataSetChanged();

                BluetoothDevice device = deviceAdapter.getItem2(position);
                if (device != null) {
                    selectedDevice = device;

                    connectPrinter(device);
                }
            }
        });

        DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        devicesListView.addItemDecoration(decoration);
        devicesListView.setAdapter(deviceAdapter);
        devicesListView.setLayoutManager(new LinearLayoutManager(this));

        printerManager = new PrinterManager(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_button_left:
                // Opens the system Bluetooth settings; pairings made there show up when onResume
                // refills the list on return.
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                break;
            case R.id.bottom_button_right:
                // 打印票据
                final byte[] sendByteArray = printData;
                // Both a null and a zero-length array are rejected before PrinterManager is
                // called.
                if (sendByteArray != null && sendByteArray.length > 0) {
                    printerManager.printBytes(selectedDevice, sendByteArray);
                } else {
                    Utils.showToast("打印数据为空");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so the list tracks pairings changed while the activity was in
        // the background.
        final List<BluetoothDevice> devices = BluetoothHelper.getPairedDevices();
        if (deviceAdapter != null) {
            deviceAdapter.setData(devices);
        }
        // The settings button text depends on whether any paired device exists.
        printerManager.updateButtonText(settingsButton, devices);

        // 返回前台后，检查已保存的打印机连接状态
        reconnectSavedPrinter();
    }

    /**
     * One dialog is created lazily and reused. It cannot be cancelled by the user, so only
     * dismissProgress closes it; the message is replaced on every call.
     */
    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgress() {
        Utils.dismissDialog(progressDialog);
    }

    class DeviceListAdapter extends BaseRecyclerAdapter {
        /**
         * -1 means no row is checked; it is set only by the click handler and the saved-printer
         * callback.
         */
        private int selectedIndex = -1;

        public DeviceListAdapter(Context context, List data) {
            super(context, data, R.layout.item_device_list);
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        public void convert(BaseViewHolder helper, Object item, int position) {
            BluetoothDevice bd = (BluetoothDevice) item;
            bindItem(helper, bd, position);
        }

        public void bindItem(BaseViewHolder holder, BluetoothDevice item, int position) {
            holder.setText2(R.id.device_name, item.getName());
            CheckBox cb = (CheckBox) holder.findView(R.id.checkbox);
            // Only the row at selectedIndex is checked. Callers call notifyDataSetChanged after
            // changing the index so rows rebind.
            cb.setChecked(position == selectedIndex);
        }

        @Override
        public BluetoothDevice getItem2(int position) {
            return (BluetoothDevice) super.getItem2(position);
        }
    }

    /**
     * Built once and reused. "关闭" also finishes ConstructionOrderPrintActivity through
     * ActivityStack, while "继续打印" closes only this screen.
     */
    public void showPrintSuccessDialog() {
        if (printSuccessDialog == null) {
            printSuccessDialog = new MessageDialog(this, "打印数据发送成功");
            printSuccessDialog.positiveButton.setText("关闭");
            printSuccessDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dismissDialog(printSuccessDialog);
                    ActivityStack.getInstance().finishActivity(ConstructionOrderPrintActivity.class);
                    PrinterActivity.this.finish();
                    PrinterActivity.this.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            });
            printSuccessDialog.negativeButton.setText("继续打印");
            printSuccessDialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dismissDialog(printSuccessDialog);
                    PrinterActivity.this.finish();
                    PrinterActivity.this.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            });
        }
        Utils.showDialog(printSuccessDialog);
    }

    /**
     * Called by PrinterManager after a connection made for printing, so the status text and
     * checked row reflect the new link.
     */
    public void refreshConnection() {
        reconnectSavedPrinter();
    }
}
