/*
 * Keeps one Bluetooth socket in a static field shared by the whole process, so every caller prints
 * to the same printer. connect opens the socket on the HttpManager executor, saves the device
 * address and name on success, and reports back through a TaskListener posted to the HttpManager
 * handler. print hands data to PrintQueue, which writes it through write2.
 */
package printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.callback.HttpManager;
import app.prefs.PreferenceHelper;
import bluetooth.BluetoothHelper;

import com.draveto.auto.InitApp;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class BluetoothPrinter {
    /**
     * The socket is set by connect from BluetoothHelper.connectSocket. It is cleared by
     * disconnect, and by the checks below when Bluetooth is off or the device is null.
     */
    private static BluetoothSocket socket;
    private static BluetoothAdapter adapter;

    public BluetoothPrinter() {
    }
    static BluetoothSocket getSocket() {
        return socket;
    }

    static void setSocket(BluetoothSocket paramSocket) {
        socket = paramSocket;
    }

    static void notifyFailure(@Nullable final TaskListener paramTaskListener) {
        if (paramTaskListener != null) {

            // Failure reaches the listener as an onProgress call with an empty string, posted to
            // the handler thread.
            postFailure(paramTaskListener);

        }
    }

    static void notifySuccess(@Nullable final TaskListener paramTaskListener) {
        if (paramTaskListener != null) {
            postSuccess(paramTaskListener);
        }

    }

    public static void connect(final BluetoothDevice device, @Nullable final TaskListener listener) {
        // When Bluetooth is off or there is no device, the call returns after a toast and clearing
        // the socket, without invoking any listener callback.
        if (!BluetoothHelper.isBluetoothEnabled()) {
            Utils.showToast("蓝牙未打开");
            socket = null;
        } else if (device == null) {
            Utils.showToast("选中设备为空，请重试");
            socket = null;
        } else {
            if (listener != null) {
                listener.onStarted();
            }

            HttpManager.getExecutor().execute(new Runnable() {
                public void run() {
                    // An existing connection to the same address is reused and reported as success
                    // without opening a new socket.
                    if (!isDeviceConnected(device)) {
                        setSocket(BluetoothHelper.connectSocket(device));
                        if (isConnected()) {
                            String sDeviceAddress = device.getAddress();
                            String sDeviceName = device.getName();
                            Context context = InitApp.getAppContext();
                            // PrintQueue.flush reads the address saved here to reconnect when a
                            // print finds no connection.
                            PreferenceHelper.putString(context, PreferenceHelper.printerAddressKey, sDeviceAddress);
                            PreferenceHelper.putString(context, PreferenceHelper.printerNameKey, sDeviceName);
                            notifySuccess(listener);
                        } else {
                            notifyFailure(listener);
                        }
                    } else {
                        notifySuccess(listener);
                    }

                }
            });
        }
    }

    public static boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * Besides answering, this clears the socket when Bluetooth is off or the device is null, so
     * calling it can drop a live connection.
     */
    public static boolean isDeviceConnected(BluetoothDevice device) {
        if (!BluetoothHelper.isBluetoothEnabled()) {
            Utils.showToast("蓝牙未打开");
            socket = null;
            return false;
        } else if (device == null) {
            socket = null;
            return false;
        } else if (socket != null) {
            BluetoothDevice pairedDevice = socket.getRemoteDevice();
            if (pairedDevice != null) {
                // A socket connected to a different address counts as not connected, which makes
                // connect replace it.
                return pairedDevice.getAddress().equals(device.getAddress()) ? isConnected() : false;
            } else {
                return isConnected();
            }
        } else {
            return isConnected();
        }
    }

    public static boolean isAddressConnected(String deviceAddress) {
        if (!TextUtils.isEmpty(deviceAddress)) {
            if (adapter == null) {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }

            // BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for a malformed
            // address.
            BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
            return isDeviceConnected(device);
        } else {
            return false;
        }
    }

    private static void postFailure(final TaskListener listener) {
        if (listener != null) {
            HttpManager.getInstance().getHandler().post(new Runnable() {
                public void run() {
                    listener.onProgress("");
                }
            });
        }

    }

    private static void postSuccess(final TaskListener listener) {
        if (listener != null) {
            HttpManager.getInstance().getHandler().post(new Runnable() {
                public void run() {
                    listener.onResult(new BluetoothSocket[]{BluetoothPrinter.getSocket()});
                }
            });
        }

    }

    public static void print(ArrayList data) throws IOException {
        PrintQueue.getInstance().enqueue(data);
    }

    public static void disconnect() {
        if (socket != null) {
            try {
                socket.close();
                // The field is cleared only if close succeeds. After an IOException the old socket
                // stays in place.
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static void write2(byte[] data) throws IOException {
        // With no socket the bytes are dropped without an error. The stream is fetched from the
        // socket on every call.
        if (socket != null) {
            OutputStream os = socket.getOutputStream();
            os.write(data);
        }

    }
}
