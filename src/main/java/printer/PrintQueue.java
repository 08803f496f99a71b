/*
 * Buffers byte arrays in a single shared queue and writes them over BluetoothPrinter's socket.
 * enqueue appends a batch and flushes at once. Both methods synchronize on the instance, so
 * batches are written whole and in order.
 */
package printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import app.prefs.PreferenceHelper;

import com.draveto.auto.InitApp;
import com.draveto.auto.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PrintQueue {
    private static PrintQueue instance;
    private List pending = new ArrayList();
    private BluetoothAdapter adapter;

    private PrintQueue() {
    }

    public static PrintQueue getInstance() {
        if (instance == null) {
            synchronized(PrintQueue.class) {
                if (instance == null) {
                    instance = new PrintQueue();
                }
            }
        }

        return instance;
    }

    /**
     * A null batch just retries flushing whatever is already pending.
     */
    public synchronized void enqueue(ArrayList data) throws IOException {
        if (data != null) {
            this.pending.addAll(data);
        }

        this.flush();
    }

    public synchronized void flush() throws IOException {
        if (this.pending != null && this.pending.size() > 0) {
            // With no connection but a saved printer address, a background reconnect starts and
            // the data stays queued for a later enqueue or flush.
            if (!BluetoothPrinter.isConnected()) {
                // Reconnect to the last used printer and let the caller retry.
                Context context = InitApp.getAppContext();
                String sDeviceAddress = PreferenceHelper.getString2(context, PreferenceHelper.printerAddressKey, "");
                if(adapter == null) {
                    adapter = BluetoothAdapter.getDefaultAdapter();
                }
                if (!TextUtils.isEmpty(sDeviceAddress)) {
                    BluetoothDevice device = adapter.getRemoteDevice(sDeviceAddress);
                    BluetoothPrinter.connect(
                            device,
                            null
                    );
                    Utils.showToast("打印机正在重新连接，请重试");
                    return;
                } else {
                    Utils.showToast("打印机未连接，请重试");
                }
            }

            while(this.pending.size() > 0) {
                // Items must be byte arrays. Each one is removed only after write2 returns, so an
                // IOException leaves that item and everything after it queued for the next flush.
                BluetoothPrinter.write2((byte[])this.pending.get(0));
                this.pending.remove(0);
            }
        }

    }
}
