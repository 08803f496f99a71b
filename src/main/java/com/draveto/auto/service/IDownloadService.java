/*
 * Carries download-service calls across a Binder boundary between processes. On the calling side,
 * DownloadServiceProxy writes each call's arguments into a Parcel, sends it under a fixed
 * transaction code and reads back the reply. On the receiving side, DownloadServiceStub.onTransact
 * reads the arguments back in the same order and passes them to a concrete subclass's methods.
 * ParcelHelper puts a presence int in front of every parcelable on both sides, so a null entry or
 * intent survives the trip. Stub and proxy have to agree on each code (1 to 8), each argument
 * order and the descriptor string, or calls will fail or decode the wrong fields.
 */
package com.draveto.auto.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Only enqueue, enqueueWithIntent and scheduleDownload declare RemoteException. The proxy versions
 * of the other five methods rethrow a transport failure wrapped in RuntimeException.
 */
public interface IDownloadService extends IInterface {

    int cancelTask(DownloadEntry downloadEntry, DownloadClient downloadClient);

    int deleteEntry(DownloadEntry downloadEntry);

    int enqueue(DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException;

    int enqueueWithIntent(DownloadEntry downloadEntry, PendingIntent pendingIntent) throws RemoteException;

    DownloadEntry queryEntry(DownloadEntry downloadEntry);

    int queryStatus(DownloadEntry downloadEntry);

    int scheduleDownload(DownloadEntry downloadEntry, boolean option, String id, PendingIntent pendingIntent) throws RemoteException;

    DownloadEntry updateEntry(DownloadEntry downloadEntry, DownloadClient downloadClient);

    /**
     * Shared by stub and proxy so that writer and reader use one wire format: an int flag,
     * followed by the object's body only when the flag is nonzero.
     */
    abstract class ParcelHelper {

        static Object readParcelable(Parcel in, Parcelable.Creator c) {
            return readNullableParcelable(in, c);
        }

        static void writeParcelable(Parcel out, Parcelable value, int flags) {
            writeNullableParcelable(out, value, flags);
        }

        /**
         * Reads the flag first. With 0 it returns null and consumes nothing more; otherwise the
         * creator reads the body that directly follows the flag.
         */
        private static Object readNullableParcelable(Parcel in, Parcelable.Creator c) {
            if (in.readInt() != 0) {
                return c.createFromParcel(in);
            }
            return null;
        }

        /**
         * A null value is written as a single 0 int. A non-null value is written as 1 and then its
         * own writeToParcel output, which the reader hands to the creator.
         */
        private static void writeNullableParcelable(Parcel out, Parcelable value, int flags) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, flags);
                return;
            }
            out.writeInt(0);
        }
    }

    /**
     * Base for the real service implementation: a subclass supplies the eight methods, and this
     * class decodes incoming transactions into calls to them.
     */
    public static abstract class DownloadServiceStub extends Binder implements IDownloadService {

        public DownloadServiceStub() {
            // Registers this object under the descriptor, so that queryLocalInterface in the same
            // process returns it and callers skip parceling entirely.
            attachInterface(this, "com.draveto.auto.service.IDownloadService");
        }

        /**
         * Turns a binder received from bindService or a Parcel into the interface. A null binder
         * gives null, a same-process binder gives the local object itself, and any other binder is
         * wrapped in a proxy.
         */
        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.draveto.auto.service.IDownloadService");
            if (iin == null || !(iin instanceof IDownloadService)) {
                return new DownloadServiceProxy(obj);
            }
            return (IDownloadService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Checks the interface token that the proxy writes first; Parcel.enforceInterface
            // throws SecurityException on a mismatch. Codes outside the user call range skip this
            // check.
            if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.draveto.auto.service.IDownloadService");
            }
            // Each case reads its arguments in the proxy's write order, calls the subclass method,
            // and writes the no-exception header before the result, because the proxy calls
            // readException before it reads the value.
            switch (code) {
                case 1:
                    // Code 1 reads the nullable entry and then a binder, which the client stub's
                    // asInterface turns back into a DownloadClient (null if the caller sent none).
                    int _result = enqueue((DownloadEntry) ParcelHelper.readParcelable(data, DownloadEntry.CREATOR), DownloadClient.DownloadClientStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 2:
                    DownloadEntry _result2 = queryEntry((DownloadEntry) ParcelHelper.readParcelable(data, DownloadEntry.CREATOR));
                    reply.writeNoException();
                    // Uses the same presence-int format, so a null result reaches the proxy as
                    // null; flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
                    ParcelHelper.writeParcelable(reply, _result2, 1);
                    return true;
                case 3:
                    int _result3 = deleteEntry((DownloadEntry) ParcelHelper.readParcelable(data, DownloadEntry.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                case 4:
                    int _result4 = queryStatus((DownloadEntry) ParcelHelper.readParcelable(data, DownloadEntry.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case 5:
                    DownloadEntry _result5 = updateEntry((DownloadEntry) ParcelHelper.readParcelable(data, DownloadEntry.CREATOR), DownloadClient.DownloadClientStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, _result5, 1);
                    return true;
                case 6:
                    int _result6 = cancelTask((DownloadEntry) ParcelHelper.readParcelable(data, DownloadEntry.CREATOR), DownloadClient.DownloadClientStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result6);
                    return true;
                case 7:
                    // Argument order is entry, an int read as a boolean (any nonzero value is
                    // true), the id string, then the nullable PendingIntent. This must match
                    // scheduleDownload in the proxy.
                    int _result7 = scheduleDownload((DownloadEntry) ParcelHelper.readParcelable(data, DownloadEntry.CREATOR), data.readInt() != 0, data.readString(), (PendingIntent) ParcelHelper.readParcelable(data, PendingIntent.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(_result7);
                    return true;
                case 8:
                    int _result8 = enqueueWithIntent((DownloadEntry) ParcelHelper.readParcelable(data, DownloadEntry.CREATOR), (PendingIntent) ParcelHelper.readParcelable(data, PendingIntent.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(_result8);
                    return true;
                // Descriptor query: the reply holds only the descriptor string, with no exception
                // header in front of it.
                case 1598968902:
                    reply.writeString("com.draveto.auto.service.IDownloadService");
                    return true;
                default:
                    // Codes not handled above, including unknown ones, go to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class DownloadServiceProxy implements IDownloadService {
            /**
             * Binder of the remote stub; asBinder returns it, so the proxy can be passed on or
             * compared like the real service.
             */
            private IBinder remote;

            DownloadServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.draveto.auto.service.IDownloadService
            public int enqueue(DownloadEntry entry, DownloadClient downloadClient) throws RemoteException {
                // Both Parcels come from the system pool, and the finally block returns them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be written first, because the stub's enforceInterface checks it before
                    // reading any argument.
                    data.writeInterfaceToken("com.draveto.auto.service.IDownloadService");
                    ParcelHelper.writeParcelable(data, entry, 0);
                    // Sends the client as a binder so that the service can call back into this
                    // process; the stub rebuilds it with asInterface.
                    data.writeStrongInterface(downloadClient);
                    // Flags 0 makes this a synchronous call: transact returns only after
                    // onTransact has filled the reply.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply; on success it
                    // consumes the no-exception header, so the following readInt sees the result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.draveto.auto.service.IDownloadService
            public int enqueueWithIntent(DownloadEntry entry, PendingIntent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draveto.auto.service.IDownloadService");
                    ParcelHelper.writeParcelable(data, entry, 0);
                    ParcelHelper.writeParcelable(data, intent, 0);
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.draveto.auto.service.IDownloadService
            public int scheduleDownload(DownloadEntry entry, boolean option, String id, PendingIntent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draveto.auto.service.IDownloadService");
                    ParcelHelper.writeParcelable(data, entry, 0);
                    // Booleans go over the wire as 1 or 0, and the stub decodes them with != 0.
                    data.writeInt(option ? 1 : 0);
                    data.writeString(id);
                    ParcelHelper.writeParcelable(data, intent, 0);
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.draveto.auto.service.IDownloadService
            public DownloadEntry queryEntry(DownloadEntry entry) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draveto.auto.service.IDownloadService");
                    ParcelHelper.writeParcelable(data, entry, 0);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // The reply uses the presence-int format, so a null returned by the service
                    // comes back as null here.
                    return (DownloadEntry) ParcelHelper.readParcelable(reply, DownloadEntry.CREATOR);
                } catch (RemoteException e) {
                    // this method declares no RemoteException, so it is passed on unchecked
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.draveto.auto.service.IDownloadService
            public int deleteEntry(DownloadEntry entry) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draveto.auto.service.IDownloadService");
                    ParcelHelper.writeParcelable(data, entry, 0);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.draveto.auto.service.IDownloadService
            public int queryStatus(DownloadEntry entry) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draveto.auto.service.IDownloadService");
                    ParcelHelper.writeParcelable(data, entry, 0);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.draveto.auto.service.IDownloadService
            public DownloadEntry updateEntry(DownloadEntry entry, DownloadClient downloadClient) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draveto.auto.service.IDownloadService");
                    ParcelHelper.writeParcelable(data, entry, 0);
                    data.writeStrongInterface(downloadClient);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    return (DownloadEntry) ParcelHelper.readParcelable(reply, DownloadEntry.CREATOR);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.draveto.auto.service.IDownloadService
            public int cancelTask(DownloadEntry entry, DownloadClient downloadClient) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draveto.auto.service.IDownloadService");
                    ParcelHelper.writeParcelable(data, entry, 0);
                    data.writeStrongInterface(downloadClient);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
