/*
 * Wraps BluetoothPrinter calls for PrinterActivity: connecting a device, checking a saved address
 * and printing bytes. printBytes puts a single byte array into a list. printWithConnection prints
 * at once when the device is already connected. Otherwise it first connects, falling back to the
 * saved printer address when no device was given, and prints from the connect callback. Progress,
 * connection refresh and the success dialog go through the activity field, which is null-checked
 * before every use.
 */
package com.draveto.auto.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;
import android.widget.Button;

import app.prefs.PreferenceHelper;
import com.draveto.auto.InitApp;
import com.draveto.auto.util.AppLog;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import printer.BluetoothPrinter;

public class PrinterManager {
    private PrinterActivity activity;
    /**
     * Fetched lazily, only when a print must resolve the saved address.
     */
    private BluetoothAdapter bluetoothAdapter;
    public PrinterManager(PrinterActivity activity) {
        WeakReference<PrinterActivity> reference = new WeakReference<>(activity);
        this.activity = reference.get();
    }

    /**
     * 连接打印机
     */
    public void connect(BluetoothDevice device, TaskListener listener) {
        BluetoothPrinter.connect(device, listener);
    }

    /**
     * 根据mac地址检查连接，已连接时回调listener
     */
    public boolean connectByAddress(String address, TaskListener listener) {
        // A null or empty address returns false without touching BluetoothPrinter or the listener.
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        boolean status = BluetoothPrinter.isAddressConnected(address);
        // The listener is called only on a live connection, with a one-element array holding true;
        // callers learn of a missing connection only from the return value.
        if (status && listener != null) {
            listener.onResult(new Boolean[]{status});
        }
        return status;
    }

    /**
     * Two paths: print immediately on an existing connection, or connect first and print inside
     * the connect callback.
     */
    public void printWithConnection(BluetoothDevice curentDevice, final ArrayList<byte[]> data) {
        if (BluetoothPrinter.isDeviceConnected(curentDevice)) {
            AppLog.debugWithTag("printer", "PrinterManger.isConnect(curentDevice) is Ture");
            try {
                BluetoothPrinter.print(data);
                if (activity != null) {
                    activity.showPrintSuccessDialog();
                }
            } catch (Exception e) {
                Utils.showToast("蓝牙连接错误，请重新连接");
                BluetoothPrinter.disconnect();
                e.printStackTrace();
            }
        } else {
            AppLog.debugWithTag("printer", "PrinterManger.isConnect(curentDevice) is False");
            // Only a null device triggers the lookup. If the saved address is also empty,
            // curentDevice stays null when connect is called.
            if (curentDevice == null) {
                // 如果没有保存设备,则从首选项读取匹配mac地址
                String address = PreferenceHelper.getString2(InitApp.getContext(), PreferenceHelper.printerAddressKey, "");
                if (bluetoothAdapter == null) {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                if (!TextUtils.isEmpty(address)) {
                    curentDevice = bluetoothAdapter.getRemoteDevice(address);
                }
            }
            // 连接后打印
            BluetoothPrinter.connect(curentDevice, new TaskListener() {
                @Override
                public void onStarted() {
                    if (activity != null) {
                        activity.showProgress("请稍候...");
                    }
                }

                @Override
                public void onResult(Object[] result) {
                    onConnected((BluetoothSocket[]) result);
                }

                // The progress dialog is closed and the activity's status refreshed before
                // printing, so the connected printer is already shown when the success dialog
                // appears.
                public void onConnected(BluetoothSocket... socket) {
                    if (activity != null) {
                        activity.dismissProgress();
                        activity.refreshConnection();
                    }
                    try {
                        BluetoothPrinter.print(data);
                        if (activity != null) {
                            activity.showPrintSuccessDialog();
                        }
                    } catch (Exception e) {
                        Utils.showToast("蓝牙连接错误，请重新连接");
                        BluetoothPrinter.disconnect();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(Object prog) {
                    Utils.showToast("连接失败");
                    if (activity != null) {
                        activity.dismissProgress();
                    }
                }
            });
        }
    }

    /**
     * 打印
     */
    public void printBytes(BluetoothDevice device, byte[] sendByteArray) {
        ArrayList<byte[]> data = new ArrayList<>();
        data.add(sendByteArray);
        printWithConnection(device, data);
    }

    public void updateButtonText(Button button, List<BluetoothDevice> data) {
        // The list must be non-null. Any paired device selects printer_manager_text_2, and an
        // empty list selects printer_manager_text.
        if (data.size() > 0) {
            button.setText(R.string.printer_manager_text_2);
        } else {
            button.setText(R.string.printer_manager_text);
        }
    }

}
