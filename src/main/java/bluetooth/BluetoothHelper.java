package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth lookups and the printer connection for the printer screen.
 */
public class BluetoothHelper {

    /** Serial Port Profile, which Bluetooth receipt printers speak. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static boolean isBluetoothEnabled() {
        // False when the phone has no Bluetooth adapter.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Opens an RFCOMM socket to the device's serial port; blocks, so it runs on a worker thread.
     * Returns null when the connection fails.
     */
    public static BluetoothSocket connectSocket(BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // An ongoing discovery slows the connection, so it is stopped first.
                adapter.cancelDiscovery();
            }
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until connected or failed.
            socket.connect();
            return socket;
        } catch (IOException | SecurityException e) {
            // The half-opened socket is closed so it does not stay held.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * The devices paired with this phone; empty when the phone has no Bluetooth, it is off, or
     * the permission is missing.
     */
    public static List<BluetoothDevice> getPairedDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, or Bluetooth off, gives the empty list.
        if (adapter == null || !adapter.isEnabled()) {
            return devices;
        }
        try {
            // On newer Android this throws SecurityException when BLUETOOTH_CONNECT is not
            // granted.
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                devices.addAll(bonded);
            }
        } catch (SecurityException e) {
            // Without BLUETOOTH_CONNECT no paired device can be listed.
        }
        return devices;
    }
}
