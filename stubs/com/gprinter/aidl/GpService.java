/*
 * Stand-in for the Gprinter print SDK AIDL interface com.gprinter.aidl.GpService (the binder of
 * com.gprinter.service.GpPrintService), which no package registry serves. Only the members the
 * app calls are given.
 */
package com.gprinter.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

    /** Opens a printer port; returns the ordinal of the resulting device status. */
    int openPort(int printerId, int portType, String deviceName, int portNumber) throws RemoteException;

    abstract class Stub extends android.os.Binder implements GpService {
        private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GpService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A remote binder gives null here, while generated AIDL stubs wrap it in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof GpService ? (GpService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
