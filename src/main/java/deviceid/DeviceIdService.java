/*
 * Binder interface for fetching a device id string from another service: asInterface turns an
 * IBinder into a DeviceIdService, and Proxy sends each getDeviceId call as a Parcel transaction on
 * the remote binder and reads the string reply.
 */
package deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdService extends IInterface {
    String getDeviceId() throws RemoteException;

    abstract class Stub extends Binder implements DeviceIdService {
        /**
         * Gives null for a null binder, the local object itself when it is in this process under
         * the same descriptor, and otherwise a Proxy over the binder.
         */
        public static DeviceIdService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iface = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            if (iface != null && iface instanceof DeviceIdService) {
                return (DeviceIdService) iface;
            }
            return new Proxy(binder);
        }

        public static class Proxy implements DeviceIdService {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    // The descriptor token lets the receiving side check which interface the call
                    // is meant for.
                    _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // Code 1 selects getDeviceId, and flag 0 makes the call wait for the reply.
                    mRemote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // string is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
